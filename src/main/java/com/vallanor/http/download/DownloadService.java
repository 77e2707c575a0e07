/*
 * Runs download jobs for other components, which queue them through the binder or a start intent.
 * Jobs run one at a time on a single-worker executor, and each HTTP response is streamed into a
 * temp file in the job's output directory and then renamed. State and progress go to the
 * registered remote listeners, and the finished file is handed to the media scanner. mJobCount
 * counts jobs submitted but not yet finished. While it is above zero the service holds the ongoing
 * notification and the Wi-Fi lock; when it falls to zero it releases both and purges temp files.
 */
package com.vallanor.http.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import com.vallanor.android.dc.PodcastListActivity;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.service.ServiceBackgroundManager;
import com.vallanor.android.tsp.R;
import com.vallanor.android.verbs.LaunchPlayer;
import com.vallanor.http.HttpUtils;
import com.vallanor.util.AndroidUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A service that queues and processes Download Jobs. All interaction with the
 * caller is done via the IDownloadService binder. The service will show an
 * android notification while jobs are being processed.
 */
public class DownloadService extends Service {

	public static final String ACTION_START_DOWNLOAD = "com.vallanor.http.downloadservice.start_download";
	public static final String EXTRA_DOWNLOAD_JOB = "com.vallanor.http.downloadservice.DOWNLOAD_JOB";
	public static final String EXTRA_LAUNCH_FLAG = "com.vallanor.http.downloadservice.LAUNCH_FLAG";
	public static final String EXTRA_TSPFEEDITEM = "com.vallanor.tspfeeditem";

	/**
	 * Job the notifications describe. queueJob sets it only while it is null, and each worker
	 * replaces it when its job starts, so getNotification always has a job to read.
	 */
	private DownloadJob mActiveJob;
	/**
	 * Only one auto-launch id is kept, so a later start intent with the launch flag replaces an
	 * earlier one.
	 */
	private String mAutoLaunchJobId = null;
	private DroidCatcherFeedItem mAutoLaunchItem = null;
	private final DefaultHttpClient mHttpClient = HttpUtils
			.getThreadSafeClient();
	/**
	 * Listeners are registered from binder calls and notified from the worker thread; every
	 * broadcast goes through notifyListeners or notifyListenersDownloadProgress, which serialize
	 * on this object.
	 */
	private final RemoteCallbackList<DownloadStateListener> mListeners = new RemoteCallbackList<DownloadStateListener>();
	private final ServiceBackgroundManager mNotifier = ServiceBackgroundManager
			.getInstance();
	/**
	 * Raised by queueJob before submit and lowered in the worker's finally, or in bulk when
	 * cancelAllJobs discards queued jobs.
	 */
	private int mJobCount = 0;
	/**
	 * Every executor from newExecutor is built on this one queue, so after shutdownNow drains it
	 * the replacement executor starts with it empty.
	 */
	private final LinkedBlockingQueue<Runnable> mWorkQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Lets cancelJob find a job by id, including jobs still waiting in the queue.
	 */
	private final HashMap<String, DownloadJob> mJobMap = new HashMap<String, DownloadJob>();

	private final IDownloadService mBinder = new IDownloadService.Stub() {

		public boolean queueJob(DownloadJob downloadJob)
				throws RemoteException {
			// Listeners hear about the job as soon as it is accepted, before the worker reaches
			// it.
			downloadJob.setState(3, 0);
			notifyListeners(downloadJob);
			if (mActiveJob == null) {
				mActiveJob = downloadJob;
			}
			// The lock is not reference counted, so one acquire covers any number of queued jobs,
			// and the single release in the worker's finally drops it.
			if (!mWifiLock.isHeld()) {
				mWifiLock.acquire();
			}
			// Counting before submit means a worker that finishes quickly cannot bring the count
			// to zero while this job is still outstanding.
			mJobCount++;
			mService.submit(new DownloadJobRunnable(downloadJob, mHttpClient));
			mJobMap.put(downloadJob.getJobId(), downloadJob);
			// This call reads mActiveJob, which is set above, so it can build the notification.
			mNotifier.showNotification(DownloadService.this,
					R.id.notification_download_service, getNotification());
			return true;
		}

		public void registerUpdateListener(DownloadStateListener listener)
				throws RemoteException {
			mListeners.register(listener);
		}

		public void unregisterUpdateListener(DownloadStateListener listener)
				throws RemoteException {
			mListeners.unregister(listener);
		}

		public void cancelAllJobs() throws RemoteException {
			// shutdownNow interrupts the running download, which the read loop checks, and
			// discards queued runnables, each of which would have lowered mJobCount. A new
			// executor takes the jobs queued after this.
			mJobCount -= mService.shutdownNow().size();
			mService = newExecutor();
			// The running job gets the same state that cancelJob sets.
			if (mActiveJob != null) {
				mActiveJob
						.setState(5, 0);
			}
		}

		// Cancelling only changes the job's state. A queued job is skipped when its run starts,
		// and a running one stops at its next read-loop check. Unknown ids and jobs already
		// cancelled are ignored.
		public void cancelJob(String downloadJobId) throws RemoteException {
			if (mJobMap.containsKey(downloadJobId)) {
				DownloadJob jobToCancel = mJobMap.get(downloadJobId);
				if (!jobToCancel.isCancelled()) {
					jobToCancel
							.setState(5, 0);
					notifyListeners(jobToCancel);
				}
			}
		}

	};

