/*
 * Two-method interface over download jobs, addressed only by string id, with no result from a
 * cancel.
 */
package com.vallanor.android.dc.base;

/**
 * Controls the download service: cancels a job and lists the jobs.
 */
public interface DownloadController {
    /**
     * Cancels the download job with this id; getDownloadJobIds lists the ids of all jobs.
     */
    void cancelDownload(String jobId);
    String[] getDownloadJobIds();
}
