/*
 * Supplies YouTube thumbnails from a memory cache, a storage directory or the network.
 * requestThumbnail queues items for the loader thread, which decodes a stored file into memory or
 * falls back to requestDownload. Finished downloads are scaled to the configured size and go
 * through addToCache, which fills memory, calls markDataChanged on the feed fetcher and writes to
 * storage. The loader runs only if storage was present at construction, so
 * mStorageLoader.isAlive() also serves as the storage check for queueing and writing.
 */
package com.vallanor.android.dc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.util.Log;

import com.vallanor.android.dc.YouTubeFeedFetcherThread;
import com.vallanor.http.download.BitmapDownloadTask;
import com.vallanor.http.download.ConcurrentDownloadManager;
import com.vallanor.http.download.DownloadManager;
import com.vallanor.misc.SimpleDrawableCache;
import com.vallanor.syndication.atom.gdata.youtube.YouTubeItem;
import com.vallanor.util.AndroidUtils;
import com.vallanor.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Thumbnail cache manager. Notes:
 * <ol>
 * <li>Uses a static in-memory drawable cache shared by all instances.</li>
 * <li>Uses a low priority thread to load media off the storage medium.</li>
 * </ol>
 */
public class ThumbnailCacheManager {
	private final YouTubeFeedFetcherThread mFeedFetcherThread;
	private final String mCacheDirectory;
	// shared across instances
	private final static SimpleDrawableCache sThumbnailCache = new SimpleDrawableCache();
	/**
	 * The loader checks this flag before each take(), so a shutdown takes effect between items.
	 */
	private boolean mShutdown = false;
	private final DownloadManager mDownloader;
	private final LinkedBlockingQueue<YouTubeItem> mLoadQueue;
	private final Thread mStorageLoader;
	/**
	 * Target size in pixels for downloaded thumbnails; requestDownload also uses it to choose
	 * between the small and large thumbnail URL.
	 */
	private final int mWidth;
	private final int mHeight;
	
	public ThumbnailCacheManager(YouTubeFeedFetcherThread fetcher, String cacheDir, int width, int height) {
		// The thread is built first but started only at the end of the constructor, after
		// mLoadQueue and mFeedFetcherThread are assigned, because run reads both.
		mStorageLoader = new Thread() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
				
				while(!mShutdown) {
					try {
						// take() blocks until an item is queued. An interrupt is logged, and the
						// loop returns to the shutdown check.
						final YouTubeItem item = mLoadQueue.take();
						// Items missing from storage go to requestDownload. Stored items are
						// decoded, put in the shared cache and announced with markDataChanged.
						if (!isStorageCached(item)) {
							// not cached in storage, fetch from network
							requestDownload(item);
						} else {
							Bitmap bmp = loadFromStorage(item);
							if (bmp != null) {
								sThumbnailCache.put(item.getYouTubeId(), new BitmapDrawable(bmp));
								mFeedFetcherThread.markDataChanged();
							}
						}
					} catch (InterruptedException e) {
						// another thread could request a cancel
						Log.e(getClass().getCanonicalName(), "Exception caught", e);
					}
				}
			}
			
