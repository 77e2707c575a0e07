/*
 * Reads the stream to its end in 4096-byte chunks and decodes the bytes with the platform default
 * charset; the stream is left open.
 */
package com.dranerex.kitchensink.diagnostics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        return out.toString();
    }
}
