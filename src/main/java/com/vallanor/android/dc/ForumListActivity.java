/*
 * Shows a remote RSS or Atom feed as a list and opens a tapped item's link in a viewer. onCreate
 * picks a parser from the feed-type extra and starts a FeedFetcherThread, which downloads the URL
 * and parses the response on its own thread. While the activity is resumed, a Runnable on the UI
 * Handler polls that thread every 50 ms, fills the list once the fetch finishes and reports a
 * recorded error. The fetcher is handed over across configuration changes, so a rotation reuses
 * the running or finished fetch instead of starting another.
 */
package com.vallanor.android.dc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.android.dc.adapter.TspForumAdapter;
import com.vallanor.android.dc.base.DroidCatcherListActivity;
import com.vallanor.android.tsp.R;
import com.vallanor.http.HttpUtils;
import com.vallanor.syndication.Feed;
import com.vallanor.syndication.FeedAdapter;
import com.vallanor.syndication.FeedItem;
import com.vallanor.syndication.atom.AtomParser;
import com.vallanor.syndication.rss.Rss2Parser;
import com.vallanor.xml.FeedParser;
import com.flurry.android.FlurryAgent;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Loads feed items into a ListView
 */
public class ForumListActivity extends DroidCatcherListActivity {
    private FeedAdapter mAdapter;
    /**
     * The starter thread in onCreate writes this and the UI polling loop reads it, hence volatile.
     * It is null until the starter thread has created the fetcher.
     */
    private volatile FeedFetcherThread mFetchThread;
    private final Handler mUiHandler = new Handler();
    private String mFeedType;

    public static final String KEY_FEED_TYPE = "key_feed_type";
    public static final String KEY_FEED_URL = "key_feed_url";
    public static final String KEY_HEADER_TITLE = "key_header_title";

    private static class FeedFetcherThread extends Thread {
        /**
         * Set in the finally block, so it turns true after both success and failure; the UI loop
         * polls it.
         */
        private volatile boolean _finished = false;
        private final FeedParser _parser;
        private final String _feedUrl;
        private volatile Exception _lastException;

        public FeedFetcherThread(FeedParser parser, String feedUrl) {
            _parser = parser;
            _feedUrl = feedUrl;
        }

        @Override
        public void run() {
            final HttpGet request = new HttpGet(_feedUrl);
            final DefaultHttpClient client = new DefaultHttpClient();
            HttpUtils.setConnectionTimeout(client, Config.HTTP_TIMEOUT_SECONDS);
            try {
                final HttpResponse resp = client.execute(request);
                // The parser reads the response body stream. getFeed returns whatever the parser
                // built, which after a failure may hold no items.
                _parser.parse(resp.getEntity().getContent());
            } catch (Exception e) {
                Log.e("FeedFetcherThread", "caught exception", e);
                _lastException = e;
            } finally {
                _finished = true;
            }
        }

        public boolean isFinished() {
            return _finished;
        }

        public Feed getFeed() {
            return _parser.getFeed();
        }

        /**
         * The stored exception is cleared as it is returned, so the UI loop reports each failure
         * once even though it polls repeatedly.
         */
        public Exception getLastException() {
            final Exception e = _lastException;
            _lastException = null;
            return e;
        }
    }

    /**
     * Main UI Event loop
     */
    private final Runnable mEventHandlerLoop = new Runnable() {
        @Override
        public void run() {
            // The starter thread has not yet created the fetcher, so the loop checks again in 50
            // ms.
            if (mFetchThread == null) {
                mUiHandler.postDelayed(this, 50);
                return;
            }

            // The first tick after the fetch finishes creates the adapter, even when the fetch
            // failed. The error is seen only on a later tick, once the adapter exists and the else
            // branch runs.
            if (mFetchThread.isFinished() && getListAdapter() == null) {
                initAdapter(mFetchThread.getFeed());
            } else {
                if (mFetchThread.getLastException() != null) {
                    // If items are already shown, a Toast is enough; for an empty feed, the dialog
                    // appears, and cancelling it finishes the activity.
                    if (mFetchThread.getFeed().getItems().size() > 0) {
                        Toast.makeText(ForumListActivity.this, R.string.error_connection_problem, Toast.LENGTH_LONG).show();
                    } else {
                        showDialog(DIALOG_NETWORK_ERROR);
                    }
                }
            }
            // The loop reschedules itself indefinitely and stops only when onPause removes it from
            // the Handler.
            mUiHandler.postDelayed(this, 50);
        }
    };

    /**
     * The id of the error dialog
     */
    public static final int DIALOG_NETWORK_ERROR = 1;

    @Override
    protected int getContentView() {
        return R.layout.feed_list_activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageView leftHeader = (ImageView) findViewById(R.id.header_image_left);
        leftHeader.setVisibility(View.GONE);
        final TextView title = (TextView) findViewById(R.id.header_title);
        title.setText(getIntent().getStringExtra(KEY_HEADER_TITLE));
        // This is non-null after a configuration change, when onRetainNonConfigurationInstance
        // handed back the previous fetcher, and then no new fetch starts.
        mFetchThread = (FeedFetcherThread) getLastNonConfigurationInstance();
        mFeedType = getIntent().getStringExtra(KEY_FEED_TYPE);
        if (mFetchThread == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FeedParser parser;
                    // Only "atom" and "rss" are accepted. Any other value throws on this starter
                    // thread instead of creating a fetcher.
                    if (mFeedType.equals("atom")) {
                        parser = new AtomParser();
                    } else if (mFeedType.equals("rss")) {
                        parser = new Rss2Parser();
                    } else {
                        throw new RuntimeException("missing or invalide feedtype: " + mFeedType);
                    }
                    mFetchThread = new FeedFetcherThread(parser, getIntent().getStringExtra(KEY_FEED_URL));
                    mFetchThread.start();
                }
            }).start();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_NETWORK_ERROR:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.error_network)
                        .setMessage(R.string.error_connection_problem)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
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
        // Items come from the adapter built over the fetched feed. The link is opened with
        // ACTION_VIEW, so if no installed app can handle the URI, startActivity throws
        // ActivityNotFoundException.
        final FeedItem clickedItem = (FeedItem) getListAdapter().getItem(position);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(clickedItem.getLink()));
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the loop while paused stops adapter changes and dialogs on a hidden activity;
        // onResume posts it again.
        stopEventHandlerLoop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.onEvent("Recent posts viewed");
        startEventHandlerLoop();
    }

    /*
      * (non-Javadoc)
      * @see android.app.Activity#onRetainNonConfigurationInstance()
      */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Returning the fetcher lets the recreated activity pick it up in onCreate, along with its
        // finished flag, feed and pending exception.
        return mFetchThread;
    }

    /**
     * stop event handler loop
     */
    private void stopEventHandlerLoop() {
        mUiHandler.removeCallbacks(mEventHandlerLoop);
    }

    /**
     * start event handler loop
     */
    private void startEventHandlerLoop() {
        mUiHandler.post(mEventHandlerLoop);
    }

    /**
     * sets the adapter of the list view
     *
     * @param feed the newly fetched feed
     */
    private void initAdapter(Feed feed) {
        mAdapter = new TspForumAdapter(this, feed);
        setListAdapter(mAdapter);
        // Scrolls to the row given by getRestorePosition, with that row's top at the top of the
        // list.
        getListView().setSelectionFromTop(getRestorePosition(), 0);
    }
}
