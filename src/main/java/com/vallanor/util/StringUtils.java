/*
 * Small static helpers: counting one character in a string, reading a whole stream to text,
 * formatting seconds as h:mm:ss or m:ss, and replacing characters that file names cannot contain.
 */
package com.vallanor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * A null str throws NullPointerException at toCharArray.
     */
    public static int countChar(String str, char c) {
        int count = 0;
        for (char ch : str.toCharArray()) {
            if (ch == c) {
                count++;
            }

        }
        return count;
    }

    /**
     * Reads to end of stream without closing it, then decodes the whole with the platform default
     * charset.
     */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads in 4096-byte chunks until read returns -1; the stream is left open for the caller.
        for (int n; (n = in.read(b)) != -1; ) {
            bytes.write(b, 0, n);
        }

        return bytes.toString();
    }

    public static void appendPadded(StringBuilder stringBuilder, long number) {
        // Pads to two digits: 7 becomes "07", 42 stays "42".
        if (number < 10) {

            stringBuilder.append("0").append(number);
        } else {
            stringBuilder.append(number);
        }
    }

    public static String formatDuration(StringBuilder stringBuilder, long seconds) {

        // The caller's builder is cleared and reused, so it holds only this result until the next
        // call.
        stringBuilder.delete(0, stringBuilder.length());
        // 3725 gives hour "1", remaining 125, so "1:02:05"; 125 gives "2:05"; 45 gives "0:45".
        // Hours are not padded.
        if (seconds >= 3600) {

            String hour = Long.toString(seconds / 3600);
            long remaining = seconds % 3600;

            stringBuilder.append(hour).append(":");
            appendPadded(stringBuilder, remaining / 60);
            stringBuilder.append(":");
            appendPadded(stringBuilder, remaining % 60);

        } else if (seconds >= 60) {
            stringBuilder.append(Long.toString(seconds / 60)).append(":");
            appendPadded(stringBuilder, seconds % 60);
        } else {
            stringBuilder.append("0:");
            appendPadded(stringBuilder, seconds);
        }

        return stringBuilder.toString();

    }

    public static String sanitizeFilename(String inputName, String replaceWith) {
        // Matches backslash, slash, colon, semicolon, asterisk, question mark, double quote, angle
        // brackets and the pipe; each match is replaced separately, so "a:b?c" with "_" becomes
        // "a_b_c".
        Pattern filenamePattern = Pattern.compile("\\\\|/|:|;|\\*|\\?|\"|<|>|\\|");
        Matcher matcher = filenamePattern.matcher(inputName);
        // replaceWith is a Matcher replacement string, so "$" and "\" in it are treated as group
        // references and escapes.
        return matcher.replaceAll(replaceWith);
    }


}
