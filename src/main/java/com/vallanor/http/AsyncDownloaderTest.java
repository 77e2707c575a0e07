/*
 * Tests AsyncDownloader through the DownloadManager interface using WritableStorageDownloadTask.
 * It checks three cases: cancelling running tasks, a task with a null URL, and a real network
 * download. Each test busy-waits against a deadline, either on the listener-set mJobCompleted flag
 * or on getThreadCount, and then asserts. setUp clears the flag so that one test's completion
 * can't satisfy another test's wait.
 */
package com.vallanor.http;

import android.test.InstrumentationTestCase;

import com.vallanor.http.download.AsyncDownloader;
import com.vallanor.http.download.DownloadManager;
import com.vallanor.http.download.DownloadTask;
import com.vallanor.http.download.WritableStorageDownloadTask;

public class AsyncDownloaderTest extends InstrumentationTestCase {
    /**
     * Volatile because the completion listener writes it on a downloader thread while the test
     * thread spins reading it.
     */
    private volatile boolean mJobCompleted = false;
    private static final String TEST_DL_URL = "http://www.downloads.example/images/trivial-gps.jpg";

    /**
     * Set by the listener in testActualDownload, together with mResultCode, and checked after the
     * wait loop ends.
     */
    private String mOutputFile;
    private int mResultCode;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        mJobCompleted = false;
    }

    public void testCancelAllTasks() throws Exception
    {
        final DownloadManager downloader = new AsyncDownloader();
        downloader.setPollingDuration(1);

        // These addresses are not expected to answer quickly, so the tasks are still running when
        // cancelAll is called.
        WritableStorageDownloadTask task1 = new WritableStorageDownloadTask("http://www.google.com:8234/test/1/");
        task1.setTimeout(20);
        WritableStorageDownloadTask task2 = new WritableStorageDownloadTask("http://www.google.com:8234/test/2");
        task2.setTimeout(20);
        downloader.addDownloadTask(task1);
        downloader.addDownloadTask(task2);

        // One thread is expected per queued task, so two tasks give 2.
        assertEquals(2, downloader.getThreadCount());

        // give the downloader 1 second of work before we cancel. use to ensure
        // that threads cancel properly.
        Thread.sleep(1000);

        // After cancelling, the loop below waits up to 5000 ms for the thread count to reach 0
        // before the final assertion.
        downloader.cancelAll();

        long startTime = System.currentTimeMillis();

        while (!(downloader.getThreadCount() == 0) && (System.currentTimeMillis() - startTime < 5000));

        assertEquals(0, downloader.getThreadCount());
    }



    public void testNullUrlTask() throws Exception
    {
        final DownloadManager downloader = new AsyncDownloader();
        downloader.setPollingDuration(1);

        // With a null URL, the test only requires the listener to fire within 5 seconds. The error
        // code it receives is not checked.
        WritableStorageDownloadTask task = new WritableStorageDownloadTask(null);
        task.addListener(new DownloadTask.DownloadCompletedListener<String>() {
            @Override
            public void onDownloadComplete(String filePath, int errorCode) {
                mJobCompleted = true;
            }
        });
        downloader.addDownloadTask(task);

        long startTime = System.currentTimeMillis();

        while (!(mJobCompleted) && (System.currentTimeMillis() - startTime < 5000));

        if (!mJobCompleted) {
            fail("Job wasn't completed?");
        }
    }

    public void testActualDownload()
    {
        final DownloadManager downloader = new AsyncDownloader();
        downloader.setPollingDuration(1);

        WritableStorageDownloadTask task = new WritableStorageDownloadTask(TEST_DL_URL);
        task.addListener(new DownloadTask.DownloadCompletedListener<String>() {
            @Override
            public void onDownloadComplete(String filePath, int errorCode) {
                mJobCompleted = true;
                mOutputFile = filePath;
                mResultCode = errorCode;
            }
        });
        downloader.addDownloadTask(task);

        long startTime = System.currentTimeMillis();

        while (!(mJobCompleted) && (System.currentTimeMillis() - startTime < 30000));

        if (!mJobCompleted) {
            fail("Job wasn't completed?");
        }

        // 0 is the result code this test treats as success.
        assertEquals(0, mResultCode);
        assertNotNull(mOutputFile);
        // The path check ties this test to a device whose storage layout puts the task's temporary
        // files under /sdcard/tmp with an ad_ prefix. The test also needs network access to
        // TEST_DL_URL.
        assertTrue(mOutputFile.contains("/sdcard/tmp/ad_"));
    }
}
