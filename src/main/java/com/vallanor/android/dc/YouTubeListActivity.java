/*
 * Lists YouTube videos with paging, playback and a context menu for sharing or tweeting a video. A
 * YouTubeFeedFetcherThread fetches and parses a page, while a 50 ms Handler loop on the UI thread
 * builds the adapter, refreshes it and reports network errors. The loop starts in onCreate and
 * stops in onDestroy. Tapping the footer starts a new thread that continues with the same parser
 * from the feed's next link. Tweeting shortens the video URL in TinyUrlAsyncTask behind a wait
 * dialog, which the task or onPause dismisses. The fetch thread survives configuration changes and
 * is shut down only when the activity is finishing.
 */
package com.vallanor.android.dc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.android.dc.adapter.TspYouTubeAdapter;
import com.vallanor.android.dc.base.DroidCatcherListActivity;
import com.vallanor.android.dc.util.FlurryUtil;
import com.vallanor.android.dc.util.MediaUtils;
import com.vallanor.android.tsp.R;
import com.vallanor.asynctask.AbsTinyUrlAsyncTask;
import com.vallanor.syndication.atom.gdata.youtube.YouTubeItem;
import com.vallanor.syndication.atom.gdata.youtube.YouTubeVideoFeedParser;
import com.vallanor.util.AndroidUtils;

public class YouTubeListActivity extends DroidCatcherListActivity {
    /**
     * Dialog id shared by showDialog and onCreateDialog.
     */
    public static final int DIALOG_NETWORK_ERROR = 1;

    private YouTubeFeedFetcherThread mFetchThread;

    private View mFooterTextView;
    private TspYouTubeAdapter mAdapter;
    private View mListViewFooter;
    private View mFooterLoadingView;
    private TinyUrlAsyncTask mTinyUrlAsyncTask;
    /**
     * Holds whichever dialog is currently shown, either the tweet wait dialog or the
     * install-Twitter prompt, so onPause can dismiss it.
     */
    private Dialog mDialog;
    private final Handler mUiHandler = new Handler();