			// Reads <cache dir>/<YouTube id>. Returns null if isCached is false, if decodeStream
			// cannot decode the data, or if opening or reading throws; the exception is logged.
			private Bitmap loadFromStorage(final YouTubeItem item) {
				Bitmap rval = null;
				if (isCached(item)) {
					FileInputStream fis = null;
					File cachedFile = new File(new StringBuilder(getCacheDir().getAbsolutePath()).append("/").append(item.getYouTubeId()).toString());
			        try {
						fis = new FileInputStream(cachedFile);
						rval = BitmapFactory.decodeStream(fis);
						fis.close();
					} catch (Exception e) {
						Log.e(getClass().getCanonicalName(), "Caught Exception", e);
					}
				}
				return rval;
			}
		};
		mFeedFetcherThread = fetcher;
		mDownloader = new ConcurrentDownloadManager();
		mLoadQueue = new LinkedBlockingQueue<YouTubeItem>();
		mDownloader.setMaxThreads(3);
		mCacheDirectory = cacheDir;
		mWidth = width;
		mHeight = height;
		// Without storage the loader never starts, so requestThumbnail downloads directly and
		// addToCache skips the storage write.
		if (AndroidUtils.hasStorage(false)) {
			mStorageLoader.start();
		}
		
		cleanCacheDir();
	}
	
	public void requestThumbnail(final YouTubeItem item) {
		// contains() relies on YouTubeItem.equals to spot an item that is already waiting.
		if (mStorageLoader.isAlive() && !mLoadQueue.contains(item)) {
			mLoadQueue.add(item);
		} else {
			// storage is not mounted, or the item is already in the load queue,
			requestDownload(item);
		}
	}
	
	public boolean isMemCached(final YouTubeItem item) {
		return sThumbnailCache.containsKey(item.getYouTubeId());
	}
	
	public boolean isStorageCached(final YouTubeItem item) {
		final File cacheFile = getCachedThumbnailFilename(item);
		return cacheFile.isFile() && cacheFile.exists();
	}
	
	public boolean isCached(final YouTubeItem item) {
		// Memory is checked first, so the file system is touched only on a miss.
		boolean rval = sThumbnailCache.containsKey(item.getYouTubeId());
		if (!rval) {
			rval = isStorageCached(item);
		}
		return rval;
	}
	
	/**
	 * Returns the memory copy if there is one. Otherwise it builds a drawable from the stored file
	 * and puts it in memory so later calls skip the file. Returns null when neither cache holds
	 * the item.
	 */
	public Drawable getCachedDrawable(final YouTubeItem item) {
		Drawable rval = null;
		if (isCached(item)) {
			if (sThumbnailCache.containsKey(item.getYouTubeId())) {
				rval = sThumbnailCache.get(item.getYouTubeId());
			} else {
				rval = new BitmapDrawable(getCachedThumbnailFilename(item).getAbsolutePath());
				sThumbnailCache.put(item.getYouTubeId(), rval);
			}
		}
		return rval;
	}
	
	/**
	 * The path is <cache dir>/<YouTube id> with no extension, the same form that loadFromStorage
	 * and cacheToStorage build inline.
	 */
	private File getCachedThumbnailFilename(final YouTubeItem item) {
		return new File(new StringBuilder(getCacheDir().getAbsolutePath()).append("/").append(item.getYouTubeId()).toString());
	}
	
	/**
	 * Runs on every construction and deletes each file in the cache directory whose name ends in
	 * .png. listFiles returns null when the directory is missing, which leaves nothing to delete.
	 */
	private void cleanCacheDir() {
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".png");
			}
		};
		File[] files = getCacheDir().listFiles(filter);
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
	
	private File getCacheDir() {
		return new File(mCacheDirectory);
	}
	
	public void addToCache(final YouTubeItem item, final Bitmap bmp) {
		// don't need to scale, appropriate scale done on download
		sThumbnailCache.put(item.getYouTubeId(), new BitmapDrawable(bmp));
		mFeedFetcherThread.markDataChanged();
		// Whether the thumbnail is written to storage depends on the loader being alive, which
		// holds only if storage was present at construction.
		if (mStorageLoader.isAlive()) {
			cacheToStorage(item, bmp);
		}
	}
	
	private void cacheToStorage(final YouTubeItem item, final Bitmap bmp) {
		// Nothing is written if the directory cannot be created. PNG is lossless, so the quality
		// argument 0 has no effect; any write error is logged.
		if (IoUtils.ensureDirectoryExists(getCacheDir().getAbsolutePath())) {
			File cacheFile = new File(new StringBuilder(getCacheDir().getAbsolutePath()).append("/").append(item.getYouTubeId()).toString());
			FileOutputStream out = null;
	        try {
	        	out = new FileOutputStream(cacheFile);
	            bmp.compress(Bitmap.CompressFormat.PNG, 0, out);
	            out.close();
	        } catch (Exception e) {
	        	Log.e(getClass().getCanonicalName(), "Caught exception", e);
	        } finally {
	        	if (out != null) {
	        		try { out.close(); } catch (IOException e) {}
	        	}
	        }
		}
		
	}
	
	/**
	 * The loader leaves its loop at its next shutdown check, and all download tasks are cancelled
	 * through the downloader.
	 */
	public void shutdown() {
		mShutdown = true;
		mDownloader.cancelAll();
	}
	
	public void requestDownload(final YouTubeItem item) {
		String thumbUrl = item.getSmallThumbnailUrl();
		// A 200x150 target exceeds 120 in width, so the large URL is used; a target of 120x90 or
		// smaller keeps the small one.
		if (mWidth > 120 || mHeight > 90) {
			// larger images are being requested
			thumbUrl = item.getLargeThumbnailUrl();
		}
		BitmapDownloadTask task = new BitmapDownloadTask(thumbUrl);
		// isQueued is checked before the listener is added, so a task judged already queued gets
		// no listener and is not added again.
		if (!mDownloader.isQueued(task)) {
			task.addListener(new BitmapDownloadTask.BitmapDownloadCompletedListener() {
				@Override
				public void onDownloadComplete(Bitmap bmp, int resultCode) {
					// Scales to exactly mWidth x mHeight without filtering, regardless of the
					// source aspect ratio, then caches the result through addToCache.
					final Bitmap scaled = Bitmap.createScaledBitmap(bmp, mWidth, mHeight, false);
					addToCache(item, scaled);
				}
				
			});
			mDownloader.addDownloadTask(task);
		}
	}
}