	private final MediaScannerConnection.MediaScannerConnectionClient mMediaScannerConnectionClient = new MediaScannerConnection.MediaScannerConnectionClient() {

		public void onMediaScannerConnected() {
		}

		// A null uri means the file was not added to the media store, so there is no row to
		// update. Otherwise the row's flags are cleared so the file is not listed as music.
		public void onScanCompleted(String path, Uri uri) {
			if (uri != null) {
				ContentResolver resolver = getContentResolver();
				ContentValues cv = new ContentValues();
				cv.put("is_music", 0);
				// The is_podcast column is set only on API level 8 and above.
				if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
					cv.put("is_podcast", 0);
				}
				resolver.update(uri, cv, null, null);
			}
		}

	};

	private final MediaScannerConnection mMediaScannerConnection = new MediaScannerConnection(
			this, mMediaScannerConnectionClient);

	private WifiManager.WifiLock mWifiLock;

	private ExecutorService mService = newExecutor();

	/**
	 * Builds one core and one maximum thread on an unbounded queue, so jobs run strictly one after
	 * another in submission order, on background-priority threads.
	 */
	private ExecutorService newExecutor() {
		return new ThreadPoolExecutor(1, 1, 30,
				TimeUnit.SECONDS, mWorkQueue, new AndroidThreadFactory(
						Process.THREAD_PRIORITY_BACKGROUND));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return (IBinder) mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Connecting here lets workers call scanFile for finished downloads; onDestroy
		// disconnects.
		mMediaScannerConnection.connect();

		HttpUtils.setConnectionTimeout(mHttpClient, 30);
		// queueJob and the worker's finally both use mWifiLock, so it is created once, before
		// any job can be queued through a start intent or the binder.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiLock = wifiManager.createWifiLock(getString(
				R.string.app_name));
		mWifiLock.setReferenceCounted(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMediaScannerConnection.disconnect();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				// Only the start-download action is handled; other intents, and intents with no
				// action, are ignored.
				if (action.equals(DownloadService.ACTION_START_DOWNLOAD)) {
					DownloadJob downloadJob = intent
							.getParcelableExtra(DownloadService.EXTRA_DOWNLOAD_JOB);
					// The launch flag marks this job for processStream to open in the player once
					// it completes, using the feed item extra.
					if (intent.getBooleanExtra(
							DownloadService.EXTRA_LAUNCH_FLAG, false)) {
						mAutoLaunchJobId = downloadJob.getJobId();
						mAutoLaunchItem = intent
								.getParcelableExtra(DownloadService.EXTRA_TSPFEEDITEM);
					}
					try {
						// Calls the local stub directly, so start intents and binder clients share
						// one queueing path.
						mBinder.queueJob(downloadJob);
					} catch (RemoteException e) {
						Log.e(getString(R.string.app_name), "Error queueing job", e);
					}
				}
			}
		}
	}

	/**
	 * RemoteCallbackList allows only one broadcast at a time, and binder threads and the worker
	 * can both call this, hence the lock. A RemoteException from a dead listener is dropped so the
	 * other listeners are still notified.
	 */
	private void notifyListeners(DownloadJob downloadJob) {
		synchronized (mListeners) {
			int listenerCount = mListeners.beginBroadcast();
			while (listenerCount > 0) {
				listenerCount--;
				try {
					mListeners.getBroadcastItem(listenerCount).stateChanged(
							downloadJob);
				} catch (RemoteException e) {
				}
			}
			mListeners.finishBroadcast();
		}
	}

	private void notifyListenersDownloadProgress(DownloadJob downloadJob) {
		synchronized (mListeners) {
			int listenerCount = mListeners.beginBroadcast();
			while (listenerCount > 0) {
				listenerCount--;
				try {
					mListeners.getBroadcastItem(listenerCount)
							.updateDownloadProgress(downloadJob);
				} catch (RemoteException e) {
				}
			}
			mListeners.finishBroadcast();
		}
	}

	/**
	 * Reposts under the same id that queueJob used, so the ongoing notification's progress is
	 * updated in place.
	 */
	private void updateNotification() {
		final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(R.id.notification_download_service,
				getNotification());
	}

	/**
	 * Returns a notification for the currently running download job.
	 */
	private Notification getNotification() {
		// The bar is indeterminate while the percentage is 0 or less. For example, at 0 % it
		// spins; at 42 % it shows 42 of 100, with the text "42%".
		final Notification notification = new Notification(
				android.R.drawable.stat_sys_download,
				mActiveJob.getDescription(), System.currentTimeMillis());
		final Intent notificationIntent = new Intent(this,
				PodcastListActivity.class);
		final PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.contentIntent = contentIntent;
		RemoteViews views = new RemoteViews(getPackageName(),
				R.layout.notification_download);
		views.setProgressBar(R.id.progress, 100,
				mActiveJob.getPercentageCompleted(),
				(0 >= mActiveJob.getPercentageCompleted()));
		views.setTextViewText(R.id.text1, mActiveJob.getDescription());
		views.setTextViewText(R.id.download_percentage,
				String.valueOf(mActiveJob.getPercentageCompleted()) + "%");
		notification.contentView = views;
		return notification;
	}

	private void sendErrorNotification(String msg) {
		final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.notify(R.id.notification_download_service_error,
				getDownloadErrorNoticiation(msg));
	}

	/**
	 * Posted under its own id, so it appears alongside the progress notification. Auto-cancel
	 * removes it when tapped, and FLAG_CANCEL_CURRENT replaces the pending intent left by an
	 * earlier error notification.
	 */
	private Notification getDownloadErrorNoticiation(String msg) {
		Notification notification = new Notification(
				android.R.drawable.stat_sys_warning, getString(R.string.app_name) + ": "
						+ getString(R.string.error_download), System
						.currentTimeMillis());
		Intent i = new Intent(this, PodcastListActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(DownloadService.this,
				0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(getApplicationContext(), mActiveJob.getDescription(),
				msg, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		return notification;
	}

	/**
	 * Deletes every file whose path contains "tmp_", the prefix processStream gives its temp
	 * files. This clears partial downloads left by aborted or failed jobs.
	 */
	private void purgeTempFiles(File outputDirectory) {
		for (File f : outputDirectory.listFiles()) {
			if (f.getPath().contains("tmp_")) {
				f.delete();
			}
		}
	}

	/**
	 * Class that actually performs a download job.
	 */
	private class DownloadJobRunnable implements Runnable {

		private final DownloadJob _DownloadJob;
		private final DefaultHttpClient _HttpClient;

		public DownloadJobRunnable(DownloadJob downloadJob, DefaultHttpClient client) {
			_DownloadJob = downloadJob;
			_HttpClient = client;
		}

		public void run() {
			try {
				// Queued jobs cancelled through cancelJob end here, but the finally still runs, so
				// the job count stays correct.
				if (_DownloadJob.isCancelled()) {
					return;
				}
				// The notification switches to this job as soon as it starts.
				mActiveJob = _DownloadJob;
				_DownloadJob.setState(2, 0);
				notifyListeners(_DownloadJob);
				final HttpGet getMethod = new HttpGet(_DownloadJob.getDownloadUrl());
				final HttpResponse response = _HttpClient.execute(getMethod);
				// Any status other than 200 marks the job with state -1; no file is written.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					_DownloadJob.setContentLength(response.getEntity()
							.getContentLength());
					processStream(response.getEntity().getContent(), getMethod);
					// processStream leaves the state at 1 only when the file was written and renamed.
					if (_DownloadJob.getState() == 1) {
						_DownloadJob.setState(1, 0);
						mMediaScannerConnection.scanFile(
								_DownloadJob.getOutputDir() + "/"
										+ _DownloadJob.getFileName(), null);
					}
					notifyListeners(_DownloadJob);

				} else {
					// Aborting releases the unread response's connection in the shared client.
					getMethod.abort();
					_DownloadJob.setState(-1, 0);
					notifyListeners(_DownloadJob);
				}
			} catch (Exception ex) {
				Log.e(getString(R.string.app_name), "exception downloading from: "
						+ _DownloadJob.getDownloadUrl(), ex);
				_DownloadJob.setState(-1, 0);
				notifyListeners(_DownloadJob);
			} finally {
				// Runs on every exit path, including early returns and exceptions. For example,
				// three queued jobs bring the count from 3 to 2 to 1 to 0, and only the last one
				// hides the notification, releases the lock and purges temp files.
				mJobCount--;
				if (mJobCount == 0) {
					mNotifier.hideNotification(DownloadService.this,
							R.id.notification_download_service);
					mWifiLock.release();
					purgeTempFiles(new File(_DownloadJob.getOutputDir()));
				}
			}
		}

		/**
		 * Opens the player for mAutoLaunchItem, the feed item taken from the start intent.
		 */
		private void launchPlayer(DownloadJob downloadJob) {
			new LaunchPlayer(DownloadService.this, mAutoLaunchItem, true).launch();
		}

		/**
		 * Writes the body to a temp file, checking for interruption and cancellation after each
		 * buffer. Every exit other than a completed write aborts the request. A completed write is
		 * renamed to the job's file name and sets state 1.
		 */
		private void processStream(InputStream inputStream, HttpGet getMethod) {
			FileOutputStream outputStream = null;
			// With no usable storage the request is aborted before anything is read.
			if (!AndroidUtils.hasStorage(true)) {
				_DownloadJob.setState(-1, 0);
				getMethod.abort();
				notifyListeners(_DownloadJob);
			} else {
				File outputDirectory = new File(_DownloadJob.getOutputDir());
				if (!outputDirectory.isDirectory()) {
					if (!outputDirectory.mkdirs()) {
						Log.e(getString(R.string.app_name), "can't create directory: "
								+ _DownloadJob.getOutputDir());
						_DownloadJob.setState(-1, 0);
						getMethod.abort();
						notifyListeners(_DownloadJob);
						return;
					}
				}
				try {
					// The temp file stays in the output directory, so the final rename does not
					// cross file systems.
					File newFile = File.createTempFile("tmp_", null,
							outputDirectory);
					outputStream = new FileOutputStream(newFile);
					byte[] tmpBuffer = new byte[2048];
					int bytesRead = 0;
					int blocksRead = 0;
					// peel off our buffer until InputStream returns -1
					while ((bytesRead = inputStream.read(tmpBuffer)) != -1) {
						blocksRead++;
						outputStream.write(tmpBuffer, 0, bytesRead);

						// Check if thread was interrupted.
						if (Thread.interrupted()) {
							_DownloadJob.setState(-1, 0);
							getMethod.abort();
							notifyListeners(_DownloadJob);
							return;
						}

						// Check if job was cancelled.
						if (_DownloadJob.isCancelled()) {
							// The state is left unchanged here, because cancelJob has already set
							// it.
							getMethod.abort();
							notifyListeners(_DownloadJob);
							return;
						}

						// The byte count is raised only after both checks pass. The last block
						// read before a cancel or interrupt is written to the file but not
						// counted.
						_DownloadJob.incrementBytesRead(bytesRead);
						// Only send this every few blocks
						if (blocksRead % 100 == 0) {
							// With 2048-byte reads this fires about every 200 KB, fewer bytes if
							// reads return short.
							notifyListenersDownloadProgress(_DownloadJob);
							updateNotification();
						}

					}

					// Flush and rename the file.
					outputStream.flush();
					outputStream.close();
					File destinationFile = new File(_DownloadJob.getOutputDir() + "/"
							+ _DownloadJob.getFileName());
					// A failed rename is only logged, and the job still moves to state 1.
					if (!newFile.renameTo(destinationFile)) {
						Log
								.e(getString(R.string.app_name),
										"failed to rename file to: "
												+ destinationFile
														.getAbsolutePath()
												+ " from "
												+ newFile
														.getAbsolutePath());
					}
					_DownloadJob.setState(1, 0);
					notifyListeners(_DownloadJob);
					// When mAutoLaunchJobId is null, equals returns false. Clearing it first means
					// the player opens only once for that job.
					if (_DownloadJob.getJobId().equals(mAutoLaunchJobId)) {
						mAutoLaunchJobId = null;
						launchPlayer(_DownloadJob);
					}

				} catch (IOException ex) {
					Log
							.e(getString(R.string.app_name),
									"IO Exception downloading file", ex);
					_DownloadJob.setState(-1, 0);
					getMethod.abort();
					// An error notification is shown only on this path; the other failures update
					// listeners alone.
					sendErrorNotification(ex.getLocalizedMessage());
					notifyListeners(_DownloadJob);
				} finally {
					// Both streams are closed on every path, and errors while closing are ignored.
					// Closing the response stream releases its connection back to the shared
					// client.
					try {
						if (outputStream != null)
							outputStream.close();
						if (inputStream != null)
							inputStream.close();
					} catch (Exception ignore) {
					}
				}
			}
		}

	}

}
