/*
 * Runs the shoutcast proxy against a one-shot upstream on a free loopback port and checks three
 * things: ICY metadata blocks are cut out of the audio, the stream URL's path and query reach the
 * upstream unchanged, and a listed proxy that fails is reported to the bad-proxy listener. Each
 * test builds its upstream with upstream(), starts a ShoutcastHttpServer, and fetches through it
 * with play(). The server is always stopped in a finally block while the upstream socket is still
 * open, and the request text the upstream logged is checked only after that.
 */
package com.vallanor.android.audio.shoutcast;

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
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The local shoutcast proxy hands the player the upstream's audio with the in-band ICY metadata
 * blocks taken out. The upstream is a small ICY server on a free loopback port that the stream URL
 * names.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoutcastProxyTest {

    @Test
    public void passesAudioAndStripsMetadataBlocks() throws Exception {
        // audio collects what the player should get. upstreamBody holds the same audio with a
        // metadata length byte after every 16 audio bytes, matching icy-metaint: 16 in the header.
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        final ByteArrayOutputStream upstreamBody = new ByteArrayOutputStream();
        upstreamBody.write("ICY 200 OK\r\nicy-metaint: 16\r\ncontent-type: audio/mpeg\r\n\r\n".getBytes("US-ASCII"));
        byte[] title = new byte[32];
        byte[] text = "StreamTitle='Live';".getBytes("US-ASCII");
        System.arraycopy(text, 0, title, 0, text.length);
        for (int block = 0; block < 40; block++) {
            byte[] chunk = new byte[16];
            for (int i = 0; i < chunk.length; i++) {
                // Bytes count up across blocks (block 3, i 5 gives 53) and wrap past 255, so a
                // dropped, repeated or misplaced block shifts the sequence and fails the
                // comparison.
                chunk[i] = (byte) (block * 16 + i);
            }
            audio.write(chunk);
            upstreamBody.write(chunk);
            // every second block carries a 32-byte title, the others an empty metadata block
            if (block % 2 == 1) {
                // A length byte of 2 announces 2 × 16 = 32 metadata bytes. That is why title is 32
                // bytes: the 19-byte StreamTitle text padded with zeros.
                upstreamBody.write(2);
                upstreamBody.write(title);
            } else {
                // A zero length byte means no metadata follows, so the next audio block starts
                // right after it.
                upstreamBody.write(0);
            }
        }

        final StringBuilder upstreamRequest = new StringBuilder();
        // The upstream is opened first so that its port can go into the stream URL.
        // Try-with-resources closes it only after the server has stopped.
        try (ServerSocket upstream = upstream(upstreamBody.toByteArray(), upstreamRequest)) {
            ShoutcastHttpServer server = new ShoutcastHttpServer(RuntimeEnvironment.getApplication(), "test", null);
            try {
                // The expected body is the 640 audio bytes alone, after the 200 status, read one
                // char per byte as play() does.
                assertEquals("200 " + audio.toString("ISO-8859-1"),
                        play(server, "http://127.0.0.1:" + upstream.getLocalPort() + "/live"));
            } finally {
                server.stop();
            }
        }
        // The proxy must ask the upstream for in-band metadata. The check reads the header lines
        // the upstream thread logged.
        assertTrue(upstreamRequest.toString(), upstreamRequest.toString().contains("Icy-Metadata: 1"));
    }

    /** An upstream on a free loopback port that logs one request and answers it with reply. */
    private static ServerSocket upstream(final byte[] reply, final StringBuilder request) throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 1 fits the single connection
        // each upstream serves. Binding to loopback keeps the port off other interfaces.
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only one connection is ever accepted. When the test closes the ServerSocket, a
                // pending accept throws and run returns.
                try (Socket s = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
                    // Header lines are logged up to the blank line that ends them, so the reply
                    // goes out only after the whole request header has arrived.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        request.append(line).append('\n');
                    }
                    // The reply is written raw, status line included, so an upstream can answer
                    // with an ICY or an HTTP status line alike. Closing the socket afterwards
                    // marks the end of the body.
                    s.getOutputStream().write(reply);
                    s.getOutputStream().flush();
                } catch (Exception ignored) {
                }
            }
        });
        // A daemon thread cannot keep the JVM alive if no connection ever arrives.
        thread.setDaemon(true);
        thread.start();
        return socket;
    }

    /** What the player reads from the proxy for the stream at url, within 5 s. */
    private static String play(ShoutcastHttpServer server, String url) throws Exception {
        // The stream URL is form-encoded into the path after /url=, so its own slashes, colon and
        // query do not split the local request path.
        URL local = new URL("http://127.0.0.1:" + server.getPort() + "/url=" + URLEncoder.encode(url, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) local.openConnection();
        connection.setReadTimeout(5000);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // For a non-200 status the body comes from the error stream, which may be null. In that
        // case the loop reads nothing and only the status code is returned.
        InputStream in = connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream();
        byte[] buffer = new byte[1024];
        for (int n = in == null ? -1 : in.read(buffer); n != -1; n = in.read(buffer)) {
            received.write(buffer, 0, n);
        }
        // one char a byte, so audio bytes compare exactly
        return connection.getResponseCode() + " " + received.toString("ISO-8859-1");
    }

    @Test
    public void streamUrlKeepsItsPortAndPath() throws Exception {
        StringBuilder request = new StringBuilder();
        // The reply has no icy-metaint header, so the body "audio" must pass through untouched.
        byte[] reply = "ICY 200 OK\r\nicy-br: 64\r\n\r\naudio".getBytes("US-ASCII");
        try (ServerSocket upstream = upstream(reply, request)) {
            ShoutcastHttpServer server = new ShoutcastHttpServer(RuntimeEnvironment.getApplication(), "test", null);
            try {
                assertEquals("200 audio",
                        play(server, "http://127.0.0.1:" + upstream.getLocalPort() + "/live/hi.mp3?q=1"));
            } finally {
                server.stop();
            }
        }
        // The upstream must see the stream URL's own path and query exactly as given.
        assertTrue(request.toString(), request.toString().startsWith("GET /live/hi.mp3?q=1 "));
    }

    @Test
    public void lastProxyOfTheListFailingIsReportedBad() throws Exception {
        // Both the upstream and the single listed proxy answer 503, so the only proxy in the list
        // fails.
        byte[] unavailable = "HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII");
        StringBuilder direct = new StringBuilder();
        StringBuilder viaProxy = new StringBuilder();
        try (ServerSocket upstream = upstream(unavailable, direct); ServerSocket proxy = upstream(unavailable, viaProxy)) {
            ShoutcastHttpServer.Proxy only = new ShoutcastHttpServer.Proxy();
            only.proxyHost = "127.0.0.1";
            only.proxyPort = proxy.getLocalPort();
            final List<String> bad = Collections.synchronizedList(new ArrayList<String>());
            ShoutcastHttpServer server = new ShoutcastHttpServer(RuntimeEnvironment.getApplication(), "test",
                    Collections.singletonList(only));
            server.setOnBadProxyListener(new ShoutcastHttpServer.OnBadProxyListener() {
                @Override
                public void proxyIsBad(String host, int port) {
                    bad.add(host + ":" + port);
                }
            });
            try {
                // The response is not checked here; only what reached the proxy and what the
                // listener was told matter.
                play(server, "http://127.0.0.1:" + upstream.getLocalPort() + "/live");
            } finally {
                server.stop();
            }
            // A request sent through an HTTP proxy carries the absolute URL in its request line,
            // which shows the server went through the listed proxy.
            assertTrue(viaProxy.toString(), viaProxy.toString().startsWith("GET http://127.0.0.1:" + upstream.getLocalPort() + "/live "));
            assertTrue(bad.toString(), bad.contains("127.0.0.1:" + proxy.getLocalPort()));
        }
    }
}