    @Override
    protected int getContentView() {
        return R.layout.feed_list_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is compared by identity in the click and context-menu handlers.
        mListViewFooter = li.inflate(R.layout.youtube_list_footer, null);
        mFooterLoadingView = mListViewFooter.findViewById(R.id.footer_loading);
        mFooterTextView = mListViewFooter.findViewById(R.id.footer_text);

        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText(R.string.videos);
        ImageView image = (ImageView) findViewById(R.id.header_image_left);
        image.setImageResource(R.drawable.youtube_icon);

        // The loop is posted before mFetchThread is assigned. The post runs on the UI thread only
        // after onCreate returns, so its first tick already sees the thread.
        startEventHandlerLoop();
        // A thread retained from the previous instance is reused, so a rotation does not refetch.
        mFetchThread = (YouTubeFeedFetcherThread) getLastNonConfigurationInstance();
        if (mFetchThread == null) {
            mFetchThread = new YouTubeFeedFetcherThread(this, MediaUtils.getImageCacheDir(this));
            mFetchThread.start();
        }

        // Long-pressing a list row opens the share and tweet menu.
        registerForContextMenu(getListView());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The footer has no video to share or tweet, so it gets no menu.
        if (((AdapterView.AdapterContextMenuInfo) menuInfo).targetView == mListViewFooter) return;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.youtube_list_context_menu, menu);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case DIALOG_NETWORK_ERROR:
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
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo= (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The footer never gets this menu, so the position always maps to a video item.
        YouTubeItem ytItem = (YouTubeItem) getListAdapter().getItem(menuInfo.position);
        boolean result;
        switch(item.getItemId()) {
           case R.id.menu_share_item:
               FlurryUtil.simpleEvent("YouTube Video emailed", "YouTube Title", ytItem.getTitle());
               // The email subject is the video title and the body embeds the video URL. The last
               // argument is the message shown when no mail app exists.
               AndroidUtils.sendEmail(this, ytItem.getTitle(), String.format(getString(R.string.you_might_like),
                       ytItem.getYouTubeUrl()), getString(R.string.no_email_or_text_message_applications_found));
               result = true;
               break;
            case R.id.menu_tweet_item:
                FlurryUtil.simpleEvent("Tweet YouTube Video", "YouTube Title", ytItem.getTitle());
                // The wait dialog stays up until the task's onPostExecute or onPause dismisses it.
                mDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.please_wait)
                        .setMessage(R.string.preparing_tweet)
                        .create();
                 mDialog.show();
                mTinyUrlAsyncTask = new TinyUrlAsyncTask(this, ytItem);
                // The task receives the full video URL and returns the shortened URL, or null on
                // failure.
                mTinyUrlAsyncTask.execute(ytItem.getYouTubeUrl());
                result = true;
                break;
            default:
                // Unknown menu ids return false so other handlers can process them.
                result = false;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling runs from onCreate to onDestroy, including while the activity is paused.
        stopEventHandlerLoop();
        // During a configuration change the thread is kept for the next instance. Only a real
        // finish shuts it down and drops it.
        if (isFinishing()) {
            mFetchThread.shutdown();
            mFetchThread = null;            
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (v == mListViewFooter) {
           // Paging needs a finished fetch and a next link. The old thread is shut down, the new
           // one continues with the same parser from the next link, and the adapter is pointed at
           // the new thread's thumbnail cache.
           if (mFetchThread.isFinished()) {
                if (mFetchThread.getParser().getFeed().getNextLink() != null) {
                    mFooterLoadingView.setVisibility(View.VISIBLE);
                    mFooterTextView.setVisibility(View.GONE);
                    YouTubeVideoFeedParser p = mFetchThread.getParser();
                    mFetchThread.shutdown();
                    mFetchThread = new YouTubeFeedFetcherThread(this, MediaUtils.getImageCacheDir(this), p, p.getFeed().getNextLink());
                    mAdapter.setCacheManager(mFetchThread.getCacheManager());
                    mFetchThread.start();
                }
            }
        } else {
            // A non-footer row maps directly to a video item at the same position.
            YouTubeItem item = (YouTubeItem) getListAdapter().getItem(position);
            FlurryUtil.simpleEvent("YouTube Video launched", "YouTube Title", item.getTitle());
            try {
            // Opens the video by id through the vnd.youtube scheme. If no app handles that scheme,
            // a toast is shown instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + item.getYouTubeId())));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.no_youtube_found), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing the dialog and cancelling an unfinished tweet task keeps neither running
        // against a paused activity.
        if (mDialog != null) mDialog.dismiss();
        if (mTinyUrlAsyncTask != null && mTinyUrlAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTinyUrlAsyncTask.cancel(true);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return mFetchThread;
    }

    private void stopEventHandlerLoop() {
        mUiHandler.removeCallbacks(mEventHandlerLoop);
    }

    private void startEventHandlerLoop() {
        mUiHandler.post(mEventHandlerLoop);
    }

    private final Runnable mEventHandlerLoop = new Runnable() {
        public void run() {
            // The adapter is built once, on the first tick after the first fetch finishes.
            if (mFetchThread.isFinished() && getListAdapter() == null) {
                initAdapter();
            }

            // getLastException clears the stored exception, so each failure shows the dialog once.
            if (mFetchThread.getLastException() != null) {
                showDialog(DIALOG_NETWORK_ERROR); 
            }

            if (mFetchThread.isFinished() && mFetchThread.hasDataSetChanged()) {
                if (getListAdapter() != null) {
                    // The flag is consumed only once parsing has finished, so the last item's
                    // change still refreshes the list.
                    if (mFetchThread.isFinished()) {
                        mAdapter.notifyDataSetChanged();
                        // Without a next link there are no more pages, so the footer message
                        // changes to say so.
                        if (mFetchThread.getParser().getFeed().getNextLink() == null) {
                            ((TextView)mFooterTextView.findViewById(R.id.message)).setText(R.string.no_more_videos);
                        }
                        mFooterLoadingView.setVisibility(View.GONE);
                        mFooterTextView.setVisibility(View.VISIBLE);
                    }
                } 
            }
            // The loop re-posts itself every tick until stopEventHandlerLoop removes it.
            mUiHandler.postDelayed(this, 50);
        }
    };

    private void initAdapter() {
        // The adapter takes this thread's thumbnail cache. Paging swaps in each new thread's cache
        // through setCacheManager.
        mAdapter = new TspYouTubeAdapter(this, mFetchThread.getParser().getFeed(), mFetchThread.getCacheManager());
        // The footer is added only when the first page is full. With MAX_RESULTS of 20, 20 items
        // add it and 12 do not. It is added before setListAdapter, which older list views require.
        if (mFetchThread.getParser().getFeed().getItems().size() >= YouTubeFeedFetcherThread.MAX_RESULTS) {
            getListView().addFooterView(mListViewFooter);
        }

        // With no next link the footer stays in the list but is hidden.
        if (mFetchThread.getParser().getFeed().getNextLink() == null) {
            mListViewFooter.setVisibility(View.GONE);
        }
        setListAdapter(mAdapter);
        getListView().setSelectionFromTop(getRestorePosition(), 0);
    }

    /**
     * The positive button opens the Twitter app's store page. The negative button only closes the
     * dialog.
     */
    private void installTwitterDialog() {
        mDialog = new AlertDialog.Builder(YouTubeListActivity.this)
                    .setTitle(R.string.install_twitter)
                    .setMessage(R.string.need_twitter)
                    .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.twitter.android"));
                            YouTubeListActivity.this.startActivity(intent);

                        }
                    })
                    .setNegativeButton(R.string.later, null)
                    .create();
        mDialog.show();
    }

    /**
     * An inner class, so onPostExecute can reach the activity's mDialog and show dialogs on it.
     */
    private class TinyUrlAsyncTask extends AbsTinyUrlAsyncTask {
        private final YouTubeItem _feedItem;
        private final Context _context;

        public TinyUrlAsyncTask (Context context, YouTubeItem feedItem) {
            _feedItem = feedItem;
            _context = context;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared so that onPause does not dismiss a dialog that has already closed.
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }

            // A null result means shortening failed, which is reported as a network error.
            if (result == null) {
                 Toast.makeText(YouTubeListActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
            } else {
                // The tweet text is the title, a colon and the short URL. If tweetNativeApp
                // returns false, the install-Twitter prompt is offered.
                String message = _feedItem.getTitle() + ": " + result;
                if (!AndroidUtils.tweetNativeApp(_context, message)) {
                    installTwitterDialog();
                }
            }
        }
    }


}
