/*
 * Drives DownloadService with start and cancel intents built the way the app sends them, each job
 * a parcelable DownloadJob that writes into an episodes folder in the cache. The tests check four
 * behaviours: an existing tmp_ file is resumed and replaced by the final file, an HTTP error
 * leaves no file and posts the error notification, cancelling all jobs releases the service's wifi
 * lock without blocking later jobs, and a resume answered with the whole body starts the file
 * over. The last test round-trips a job through a Parcel to check equality and a byte count beyond
 * int range.
 */
package com.vallanor.android.http.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.vallanor.android.dc.MainActivity;
import com.vallanor.android.dc.host.Host;
import com.vallanor.standin.StandinServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** DownloadService as the app starts it: a partial download resumes from its tmp_ file; a server error fails the job. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = new File(app.getCacheDir(), "episodes");

    /**
     * Sends the start intent and idles a second so the service can start, then waits up to ten
     * seconds for done. Callers pass a condition on the result, or true when the job only needs to
     * be queued.
     */
    private void download(String url, String file, BooleanSupplier done) {
        Intent start = new Intent(app, DownloadService.class).setAction("start_downloads")
                .putExtra("extra_session_activity_package", app.getPackageName())
                .putExtra("extra_session_activity", MainActivity.class.getName())
                .putExtra("com.vallanor.http.downloadservice.DOWNLOAD_JOB",
                        (android.os.Parcelable) new DownloadJob(url, "Title", dir.getPath(), file, 300, file));
        app.startService(start);
        Host.idle(1000);
        Host.idleUntil(done, 10000);
    }

    @Test
    public void partialDownloadResumesFromItsTmpFile() throws Exception {
        Host.setUp();
        byte[] media = Files.readAllBytes(new File(StandinServer.defaultData(), "media/long.mp3").toPath());
        dir.mkdirs();
        // 1000 zero bytes act as an earlier partial download, so the service has to continue from
        // offset 1000.
        Files.write(new File(dir, "tmp_a.mp3").toPath(), new byte[1000]);

        download(StandinServer.BASE + "/media/long.mp3", "a.mp3", () -> new File(dir, "a.mp3").exists());

        byte[] got = Files.readAllBytes(new File(dir, "a.mp3").toPath());
        assertEquals(media.length, got.length);
        // the 1000 bytes already there stay, the rest comes from the server
        assertArrayEquals(new byte[1000], Arrays.copyOf(got, 1000));
        // Bytes from 1000 on must match the server's file from 1000 on, so the request must have
        // asked for the rest starting there.
        assertArrayEquals(Arrays.copyOfRange(media, 1000, media.length), Arrays.copyOfRange(got, 1000, got.length));
        // Once complete, the partial file no longer exists under its tmp_ name.
        assertFalse(new File(dir, "tmp_a.mp3").exists());
    }

    @Test
    public void serverErrorFailsWithoutAFile() {
        Host.setUp();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait ends on the error notification, because no file will ever appear.
        download(StandinServer.BASE + "/media/missing.mp3", "b.mp3",
                () -> shadowOf(nm).getNotification(AppResources.IdResources.notification_download_service_error) != null);

        assertFalse(new File(dir, "b.mp3").exists());
        assertNotNull(shadowOf(nm).getNotification(AppResources.IdResources.notification_download_service_error));
    }

    @Test
    public void cancelAllReleasesTheWifiLockAndLaterDownloadsStillRun() {
        Host.setUp();
        // Throttling the server keeps the first job running, so the other two are still queued
        // when the cancel arrives.
        Host.server().bytesPerSecond = 5000;
        for (String name : new String[] {"c.mp3", "d.mp3", "e.mp3"}) {
            download(StandinServer.BASE + "/media/long.mp3", name, () -> true);
        }
        // two jobs wait behind the running one when all are cancelled
        app.startService(new Intent(app, DownloadService.class).setAction("cancel_all_downloads")
                .putExtra("extra_session_activity_package", app.getPackageName())
                .putExtra("extra_session_activity", MainActivity.class.getName()));
        // Reads the private wifiLock field of the running service to watch it being released.
        android.net.wifi.WifiManager.WifiLock lock = org.robolectric.util.ReflectionHelpers.getField(
                Host.service(DownloadService.class), "wifiLock");
        Host.idleUntil(() -> !lock.isHeld(), 10000);
        assertFalse(lock.isHeld());

        // With bytesPerSecond back to 0, as in the other tests, the new job must still run to
        // completion after the cancel.
        Host.server().bytesPerSecond = 0;
        download(StandinServer.BASE + "/media/short.mp3", "f.mp3", () -> new File(dir, "f.mp3").exists());
        // The full length expected for short.mp3, so the job ran to the end.
        assertEquals(12024, new File(dir, "f.mp3").length());
    }

    @Test
    public void resumeWhereTheServerSendsTheWholeBodyStartsTheFileOver() throws Exception {
        Host.setUp();
        String url = StandinServer.BASE + "/podcast/feed1.xml";
        byte[] body;
        // Fetches the same URL directly to learn the exact body the server sends.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            body = in.readAllBytes();
        }
        dir.mkdirs();
        // The server sends the whole body here, so keeping this 1000-byte prefix would leave a
        // file 1000 bytes too long; the assertion demands exactly the body.
        Files.write(new File(dir, "tmp_g.xml").toPath(), new byte[1000]);

        download(url, "g.xml", () -> new File(dir, "g.xml").exists());

        assertArrayEquals(body, Files.readAllBytes(new File(dir, "g.xml").toPath()));
    }

    @Test
    public void aJobFromAParcelIsFoundByKeyAndCountsPastTwoGigabytes() {
        DownloadJob job = new DownloadJob(StandinServer.BASE + "/media/long.mp3", "Title", dir.getPath(), "h.mp3", 300, "h");
        // Two adds of Integer.MAX_VALUE make 4294967294, more than an int holds, so both the
        // counter and its parcel form must be wider than int.
        job.addDownloadedBytes(Integer.MAX_VALUE);
        job.addDownloadedBytes(Integer.MAX_VALUE);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        job.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DownloadJob copy = DownloadJob.CREATOR.createFromParcel(parcel);

        // A HashSet lookup needs matching hashCode and equals, so the parcel copy must work as the
        // same key as the original.
        org.junit.Assert.assertTrue(new java.util.HashSet<>(Arrays.asList(job)).contains(copy));
        assertEquals(2L * Integer.MAX_VALUE, copy.getDownloadedBytes());
    }
}
