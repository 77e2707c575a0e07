/*
 * Shows a Twitter feed one page at a time in a list, with a footer row that loads the next page. A
 * background FeedFetcherThread downloads the URL with the page number appended and parses it into
 * a TwitterFeedParser. A Handler loop on the UI thread polls that thread every 50 ms while the
 * activity is resumed. The loop builds the adapter when the first fetch finishes, refreshes the
 * list when later pages finish, and shows a network-error dialog when a failure was stored. The
 * fetch thread is handed to the next activity instance across configuration changes.
 */
package com.vallanor.android.dc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.adapters.ListAdapterFilter;
import com.vallanor.android.dc.adapter.TspTwitterFeedAdapter;
import com.vallanor.android.dc.base.DroidCatcherListActivity;
import com.vallanor.android.tsp.R;
import com.vallanor.http.HttpUtils;
import com.vallanor.parsers.twitter.TwitterFeed;
import com.vallanor.parsers.twitter.TwitterFeedParser;
import com.flurry.android.FlurryAgent;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TwitterFeedActivity extends DroidCatcherListActivity {
    /**
     * The current page fetch. Each footer tap replaces it with a new instance, and
     * onRetainNonConfigurationInstance hands it to the next activity instance.
     */
    private FeedFetcherThread mFetchThread;

    /**
     * Dialog id shared by showDialog and onCreateDialog.
     */
    public static final int DIALOG_NETWORK_ERROR = 1;
    private View mFooterTextView;
    private TspTwitterFeedAdapter mAdapter;
    private View mListViewFooter;
    private View mFooterLoadingView;
    private final Handler mUiHandler = new Handler();

    @Override
    protected int getContentView() {
        return R.layout.feed_list_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated once and compared by identity in onListItemClick. It joins the
        // list only in initAdapter.
        mListViewFooter =  li.inflate(R.layout.twitter_list_footer, null);
        mFooterLoadingView = mListViewFooter.findViewById(R.id.footer_loading);
        mFooterTextView = mListViewFooter.findViewById(R.id.footer_text);

        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText(R.string.twitter);
        ImageView image = (ImageView) findViewById(R.id.header_image_left);
        image.setImageResource(R.drawable.twitter_icon);

        // A thread retained from the previous instance, such as one left by a rotation, is reused,
        // so the page is not fetched again.
        mFetchThread = (FeedFetcherThread) getLastNonConfigurationInstance();
        if (mFetchThread == null) {
            // The fetcher is created and started from a helper thread, so mFetchThread stays null
            // until that runs. The polling loop's null branch covers this gap.
            new Thread(new Runnable() {
                public void run() {
                    // The configured URL is a prefix, and run() appends the page number to it.
                    mFetchThread = new FeedFetcherThread(getString(R.string.config_twitter_feed_url));
                    mFetchThread.start();
                }
            }).start();

        }

        FlurryAgent.onEvent("Twitter feed viewed");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case DIALOG_NETWORK_ERROR:
                // Cancelling this dialog finishes the activity, so a failed load leaves the
                // screen.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.error_network)
                        .setMessage(R.string.error_connection_problem)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialogInterface) {
                                finish();
                            }
                        })
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);

        }
        return dialog;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id); 
        // Footer taps are ignored while a page is still loading. Otherwise the footer switches to
        // its loading view and the next page starts.
        if (v == mListViewFooter && mFetchThread.isFinished()) {
            mFooterLoadingView.setVisibility(View.VISIBLE);
            mFooterTextView.setVisibility(View.GONE);
            // The next thread continues from the old page number plus one and reuses the old
            // parser. For example, after page 1 it requests the URL with "2" appended.
            int lastPage = mFetchThread.getPageNumber();
            TwitterFeedParser p = mFetchThread.getParser();            
            mFetchThread = new FeedFetcherThread(getString(R.string.config_twitter_feed_url));
            mFetchThread.setPageNumber(lastPage + 1);
            mFetchThread.setParser(p);
            mFetchThread.start();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {
            case R.id.menu_settings:
                startActivity(new Intent(this, MainPreferenceActivity.class));
                result = true;
                break;
            case R.id.menu_about:
                startActivity(new Intent(this, AboutActivity.class));
                result = true;
                break;
            default:
                result =  super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending callback stops polling while the activity is paused. onResume posts
        // it again.
        stopEventHandlerLoop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startEventHandlerLoop();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Returned so that onCreate of the recreated activity gets the same thread from
        // getLastNonConfigurationInstance.
        return mFetchThread;
    }

    private void stopEventHandlerLoop() {
        mUiHandler.removeCallbacks(mEventHandlerLoop);
    }

    private void startEventHandlerLoop() {
        mUiHandler.post(mEventHandlerLoop);
    }

    /**
     * Polls the fetch thread every 50 ms on the UI thread, from onResume until onPause removes it.
     * The branches are exclusive, so after a fetch finishes the first tick builds the adapter and
     * a later tick consumes the change flag.
     */
    private final Runnable mEventHandlerLoop = new Runnable() {
        public void run() {
            // Still null while the helper thread in onCreate has not assigned it, so the loop just
            // re-posts itself.
            if (mFetchThread == null) {
                mUiHandler.postDelayed(this, 50);
            } else {
                // The adapter is built only once, on the first tick where the fetch has finished
                // and no adapter exists.
                if (mFetchThread.isFinished() && getListAdapter() == null) {
                    initAdapter();
                } else if (mFetchThread.hasDataSetChanged()) {
                    if (getListAdapter() != null) {
                        if (mFetchThread.isFinished()) {
                            mAdapter.notifyDataSetChanged();
                            mFooterLoadingView.setVisibility(View.GONE);
                            mFooterTextView.setVisibility(View.VISIBLE);
                        }
                    } 
                } else if (mFetchThread.getLastException() != null) {
                    showDialog(DIALOG_NETWORK_ERROR);
                }
                mUiHandler.postDelayed(this, 50);
            }
        }
    };
    /**
     * Returns false for every item it is given.
     */
    private final ListAdapterFilter.ItemFilter mItemFilter = new ListAdapterFilter.ItemFilter() {
        public boolean filter(Object item) {
            boolean result = false;

            return result;
        }
    };

    private void initAdapter() {
        // The adapter reads the parser's feed. The footer is added before setListAdapter, which
        // older Android list views require.
        mAdapter = new TspTwitterFeedAdapter(this, mFetchThread.getFeed());
        getListView().addFooterView(mListViewFooter);
        setListAdapter(new ListAdapterFilter(mAdapter, mItemFilter));
        // getRestorePosition comes from the base activity and scrolls back to the saved row.
        getListView().setSelectionFromTop(getRestorePosition(), 0);
    }

    /**
     * Fetches a single page once. Its state is read by the UI loop after run() ends, and the page
     * number and parser are set before start() for later pages.
     */
    private static class FeedFetcherThread extends Thread {
        private final String _url;
        private TwitterFeedParser _parser;
        private Exception _lastException;
        /**
         * Set in run()'s finally block, so it becomes true after success or failure alike.
         */
        private boolean _finished = false;
        private int _pageNumber = 1;
        private boolean _dataChanged = false;


        public FeedFetcherThread(String url) {
            _url = url;
        }

        public void run() {
            // Only the first page creates a parser. Later pages get the previous one through
            // setParser before start().
            if (_parser == null) {
                _parser = new TwitterFeedParser();
            }
            // The page number is concatenated onto the URL. Page 3 requests the configured URL
            // followed by "3".
            HttpGet request = new HttpGet(_url + _pageNumber);            
            DefaultHttpClient client = new DefaultHttpClient();
            HttpUtils.setConnectionTimeout(client, Config.HTTP_TIMEOUT_SECONDS);
            try {
                HttpResponse resp = client.execute(request);
                _parser.parse(resp.getEntity().getContent());
            } catch (Exception e) {
                Log.e("FeedFetcherThread", "caught exception", e);
                // Kept for the UI loop, which shows the network-error dialog once it reads this.
                _lastException = e;
            } finally {
                // Both flags are set even when the request or parse fails, so the UI stops waiting
                // and still builds its adapter.
                _finished = true;
                _dataChanged = true;
            }
        }

        /**
         * Read-and-clear: after one true result it returns false until run() sets the flag again.
         */
        public boolean hasDataSetChanged() {
            boolean result;
            if (_dataChanged) {
                _dataChanged = false;
                result = true;
            } else {
                result = false;

            }
            return result;
        }

        public TwitterFeed getFeed() {
            return _parser.getFeed();
        }

        public boolean isFinished() {
            return _finished;
        }

        /**
         * Read-and-clear, so each stored exception is reported once.
         */
        public Exception getLastException() {
            Exception e = _lastException;
            _lastException = null;
            return e;
        }

        public int getPageNumber() {
            return _pageNumber;
        }

        /**
         * Must be called before start(), because run() reads the page number when it builds the
         * request.
         */
        public void setPageNumber(int pageNumber) {
            _pageNumber = pageNumber;
        }

        public TwitterFeedParser getParser() {
            return _parser;
        }

        public void setParser(TwitterFeedParser parser) {
            _parser = parser;
        }
    }


}
