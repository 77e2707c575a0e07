package com.vallanor.android.audio.shoutcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The local shoutcast proxy hands the player the upstream's audio with the in-band ICY metadata
 * blocks taken out. The upstream is a small ICY server on loopback port 80, the only port the
 * proxy connects to.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoutcastProxyTest {

    @Test
    public void passesAudioAndStripsMetadataBlocks() throws Exception {
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        final ByteArrayOutputStream upstreamBody = new ByteArrayOutputStream();
        byte[] title = new byte[32];
        byte[] text = "StreamTitle='Live';".getBytes("US-ASCII");
        System.arraycopy(text, 0, title, 0, text.length);
        for (int block = 0; block < 40; block++) {
            byte[] chunk = new byte[16];
            for (int i = 0; i < chunk.length; i++) {
                chunk[i] = (byte) (block * 16 + i);
            }
            audio.write(chunk);
            upstreamBody.write(chunk);
            // every second block carries a 32-byte title, the others an empty metadata block
            if (block % 2 == 1) {
                upstreamBody.write(2);
                upstreamBody.write(title);
            } else {
                upstreamBody.write(0);
            }
        }

        final StringBuilder upstreamRequest = new StringBuilder();
        try (final ServerSocket upstream = new ServerSocket(80, 1, InetAddress.getLoopbackAddress())) {
            Thread icyServer = new Thread(new Runnable() {
                @Override
                public void run() {
                    try (Socket socket = upstream.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
                        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                            upstreamRequest.append(line).append('\n');
                        }
                        OutputStream out = socket.getOutputStream();
                        out.write("ICY 200 OK\r\nicy-metaint: 16\r\ncontent-type: audio/mpeg\r\n\r\n".getBytes("US-ASCII"));
                        out.write(upstreamBody.toByteArray());
                        out.flush();
                    } catch (Exception ignored) {
                    }
                }
            });
            icyServer.start();

            ShoutcastHttpServer server = new ShoutcastHttpServer(RuntimeEnvironment.getApplication(), "test", null);
            try {
                URL local = new URL("http://127.0.0.1:" + server.getPort() + "/url="
                        + URLEncoder.encode("http://127.0.0.1/live", "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) local.openConnection();
                assertEquals(200, connection.getResponseCode());
                ByteArrayOutputStream received = new ByteArrayOutputStream();
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[1024];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    received.write(buffer, 0, n);
                }
                assertArrayEquals(audio.toByteArray(), received.toByteArray());
            } finally {
                server.stop();
            }
            icyServer.join(5000);
        }
        assertTrue(upstreamRequest.toString(), upstreamRequest.toString().contains("Icy-Metadata: 1"));
    }
}
