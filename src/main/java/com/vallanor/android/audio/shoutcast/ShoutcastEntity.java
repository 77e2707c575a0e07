package com.vallanor.android.audio.shoutcast;

import android.os.Handler;
import android.os.Looper;

import com.vallanor.android.billing.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * Copies an audio stream to an HTTP response, removing the metadata blocks that arrive every
 * meta_interval audio bytes and reporting StreamTitle changes to the listener. It can be written
 * only once because the source stream is consumed and then closed.
 */
public class ShoutcastEntity extends AbstractHttpEntity {
    private static final int BUFFER_SIZE = 8192;
    private String mStreamTitle;
    private boolean mIsStreaming = false;
    private String mEncoding;
    private InputStream mStream;
    private OnStreamTitleChangedListener mListener;
    private long meta_interval = 0;
    private final Handler mHandler;
    private final String mLogTag;
    private ShoutcastHttpServer mServer;

    int mBytesSinceLastRead = 0;

    protected byte buff[] = new byte[BUFFER_SIZE];
    private long nextMetaBlock = 0;

    public ShoutcastEntity(ShoutcastHttpServer server, final String logTag,
                           InputStream stream, long _meta_interval, boolean chunked) {
        super();
        mServer = server;
        mLogTag = logTag;
        if (stream == null) {
            throw new IllegalArgumentException("Source input stream may not be null");
        }
        setChunked(chunked);

        mHandler = new Handler(Looper.getMainLooper());
        meta_interval = _meta_interval;
        mStream = stream;
        mIsStreaming = true;
        // Counts the audio bytes left before the next metadata length byte. Starting at
        // meta_interval means the stream is expected to begin with audio.
        nextMetaBlock = meta_interval;

        setContentType("audio/mpeg"); // give a content type
    }

    public void setEncoding(String enc) {
        mEncoding = enc;
    }

    public void setOnStreamTitleChangedListener(OnStreamTitleChangedListener listener) {
        mListener = listener;
    }

    public String getStreamTitle() {
        return mStreamTitle;
    }

    public boolean isRepeatable() {
        return false;
    }

    public boolean isStreaming() {
        return mIsStreaming;
    }

    public long getContentLength() {
        // A live stream has no real length, so a fixed 1024 * 1024 * 1024 = 1,073,741,824 bytes is
        // reported.
        return 1024 * 1024 * 1024;
    }

    public InputStream getContent() {
        throw new UnsupportedOperationException(
                "ShoutCastEntity does not implement getContent()");
    }

    // Recomputes the bit rate from the bytes read every 500 ms
    private Runnable mBitRateLooper = new Runnable() {
        @Override
        public void run() {
            if (mBytesSinceLastRead != 0) {
                // Bytes * 8 / 500 ms gives bits per millisecond, which equals kbit/s. For example,
                // 8000 bytes in one tick gives 64000 / 500 = 128 kbps.
                ShoutcastHttpServer.sBitRateKbps = (mBytesSinceLastRead * 8) / 500;
            } else {
                ShoutcastHttpServer.sBitRateKbps = 0;
            }
            mBytesSinceLastRead = 0;
            // Reschedules itself on the main looper until removeCallbacks in writeTo's finally
            // block stops it.
            mHandler.postDelayed(this, 500);
        }
    };

