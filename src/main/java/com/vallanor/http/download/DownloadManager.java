/*
 * Declares the contract for a download queue: adding and cancelling tasks, checking queue
 * membership, and tuning threads, timeout and polling.
 */
package com.vallanor.http.download;

public interface DownloadManager {
	public void addDownloadTask(DownloadTask<?> downloadTask);

	public int getThreadCount();

	public void cancelAll();

	public boolean isQueued(DownloadTask<?> downloadTask);

	public void setMaxThreads(int maxThreads);

	public void setTaskTimeout(int taskTimeout);

	public void setPollingDuration(int pollingDuration);

}
