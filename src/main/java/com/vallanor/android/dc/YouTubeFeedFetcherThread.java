/*
 * Downloads one page of a YouTube video feed on a low-priority background thread and parses it
 * with a YouTubeVideoFeedParser that reports each item through a listener. For each parsed item,
 * the listener requests a thumbnail download when external storage is available and the thumbnail
 * is not cached. It also sets a change flag that the UI polls through hasDataSetChanged.
 * Completion is taken from the parser itself, and a request or parse failure is held for
 * getLastException. One constructor builds the first-page URL; the other continues with an
 * existing parser and a given URL, so paging keeps a single parser and feed.
 */
package com.vallanor.android.dc;

import android.content.Context;
import android.content.res.Resources;

import com.vallanor.android.dc.util.ThumbnailCacheManager;
import com.vallanor.android.tsp.R;
import com.vallanor.http.HttpUtils;
import com.vallanor.http.UrlBuilder;
import com.vallanor.syndication.atom.gdata.youtube.YouTubeItem;
import com.vallanor.syndication.atom.gdata.youtube.YouTubeVideoFeedParser;
import com.vallanor.util.AndroidUtils;
import com.vallanor.xml.Parser;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class YouTubeFeedFetcherThread extends Thread {
    /**
     * Page size sent as max-results. YouTubeListActivity adds its paging footer only when the
     * first page holds at least this many items.
     */
    public static final int MAX_RESULTS = 20;                        
    private final ThumbnailCacheManager _cacheManager;
    private final YouTubeVideoFeedParser _parser;
    private Exception _lastException;
    private boolean _dataChanged = false;
    /**
     * Sampled once in the constructor, so a storage change during the fetch is not noticed.
     */
    private boolean _externalStorageEnabled = false;
    private int mFeedIndex = 1;
    private final String mFeedUrl;

    // This constructor is used for the initial feed fetch
    public YouTubeFeedFetcherThread(Context context, String appDirectory) {
        _externalStorageEnabled = AndroidUtils.hasStorage(true);
        Resources res = context.getResources();
        // Each thread gets its own thumbnail cache manager sized from the dimension resources.
        // shutdown() stops it.
        _cacheManager = new ThumbnailCacheManager(this, appDirectory,
                res.getDimensionPixelSize(R.dimen.youtube_thumbnail_width),
                res.getDimensionPixelSize(R.dimen.youtube_thumbnail_height));
        _parser = new YouTubeVideoFeedParser();
        // shutdown() unregisters this listener, so a parser handed to a later thread stops
        // notifying this one.
        _parser.registerListener(mParseListener);
        UrlBuilder urlBuilder = new UrlBuilder(context.getString(R.string.config_youtube_feed_url));
        // The first page starts at index 1 and asks for MAX_RESULTS, which is 20, entries.
        urlBuilder.appendParam("start-index", mFeedIndex);
        urlBuilder.appendParam("max-results", MAX_RESULTS);
        mFeedUrl = urlBuilder.getUrl();
    }

    // This constructor is used for subsequent feed fetches (onListItemClick)
    public YouTubeFeedFetcherThread(Context context, String appDirectory, YouTubeVideoFeedParser parser, String feedUrl) {
        _externalStorageEnabled = AndroidUtils.hasStorage(true);
        Resources res = context.getResources();
        _cacheManager = new ThumbnailCacheManager(this, appDirectory,
                res.getDimensionPixelSize(R.dimen.youtube_thumbnail_width),
                res.getDimensionPixelSize(R.dimen.youtube_thumbnail_height));
        // The parser is shared with the previous thread. That thread's shutdown() removes its
        // listener, leaving only this thread's listener active.
        _parser = parser;
        _parser.registerListener(mParseListener);
        mFeedUrl = feedUrl;
    }

    /**
     * Flags the feed data as changed.
     */
    public void markDataChanged() {
        _dataChanged = true;
    }

    public void run() {
        // Lowest priority keeps the download and parse from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        HttpGet request = new HttpGet(mFeedUrl);            
        DefaultHttpClient client = new DefaultHttpClient();
        HttpUtils.setConnectionTimeout(client, Config.HTTP_TIMEOUT_SECONDS);
        try {
            HttpResponse resp = client.execute(request);
            _parser.parse(resp.getEntity().getContent());
        } catch (Exception e) {
            // No finished flag is set here. isFinished() relies entirely on the parser's state.
            _lastException = e;
        }
    }

    public ThumbnailCacheManager getCacheManager() {
        return _cacheManager;
    }

    public YouTubeVideoFeedParser getParser() {
        return _parser;
    }

    /**
     * Read-and-clear: returns true once for any number of item callbacks since the last call.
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

    private final Parser.OnItemParsedListener<YouTubeItem> mParseListener =
            new Parser.OnItemParsedListener<YouTubeItem>() {
        public void onItemParsed(YouTubeItem item) {
            // A download is requested only when storage is available and the item's thumbnail is
            // not already cached.
            if (_externalStorageEnabled && !_cacheManager.isCached(item)) {
                _cacheManager.requestDownload(item);
            }
            // Set for every parsed item so the UI can refresh as items arrive.
            _dataChanged = true;
        }
    };

    /**
     * Called before the parser is passed to a new thread, and when the activity finishes.
     */
    public void shutdown() {
        _cacheManager.shutdown();
        _parser.unregisterListener(mParseListener);
    }

    public boolean isFinished() {
        return _parser.isFinished();
    }

    /**
     * Read-and-clear, so each failure is reported once.
     */
    public Exception getLastException() {
        Exception e = _lastException;
        _lastException = null;
        return e;
    }
}