    public void writeTo(OutputStream outstream) throws IOException {
        int bytesReadFromStream = 0;
        // This is posted before the null check so that the finally block always has a matching
        // callback to remove.
        mHandler.post(mBitRateLooper);
        try {
            if (outstream == null) {
                throw new IllegalArgumentException("Output stream may not be null");
            }

            /**
             * If the metadata interval is 0, then we can forget about looking for metadata
             */
            if (meta_interval == 0) {
                while ((bytesReadFromStream = mStream.read(buff)) != -1) {
                    trackBytesRead(bytesReadFromStream);
                    outstream.write(buff, 0, bytesReadFromStream);
                }
                return;
            }


            /**
             * Audio data is streamed as a series of blocks.
             * Each block contains (meta_interval) bytes of audio data
             *plus a byte indicating the size of metadata that follows
             * (always a multiple of 16 bytes)
             */
            while (bytesReadFromStream >= 0) {
                // When the countdown reaches zero, the next byte is the metadata length. Reading
                // it before any more audio keeps metadata out of the bytes written to the player.
                if (nextMetaBlock == 0) {
                    readMetadata();

                    nextMetaBlock = meta_interval;
                    /**
                     * if this is the last of a block of audio data,
                     * the buffer is filled with the remaining audio data (buffsize bytes or less)
                     */
                } else if (BUFFER_SIZE > nextMetaBlock) {
                    // Reads never cross into metadata. With meta_interval 16000, one 8192-byte
                    // read leaves 7808 bytes, so the next read uses a 7808-byte buffer.
                    byte blockTail[] = new byte[(int) nextMetaBlock];
                    bytesReadFromStream = mStream.read(blockTail);
                    trackBytesRead(bytesReadFromStream);
                    if (bytesReadFromStream > 0) {
                        outstream.write(blockTail, 0, bytesReadFromStream);
                        // A read may return fewer bytes than requested, so the countdown drops
                        // only by what was actually written. A -1 result ends the loop.
                        nextMetaBlock -= bytesReadFromStream;
                    }
                } else {
                    /**
                     * else, this is somewhere in the middle of the audio data,
                     * so the buffer is filled with read buffsize chunks of audio data
                     */
                    bytesReadFromStream = mStream.read(buff);
                    trackBytesRead(bytesReadFromStream);
                    if (bytesReadFromStream > 0) {
                        outstream.write(buff, 0, bytesReadFromStream);
                        nextMetaBlock -= bytesReadFromStream;
                    }
                }
            }
        } catch (IOException e) {
            // Closing the server breaks the sockets, so IOExceptions after stop() are expected and
            // are not logged.
            if (mServer.isStopped()) {
                // if the server is stopped just return;
                return;
            } else if (e.getMessage() == null) {
                DebugLog.error(mLogTag, "Error reading from server", e);
                return;
            } else {
                if (e.getMessage().contains("ETIMEDOUT")) {
                    DebugLog.error(mLogTag, "We lost our connection to the remote server (TIMEOUT)", e);
                    return;
                }
                if (e.getMessage().contains("ECONNRESET")) {
                    DebugLog.error(mLogTag, "Did the mediaplayer just hangup on us?");
                    return;
                }
                DebugLog.error(mLogTag, "Caught exception either reading or writing: ", e);
            }
        } finally {
            // Runs on every exit path: both streams are closed, the shared bit rate is zeroed and
            // the rate looper is cancelled.
            if (mStream != null) {
                mStream.close();
            }
            if (outstream != null) {
                try {
                    outstream.close();
                } catch (IOException e) {
                }
            }
            ShoutcastHttpServer.sBitRateKbps = 0;
            mIsStreaming = false;

            mHandler.removeCallbacks(mBitRateLooper);
        }
    }

    protected void trackBytesRead(long bytesRead) {
        this.mBytesSinceLastRead += (int) bytesRead;
    }

    protected void readMetadata() throws IOException {

        // The length is counted in 16-byte units, so 0..255 means up to 4080 bytes. At end of
        // stream read() returns -1 and nothing is parsed.
        int metaSize = mStream.read();

        if (metaSize >= 0) {
            byte metaBuff[] = new byte[metaSize * 16];
            int pos = 0;
            int count = metaBuff.length;
            int read = 0;
            // A single read may return only part of the block, so reading repeats until the whole
            // block is consumed. A stream that ends inside the block ends here.
            while (count > 0) {
                read = mStream.read(metaBuff, pos, count);
                if (read < 0) {
                    return;
                }
                pos += read;
                count -= read;
            }

            // A zero length carries no metadata, so the current title is kept.
            if (metaSize > 0) {
                String metaString = null;

                if (mEncoding != null) {
                    try {
                        // If the encoding name is rejected, the platform default charset is used
                        // instead.
                        metaString = new String(metaBuff, mEncoding);
                    } catch (Exception e2) {
                        metaString = new String(metaBuff);
                    }
                } else {
                    metaString = new String(metaBuff);
                }

                // Expects text such as StreamTitle='Artist - Song';StreamUrl=''; which is split on
                // ';' and then on '='. The enclosing quotes are stripped from the title.
                if (metaString.indexOf(";") > 0) {
                    String[] sub = metaString.split(";");
                    for (String line : sub) {
                        if (line.indexOf("=") > 0) {
                            String[] keys = line.split("=");

                            if (keys[0].equals("StreamTitle")) {
                                mStreamTitle = keys[1].replaceAll("^'|'$", "");
                                // The listener runs on the thread that called writeTo, not on the
                                // main thread.
                                if (mListener != null)
                                    mListener.streamTitleChanged(mStreamTitle);
                            }
                        }
                    }
                }
            }
        }
    }

    public interface OnStreamTitleChangedListener {

        public void streamTitleChanged(String newTitle);
    }
}
