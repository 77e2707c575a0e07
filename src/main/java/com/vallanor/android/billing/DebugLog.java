/*
 * Logs tagged messages to Logcat and, in batches, to a file on external storage, with both outputs
 * gated by the static enabled flag. Every public log call goes through writeLog, which appends a
 * formatted line to a shared synchronized buffer. When the buffer passes five entries, writeLog
 * writes it out through flushToFile (only when enabled) and then clears it. getLogContents stamps
 * each buffered line with the time of the flush, not the time it was logged. setEnabled(true) must
 * be called before anything reaches Logcat or the file.
 */
package com.vallanor.android.billing;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Basic debug logging, that allows logging to Logcat as well as file
 */
public class DebugLog {
    /**
     * Starts false, so lines are buffered and then discarded without output until setEnabled(true)
     * is called.
     */
    private static boolean enabled = false;
    private final static List<String> logBuffer = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Basic logging method to log to either Logcat or file.
     * Type 0 is error, 1 debug, 2 verbose and 3 info.
     */
    private static int writeLog(int type, String tag, String msg, Throwable tr) {
        StringBuilder sb = new StringBuilder();
        sb.append(tag).append(" - ").append(msg);
        String trace = null;
        if (tr != null) {
            trace = getStackTraceString(tr);
            sb.append(" - ").append(trace);
        }

        // Locks the list itself so the add, size check, flush and clear happen as one step. The
        // sixth entry makes size() exceed 5, so each batch written to the file holds six lines.
        synchronized (logBuffer) {
            logBuffer.add(sb.toString());
            if (logBuffer.size() > 5) {
                if (enabled) {
                    flushToFile();
                }
                logBuffer.clear();
            }
        }

        // When enabled, returns the result of the matching Log call. An unknown type, or disabled
        // logging, falls through to return 0.
        switch (type) {
            case 0: {
                if (enabled) {
                    if (tr == null) {
                        return Log.e(tag, msg);
                    } else {
                        return Log.e(tag, msg + " : " + trace);
                    }
                }
                break;
            }

            case 1: {
                if (enabled) {
                    if (tr == null) {
                        return Log.d(tag, msg);
                    } else {
                        return Log.d(tag, msg + " : " + trace);
                    }
                }
                break;
            }
            case 2: {
                if (enabled) {
                    if (tr == null) {
                        return Log.v(tag, msg);
                    } else {
                        return Log.v(tag, msg + " : " + trace);
                    }
                }
                break;
            }
            case 3: {
                if (enabled) {
                    if (tr == null) {
                        return Log.i(tag, msg);
                    } else {
                        return Log.i(tag, msg + " : " + trace);
                    }
                }
                break;
            }
        }
        return 0;
    }

    public static void flushToFile() {
        File f = getLogFile();
        boolean append = true;
        // start the file over once it grows too large
        if (f != null && f.length() > 60480L) {
            append = false;
        }
        // Any failure, such as unavailable storage, is logged to Logcat and swallowed. writeLog
        // still clears the buffer afterwards, so that batch is lost.
        try {
            FileWriter fw = new FileWriter(f, append);
            fw.append(getLogContents());
            fw.flush();
            fw.close();
        } catch (Exception e) {
            Log.e("DroidCatcher", "Error writing to log", e);
        }
    }

    public static File getLogFile() {
        return new File(Environment.getExternalStorageDirectory(), "droidcatcher-debug.log");
    }

    public static String getLogContents() {
        StringBuilder sb = new StringBuilder();
        // A new Date is built per line at the time of this call, so all lines in one batch carry
        // nearly the same timestamp.
        for (String s : logBuffer) {
            sb.append(new Date().toString()).append(" - ");
            sb.append(s).append("\n");
        }
        return sb.toString();
    }

    public static int error(String tag, String msg) {
        return writeLog(0, tag, msg, null);
    }

    public static int error(String tag, String msg, Throwable tr) {
        return writeLog(0, tag, msg, tr);
    }

    public static int debug(String tag, String msg) {
        return writeLog(1, tag, msg, null);
    }

    public static int debug(String tag, String msg, Throwable tr) {
        return writeLog(1, tag, msg, tr);
    }

    /**
     * Convert a {@link Throwable} to a {@link String}.
     */
    public static String getStackTraceString(Throwable tr) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        return sw.toString();
    }


    public static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
    }
}
