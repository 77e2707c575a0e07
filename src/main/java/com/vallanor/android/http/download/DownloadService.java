/*
 * Runs HTTP file downloads as an Android service, one job at a time on a single background thread,
 * and reports each job's state to bound listeners and through notifications. Jobs arrive through
 * the binder's enqueue or through start intents, which call the same enqueue. Each job becomes a
 * DownloadTask that resumes from a tmp_ file with a Range request, follows 301/302 redirects by
 * enqueueing the job again, and on success renames the file and asks the media scanner to index
 * it. A counter of pending tasks is raised by enqueue and lowered when a task ends or is dropped
 * by cancelAll; when it reaches zero the service leaves the foreground, releases its Wi-Fi lock
 * and stops itself if no client is bound. Statuses are plain integers set on the job, and every
 * change is sent out through broadcastJobUpdate.
 */
package com.vallanor.android.http.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.dranerex.kitchensink.callbacks.BackgroundTask;
import com.dranerex.kitchensink.diagnostics.DebugLog;
import com.dranerex.kitchensink.albumart.FetchAlbumArtTask;
import com.dranerex.kitchensink.threading.ThreadPriorityFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadService extends Service {
    /**
     * Built on first use and reused for every progress update, so settings made at creation, such
     * as the ticker, keep their first values.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * The job the progress bar follows. It is set on the first enqueue and again whenever a task
     * starts, and it is never cleared, so buildNotification expects it to be non-null.
     */
    private DownloadJob activeJob;
    private ComponentName sessionActivity;
    /**
     * True between startForeground and stopForeground; refreshNotification posts progress only
     * while it holds.
     */
    private boolean foreground;
    /**
     * Keys of jobs started with the launch flag. Each one gets a single local
     * download_has_completed broadcast and is then removed.
     */
    private Set<String> launchedJobIds = new HashSet<>();
    private int errorIconResId;
    private final RemoteCallbackList<DownloadStateListener> callbacks = new RemoteCallbackList<>();
    /**
     * Tasks submitted but not yet ended. When it reaches zero, the delayed check in
     * DownloadTask.run takes the service out of the foreground and may stop it.
     */
    private int activeDownloads = 0;
    private boolean clientBound;
    private WifiManager.WifiLock wifiLock;
    private String wifiLockTag;

    /**
     * Shared by every executor newExecutor makes, so after cancelAll drains it the replacement
     * pool uses the same, now empty, queue.
     */
    private final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    private String logTag = "ExampleDownloadService";
    private final HashMap<String, DownloadJob> jobsById = new HashMap<>();
    /**
     * Bitmaps per job; cacheAlbumArt lets jobs with identical pictures share one Bitmap.
     */
    private HashMap<DownloadJob, Bitmap> albumArt = new HashMap<>();
    /**
     * Color from the latest art fetch. For a job with an artwork URL, showForegroundNotification
     * waits until this is non-zero.
     */
    private int albumColor;
    /**
     * Created with the service, so posted runnables run on the thread that created it, which for a
     * service is the main thread.
     */
    private Handler handler = new Handler();
    private final IDownloadService binder = new IDownloadService.IDownloadServiceStub() {
        @Override
        public boolean enqueue(DownloadJob job) {
            // Status 3 is what countQueuedJobs counts and, together with 2, what getDownloadJobIds
            // reports. Listeners hear it before the task is submitted.
            job.setStatus(3, 0);
            broadcastJobUpdate(job);

            if (activeJob == null) {
                activeJob = job;
            }

            // Each enqueue adds one to activeDownloads and the task's finally block subtracts it
            // again, so the two must stay paired.
            acquireWifiLock();
            activeDownloads++;
            // The single-thread pool runs tasks in submission order. A job enqueued twice gets two
            // tasks.
            executor.submit(new DownloadTask(job));
            jobsById.put(job.getKey(), job);

            // Puts the service in the foreground, at once when no art is needed, otherwise after
            // the art has been fetched.
            loadAlbumArt(job);

            return true;
        }

        @Override
        public void registerDownloadStateListener(DownloadStateListener listener) {
            callbacks.register(listener);
            // Sends the current job to every listener, the new one included, so it learns the
            // state without waiting for the next change.
            if (activeJob != null) {
                broadcastJobUpdate(activeJob);
            }
        }

        @Override
        public void unregisterDownloadStateListener(DownloadStateListener listener) {
            callbacks.unregister(listener);
        }

        @Override
        public void cancelAll() {
            // Interrupts the running task, which notices between reads, and drops the tasks still
            // queued, each of which would have lowered activeDownloads. A new executor takes the
            // jobs enqueued after this.
            activeDownloads -= executor.shutdownNow().size();
            executor = newExecutor();
            if (activeJob != null) {
                activeJob.setStatus(5, 0);
            }
        }

        @Override
        public void cancel(String key) {
            if (jobsById.containsKey(key)) {
                DownloadJob job = jobsById.get(key);
                // Finished jobs keep their status. A running task checks job.isFinished() after
                // each chunk it writes, and a queued task checks it before it starts.
                if (!job.isFinished()) {
                    job.setStatus(5, 0);
                    broadcastJobUpdate(job);
                }
            }
        }

        @Override
        public String[] getDownloadJobIds() {
            // The queue size is only an initial capacity. The list holds the keys of jobs in
            // jobsById with status 2 or 3.
            ArrayList<String> list = new ArrayList<>(taskQueue.size());
            for (Map.Entry<String, DownloadJob> entry : jobsById.entrySet()) {
                DownloadJob job = entry.getValue();
                if (job.getStatus() == 2 ||
                        job.getStatus() == 3) {
                    list.add(job.getKey());
                }
            }
            return list.toArray(new String[list.size()]);
        }
    };

    private int countQueuedJobs() {
        int count = 0;
        for (Map.Entry<String, DownloadJob> entry : jobsById.entrySet()) {
            // Counts status-3 jobs across all of jobsById; buildNotification shows this number.
            if (entry.getValue().getStatus() == 3) {
                count++;
            }
        }
        return count;
    }

    private final MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {

        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // A failed scan gives a null uri, and the entry is then left alone.
            if (uri != null) {
                // disable the IS_MUSIC flag and enable IS_PODCAST
                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.IS_MUSIC, 0);
                values.put(MediaStore.Audio.Media.IS_PODCAST, 1);
                resolver.update(uri, values, null, null);

            }
        }
    };

    /**
     * Built at field setup with this service as context, and usable once onCreate connects it.
     * DownloadTask uses it after a job reaches status 1.
     */
    private final MediaScannerConnection mediaScanner = new MediaScannerConnection(this, scanClient);
    /**
     * Replaced by cancelAll, so code must read this field each time rather than keep a copy of it.
     */
    private ExecutorService executor = newExecutor();

    private ExecutorService newExecutor() {
        // One core thread and one maximum thread, so downloads never run in parallel. An idle
        // worker ends after 30 seconds, and the thread factory is given background priority.
        return new ThreadPoolExecutor(1, 1, 30,
                TimeUnit.SECONDS, taskQueue, new ThreadPriorityFactory(Process.THREAD_PRIORITY_BACKGROUND));
    }

    private void loadAlbumArt(final DownloadJob job) {
        // Jobs without artwork, or with art already cached, go straight to the notification.
        if (job.getArtworkUrl() == null) {
            showForegroundNotification(job);
            return;
        }
        if (albumArt.containsKey(job)) {
            showForegroundNotification(job);
            return;
        }

        // The fetch runs in the background. The value callback stores the color and the bitmap and
        // then tries the notification again. The failure callback only logs, so this job does not
        // bring the service into the foreground.
        new FetchAlbumArtTask(DownloadService.this, job.getArtworkUrl(), android.R.color.background_dark).load(
                new BackgroundTask.ValueCallback<FetchAlbumArtTask.AlbumArtResult>() {
                    @Override
                    public void accept(FetchAlbumArtTask.AlbumArtResult value) {
                        albumColor = value.color;
                        cacheAlbumArt(job, value.bitmap);
                        showForegroundNotification(job);
                    }
                }, new BackgroundTask.ResultCallback<Void>() {
                    @Override
                    public void onResult(Void aVoid) {
                        DebugLog.logError(logTag, "Unable to fetch album art!");
                    }
                });
    }


    private void showForegroundNotification(DownloadJob job) {
        // Without artwork the notification falls back to the app icon, so it can be shown at once.
        if (job.getArtworkUrl() == null) {
            foreground = true;
            startForeground(AppResources.IdResources.notification_download_service, buildNotification(job));
        } else {
            // Both the color and this job's bitmap must be present. Otherwise the art is fetched
            // again, and this method is called again from the fetch's callback.
            if (albumColor != 0 && albumArt.get(job) != null) {
                foreground = true;
                startForeground(AppResources.IdResources.notification_download_service,
                        buildNotification(job));
            } else {
                loadAlbumArt(job);
            }
        }
    }

    private void scheduleRetry(final DownloadJob job, boolean incrementRetry) {
        DebugLog.logDebug(logTag, "retry count is: " + job.getRetryCount() + " so retrying download");
        // Redirects pass false, so only I/O failures count toward the retry limit.
        if (incrementRetry) {
            job.incrementRetryCount();
        }
        // After 30 ms on the handler's thread the job restarts from zero progress. Its new task
        // adds the temp file length back before resuming.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    job.resetProgress();
                    // Goes through the binder, so the job gets status 3, is counted in
                    // activeDownloads and is submitted again like a new job.
                    binder.enqueue(job);
                } catch (RemoteException e) {
                    DebugLog.logError(logTag, "Error re-queueing job", e);
                }
            }
        }, 30);
    }

    private void cacheAlbumArt(DownloadJob job, Bitmap bitmap) {
        // reuse an already cached bitmap with identical content
        if (bitmap != null) {
            // sameAs compares dimensions, config and pixels. If several cached bitmaps match, the
            // last one seen in the loop is kept.
            Bitmap original = null;
            for (Map.Entry<DownloadJob, Bitmap> entry : albumArt.entrySet()) {
                original = entry.getValue().sameAs(bitmap) ? entry.getValue() : original;
            }

            if (original != null) {
                albumArt.put(job, original);
            } else {
                albumArt.put(job, bitmap);
            }
        }

    }

    private class DownloadTask implements Runnable {
        private final DownloadJob job;

        DownloadTask(DownloadJob job) {
            this.job = job;
        }

        private File tempFile() {
            // Partial data sits beside the final file under tmp_ plus its name, for example
            // dir/tmp_ep1.mp3 for ep1.mp3. It survives errors and interrupts, so a later run can
            // resume from it.
            return new File(job.getDownloadDir() + "/" + "tmp_" + job.getFileName());
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            // Redirects are handled by hand below. This static call also turns off automatic
            // following for every HttpURLConnection created later in the process.
            HttpURLConnection.setFollowRedirects(false);
            try { // the finally clause always releases the connection
                // A job for which isFinished() already holds is skipped, and the finally block
                // still lowers activeDownloads.
                if (job.isFinished()) {
                    return;
                }
                activeJob = job;
                job.setStatus(2, 0);
                broadcastJobUpdate(job);

                connection = (HttpURLConnection) new URL(job.getUrl()).openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);


                File f = tempFile();
                // On resume, the bytes already on disk count as downloaded and only the rest is
                // requested. A 4000-byte temp file gives the header bytes=4000-.
                if (f.exists()) {
                    job.addDownloadedBytes(f.length());
                    connection.setRequestProperty("Range", "bytes=" + f.length() + "-");
                }
                DebugLog.logDebug(logTag, "Beginning download of: " + job.getUrl());
                int responseCode = connection.getResponseCode();
                if (responseCode == 200 || responseCode == 206) {
                    // A 200 answer to a resume carries the whole body, so the temp file starts over.
                    if (responseCode == 200 && f.exists()) {
                        job.resetProgress();
                        f.delete();
                    }
                    // Set only while the total is still 0. Example: 4000 bytes on disk and a 206
                    // with Content-Length 6000 give a total of 10000.
                    if (job.getTotalBytes() == 0) {
                        job.setTotalBytes(connection.getContentLength() + job.getDownloadedBytes());

                    }
                    DebugLog.logDebug(logTag, "download byte status " +
                            job.getDownloadedBytes() + ":" + job.getTotalBytes());
                    // writeStream sets the final status itself. Status 1 is set only at its end,
                    // after the rename attempt, and only then is the file scanned.
                    writeStream(connection.getInputStream(), connection);
                    if (job.getStatus() == 1) {
                        mediaScanner.scanFile(job.getDownloadDir() + "/" + job.getFileName(), null);
                    }
                    broadcastJobUpdate(job);
                } else if (responseCode == 301 || responseCode == 302) {
                    String loc = connection.getHeaderField("Location");
                    URL base = new URL(job.getUrl());
                    URL next = new URL(base, loc);
                    job.setUrl(next.toExternalForm());
                    DebugLog.logDebug(logTag, "Following redirect to new url at: " + next.toExternalForm());
                    // The new URL is fetched by a fresh task, not by this one.
                    scheduleRetry(job, false);
                } else {
                    // Any other code, 404 for example, fails the job at once with no retry.
                    showErrorNotification("Server Error: " + responseCode);
                    DebugLog.logError(logTag, "Error downloading podcast, server returned: " + responseCode);
                    job.setStatus(-1, 0);
                    broadcastJobUpdate(job);
                }
            } catch (Exception e) {
                DebugLog.logError(logTag, "exception downloading from: " + job.getUrl(), e);
                showErrorNotification(e.getMessage() != null ? e.getMessage() : e.toString());
                job.setStatus(-1, 0);
                broadcastJobUpdate(job);
            } finally {
                // Runs on every exit path, including the early return above, and matches the
                // increment made in enqueue.
                activeDownloads--;
                // A retry posts its re-enqueue 30 ms after this task. The half-second delay lets
                // that retry raise the count first, so the service stays up between attempts.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activeDownloads == 0) {
                            foreground = false;
                            stopForeground(true);
                            releaseWifiLock();
                            stopIfUnbound();
                        }
                    }
                }, 500);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void writeStream(InputStream inputStream, HttpURLConnection connection) {
            File dir = new File(job.getDownloadDir());
            // If the directory neither exists nor can be created, the job fails before anything is
            // read.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                DebugLog.logDebug(logTag, "can't create directory: " + job.getDownloadDir());
                showErrorNotification(getString(AppResources.StringResources.error_dir_create) + job.getDownloadDir());
                job.setStatus(-1, 0);
                connection.disconnect();
                broadcastJobUpdate(job);
                return;
            }
            int count = 0;
            FileOutputStream fos = null;
            try {
                File f = tempFile();
                // append only to a non-empty partial file
                fos = new FileOutputStream(f, f.length() > 0);
                // Reads in 2048-byte chunks; the chunk count sets how often progress is sent.
                byte[] bytes = new byte[2048];
                while (true) {
                    int read = inputStream.read(bytes);
                    if (read == -1) {
                        break;
                    }
                    count++;
                    //Write the bytes the output stream
                    fos.write(bytes, 0, read);
                    // shutdownNow in cancelAll interrupts this thread. The temp file is kept and
                    // closed by the finally block, so a later run can resume.
                    if (Thread.interrupted()) {
                        job.setStatus(-1, 0);
                        connection.disconnect();
                        broadcastJobUpdate(job);
                        return;
                    }
                    // Checked after the chunk is written but before it is counted. The partial
                    // file of a finished job is deleted, so that job cannot resume.
                    if (job.isFinished()) {
                        connection.disconnect();
                        broadcastJobUpdate(job);
                        fos.flush();
                        fos.close();
                        if (!f.delete()) {
                            DebugLog.logError(logTag, "Error removing tmp file: " + f.getCanonicalPath());
                        }
                        return;
                    }
                    job.addDownloadedBytes(read);
                    // Progress goes out every 100 reads, which is 204800 bytes when each read
                    // fills the buffer. This keeps binder calls and notification updates few.
                    if (count % 100 == 0) {
                        broadcastJobProgress(job);
                        refreshNotification(job);
                    }
                }
                DebugLog.logDebug(logTag, "download done, state is: " + job.getDownloadedBytes() + "/" + job.getTotalBytes());
                //close the output stream
                fos.flush();
                fos.close();
                File newFile = new File(job.getDownloadDir() + "/" + job.getFileName());
                DebugLog.logDebug(logTag, "renaming file from " + f.getName() + " to " + newFile.getName());
                // A failed rename is only logged, and the job is still given status 1 below.
                if (!f.renameTo(newFile)) {
                    DebugLog.logError(logTag, "failed to rename file to: " + newFile.getAbsolutePath() + " from " + f.getAbsolutePath());
                }
                job.setStatus(1, 0);
                broadcastJobUpdate(job);
                // Only jobs started with the launch flag get this local broadcast, and only once,
                // because the key is then removed.
                if (launchedJobIds.contains(job.getKey())) {
                    Intent i = new Intent();
                    i.setAction("download_has_completed");
                    i.putExtra("com.vallanor.http.downloadservice.DOWNLOAD_JOB", (Parcelable) job);
                    LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(i);
                    launchedJobIds.remove(job.getKey());
                }
            } catch (IOException e) {
                DebugLog.logError(logTag, "IO Exception downloading file", e);
                // Retry counts 0 through 4 schedule another attempt. A job therefore gets five
                // retries after its first try before it fails.
                if (job.getRetryCount() < 5) {
                    scheduleRetry(job, true);
                } else {
                    job.setStatus(-1, 0);
                    DebugLog.logError(logTag, "too many tries, showing a download error");
                    showErrorNotification("Too many retries");
                }
                // Listeners hear the result either way: status -1, or the job's current status
                // while its retry waits.
                broadcastJobUpdate(job);
            } finally {
                //Close resources
                try {
                    // Errors while closing are swallowed so they cannot replace the outcome above.
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    //do nothing.
                }

            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bound client keeps stopIfUnbound from stopping the service.
        clientBound = true;
        return (IBinder) binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Connects the scanner that the tasks use for finished files.
        mediaScanner.connect();

        // The tag names the Wi-Fi lock and appears in its log lines.
        wifiLockTag = "WifiLock_" + getString(AppResources.StringResources.app_name) + "_DownloadService";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaScanner.disconnect();
    }

    @Override
    public void onRebind(Intent intent) {
        clientBound = true;
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Any intent with an action takes the Wi-Fi lock and updates the session activity
                // and error icon that later notifications use.
                acquireWifiLock();
                // Both extras are read for every action; the component is the target of
                // notification taps.
                sessionActivity = new ComponentName(intent.getStringExtra("extra_session_activity_package"),
                        intent.getStringExtra("extra_session_activity"));
                errorIconResId = intent.getIntExtra("extra_notification_error_icon_res_id", android.R.drawable.stat_sys_warning);
                if (action.equals("start_downloads")) {
                    DownloadJob job = intent.getParcelableExtra("com.vallanor.http.downloadservice.DOWNLOAD_JOB");
                    boolean isLaunch = intent.getBooleanExtra("com.vallanor.http.downloadservice.LAUNCH_FLAG", false);
                    if (isLaunch) {
                        // Recorded before enqueue, so the key is present when the task finishes.
                        launchedJobIds.add(job.getKey());
                    }
                    try {
                        binder.enqueue(job);
                    } catch (RemoteException e) {
                        DebugLog.logError(logTag, "Error queueing job", e);
                    }
                } else if (action.equals("cancel_all_downloads")) {
                    DebugLog.logDebug(logTag, "Cancelling all download jobs");
                    try {
                        binder.cancelAll();
                    } catch (RemoteException e) {
                        DebugLog.logError(logTag, "Error canceling all jobs", e);
                    }
                }
            }
        }
        // If the process is killed, the system does not restart the service to deliver this intent
        // again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        clientBound = false;
        DebugLog.logDebug(logTag, "DownloadService: All clients are unbound");
        // After a one-second grace period, the service stops only if no download is pending and no
        // client has bound again in the meantime.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activeDownloads == 0) {
                    stopIfUnbound();
                }
            }
        }, 1000);
        return super.onUnbind(intent);
    }

    private void stopIfUnbound() {
        // A bound client keeps the service alive. The delayed checks in run and onUnbind call this
        // again when their conditions hold.
        if (!clientBound) {
            DebugLog.logDebug(logTag, "DownloadService shutting down");
            foreground = false;
            stopForeground(true);
            releaseWifiLock();
            stopSelf();
        }
    }

    private void broadcastJobUpdate(DownloadJob job) {
        // RemoteCallbackList allows only one broadcast at a time, so both broadcast methods lock
        // it. Listeners are called from last to first.
        synchronized (callbacks) {
            final int N = callbacks.beginBroadcast();
            for (int i = N; i > 0; i--) {
                try {
                    // Called for every status change, not only for completion.
                    callbacks.getBroadcastItem(i - 1).downloadComplete(job);
                } catch (RemoteException e) {
                    // RemoteCallbackList manages the listeners
                }
            }
            callbacks.finishBroadcast();
        }
    }

    private void broadcastJobProgress(DownloadJob job) {
        synchronized (callbacks) {
            final int N = callbacks.beginBroadcast();
            for (int i = N; i > 0; i--) {
                try {
                    callbacks.getBroadcastItem(i - 1).downloadProgressUpdated(job);
                } catch (RemoteException e) {
                    // RemoteCallbackList manages the listeners
                }
            }
            callbacks.finishBroadcast();
        }
    }

    private void refreshNotification(DownloadJob job) {
        // Skipped once the service has left the foreground, so progress updates cannot post a
        // notification that has been removed.
        if (foreground) {
            NotificationManagerCompat.from(this).notify(AppResources.IdResources.notification_download_service, buildNotification(job));
        }
    }

    private Notification buildNotification(DownloadJob job) {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this);
            // The ticker comes from activeJob and is set only when the builder is first created.
            notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download).setTicker(activeJob.getTitle()).setWhen(System.currentTimeMillis());
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("download_service_flag", true);
        intent.setComponent(sessionActivity);
        // A tap opens the session activity in a new task with download_service_flag set.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        // Jobs without cached art show the app icon.
        if (albumArt.get(job) != null) {
            notificationBuilder.setLargeIcon(albumArt.get(job));
        } else {
            Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(), AppResources.DrawableResources.app_icon);
            notificationBuilder.setLargeIcon(defaultIcon);
        }

        notificationBuilder.setContentTitle(job.getTitle());

        // Shows how many jobs have status 3, for example 2 waiting behind the running one. With
        // none, the field is cleared.
        int numJobs = countQueuedJobs();
        if (numJobs > 0) {
            Resources res = getResources();
            notificationBuilder.setContentInfo(res.getQuantityString(AppResources.IntegerResources.numberDownloadsQueued, numJobs, numJobs));
        } else {
            notificationBuilder.setContentInfo("");
        }

        // The bar follows activeJob, which may differ from the job whose title is shown.
        notificationBuilder.setProgress(100, activeJob.getProgressPercent(), false);
        return notificationBuilder.build();
    }

    private void showErrorNotification(String msg) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses its own notification id, so the error appears beside the progress notification
        // instead of replacing it.
        manager.notify(AppResources.IdResources.notification_download_service_error, buildErrorNotification(msg));
    }

    private Notification buildErrorNotification(String msg) {
        String errorTitle = getString(AppResources.StringResources.failed);
        // The title depends on the message text. A message containing ENOSPC gets the disk-full
        // string, one containing Unable to resolve gets DNS Failure, and any other gets the
        // generic failure string.
        if (msg.contains("ENOSPC")) {
            errorTitle = getString(AppResources.StringResources.error_download_disk_full);
        } else if (msg.contains("Unable to resolve")) {
            errorTitle = "DNS Failure";
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(errorIconResId);
        builder.setContentTitle("Download Error: " + errorTitle);
        builder.setContentText(msg);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(sessionActivity);
        intent.putExtra("download_service_flag", true);
        // the progress notification may not have been built yet
        if (notificationBuilder != null) {
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        // Tapping the error opens the session activity and dismisses the notification.
        builder.setAutoCancel(true);
        return builder.build();
    }

    private void acquireWifiLock() {
        if (wifiLock == null) {
            WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, wifiLockTag);
            // The lock is not reference-counted, so one release frees it however many times it was
            // acquired. The isHeld check skips acquiring it twice.
            wifiLock.setReferenceCounted(false);
        }
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
            DebugLog.logDebug(logTag, "DownloadService acquiring WifiLock " + wifiLockTag);
        }
    }

    private void releaseWifiLock() {
        if (wifiLock != null) {
            // Does nothing if the lock was never created or is not held, so both stop paths may
            // call it.
            if (wifiLock.isHeld()) {
                DebugLog.logDebug(logTag, "DownloadService releasing WifiLock: " + wifiLockTag);
                wifiLock.release();
            }
        }
    }
}
