/*
 * Holds the state of one file download: its source URL, target directory and file name, progress
 * counters, retry count, status and result codes, and ETag. It moves between components as a
 * Parcelable, with writeToParcel and the private Parcel constructor handling the same fields in
 * the same order, and it is also declared Serializable. Identity rests only on the job key,
 * because equals and hashCode ignore every other field.
 */
package com.vallanor.android.http.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DownloadJob implements Parcelable, Serializable {

  private String url;
  private final String fileName;
  private final long sequenceNumber;
  private final String jobKey;
  private String downloadDir;
  private final String title;
  /**
   * addDownloadedBytes adds to downloadedBytes and resetProgress sets it back to zero. totalBytes
   * stays 0 until it is set, and getProgressPercent treats 0 as an unknown size.
   */
  private long totalBytes = 0;
  private long downloadedBytes = 0;
  private int retryCount = 0;
  /**
   * Status is compared as a raw int: 6 counts as paused, and 5 or -1 count as finished. A new job
   * starts at 0.
   */
  private int status;
  private int resultCode;
  private String etag;

  public String getFileName() {
    return fileName;
  }

  public String getUrl() {
    return url;
  }

  public int getRetryCount() {
    return retryCount;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public void resetProgress() {
    this.downloadedBytes = 0;
  }

  public int getProgressPercent() {
    // While the size is unknown this returns 0 rather than dividing by zero. For example, 250 of
    // 1000 bytes gives 0.25 * 100 = 25. The result is not clamped, so more downloaded than total
    // bytes gives over 100.
    return this.totalBytes == 0 ? 0 :
      Math.round(((float)downloadedBytes) / ((float)(totalBytes))* 100);
  }

  public int getStatus() {
    return status;
  }

  public void incrementRetryCount() {
    this.retryCount++;
  }

  /**
   * resultCode is kept only when the new status is the paused one, and any other status clears it
   * to 0. isPaused reads the status just assigned, so these two steps must stay in this order.
   */
  public void setStatus(int status, int resultCode) {
    this.status = status;
    if(!isPaused()) {
      this.resultCode = 0;
    } else {
      this.resultCode = resultCode;
    }
  }

  public static final Parcelable.Creator<DownloadJob> CREATOR
    = new Parcelable.Creator<DownloadJob>() {
    public DownloadJob createFromParcel(Parcel in) {
      return new DownloadJob(in);
    }

    public DownloadJob[] newArray(int size) {
      return new DownloadJob[size];
    }
  };

  public long getTotalBytes() {
    return totalBytes;
  }

  public void setTotalBytes(long totalBytes) {
    this.totalBytes = totalBytes;
  }

  public long getDownloadedBytes() {
    return this.downloadedBytes;
  }

  public boolean isFinished() {
    return this.status == 5 || this.status == -1;
  }

  public String getKey() {
    return this.jobKey;
  }

  public DownloadJob(
    String url, String title, String downloadDir, String fileName, int sequenceNumber, String jobKey) {
    this.downloadDir = downloadDir;
    this.url = url;
    this.fileName = fileName;
    // The int sequence number widens to long; the Parcel path reads and writes it as a long. A new
    // job has no ETag and zero counters.
    this.sequenceNumber = sequenceNumber;
    this.title = title;
    this.jobKey = jobKey;
  }

  public String getLocalPath() {
    return downloadDir;
  }

  public String getDownloadDir() {
    return downloadDir;
  }

  public String getTitle() {
    return title;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * Jobs carry no artwork, so the notification uses the app icon.
   */
  public String getArtworkUrl() {
    return null;
  }

  public void addDownloadedBytes(long bytes) {
    this.downloadedBytes += bytes;
  }

  public boolean isPaused() {
    return this.status == 6;
  }

  @Override
  public boolean equals(Object o) {
    // A null or non-DownloadJob argument gives false. Keys must be non-null, because a null key
    // throws here and in hashCode.
    return o instanceof DownloadJob && ((DownloadJob) o).getKey().equals(this.getKey());
  }

  @Override
  public int hashCode() {
    return this.getKey().hashCode();
  }

  private DownloadJob(Parcel in) {
    // A Parcel is read back in the order it was written, so this sequence must match writeToParcel
    // field for field and type for type.
    this.jobKey = in.readString();
    this.downloadDir = in.readString();
    this.status = in.readInt();
    this.resultCode = in.readInt();
    this.sequenceNumber = in.readLong();
    this.totalBytes = in.readLong();
    this.downloadedBytes = in.readLong();
    this.retryCount = in.readInt();
    this.url = in.readString();
    this.fileName = in.readString();
    this.title = in.readString();
    this.etag = in.readString();
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(this.jobKey);
    out.writeString(this.downloadDir);
    out.writeInt(this.status);
    out.writeInt(this.resultCode);
    out.writeLong(this.sequenceNumber);
    out.writeLong(this.totalBytes);
    out.writeLong(this.downloadedBytes);
    out.writeInt(this.retryCount);
    out.writeString(url);
    out.writeString(fileName);
    out.writeString(title);
    out.writeString(etag);
  }

  public String getMimeType() {
    return title;
  }

  public String getEtag() {
    return this.etag;
  }

  public void setLocalPath(String downloadDir) {
    this.downloadDir = downloadDir;
  }
}
