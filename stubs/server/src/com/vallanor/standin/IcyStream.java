/*
 * Test support, not app code: the live stream stand-in, a Shoutcast (ICY) server on port 80 of
 * its own loopback address (stream.host in standin.properties, 127.0.0.2). It answers "ICY 200 OK"
 * with icy-br and icy-metaint, then loops stream/stream.mp3 at the bitrate, with a StreamTitle
 * block from stream/titles.txt after every metaint audio bytes. setMode(BLOCKED) answers 503,
 * setMode(DOWN) closes the port so connections are refused.
 */
package com.vallanor.standin;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class IcyStream {
    public enum Mode { UP, BLOCKED, DOWN }

    /** Holds the open ServerSocket across Robolectric sandboxes, so a new one can take the port. */
    private static final String RUNNING = "standin.icy.running";

    private final byte[] audio;
    private final List<String> titles;
    private final String host;
    private final int metaint;
    private final int bitrate;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private volatile Mode mode = Mode.UP;
    private ServerSocket socket;
    private Thread acceptor;

    IcyStream(File dir, Properties settings) throws IOException {
        audio = Files.readAllBytes(new File(dir, "stream.mp3").toPath());
        titles = Files.readAllLines(new File(dir, "titles.txt").toPath(), StandardCharsets.UTF_8);
        host = settings.getProperty("stream.host", "127.0.0.2");
        metaint = Integer.parseInt(settings.getProperty("stream.metaint", "2048"));
        bitrate = Integer.parseInt(settings.getProperty("stream.bitrate", "128"));
    }

    public Mode getMode() {
        return mode;
    }

    public synchronized void setMode(Mode mode) throws IOException {
        this.mode = mode;
        if (mode == Mode.DOWN) {
            stop();
        } else if (socket == null) {
            start();
        }
    }

    synchronized void start() throws IOException {
        Object old = System.getProperties().get(RUNNING);
        if (old instanceof ServerSocket) {
            ((ServerSocket) old).close();
        }
        socket = StandinServer.bind(() -> {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getByName(host), 80));
            return ss;
        });
        System.getProperties().put(RUNNING, socket);
        final ServerSocket s = socket;
        acceptor = daemon(() -> {
            while (!s.isClosed()) {
                try {
                    Socket c = s.accept();
                    clients.add(c);
                    daemon(() -> serve(c));
                } catch (IOException closed) {
                    return;
                }
            }
        });
    }

    synchronized void stop() {
        try {
            if (socket != null) socket.close();
            for (Socket c : clients) c.close();
            // the port is free once the accepting thread has let go of it
            if (acceptor != null) acceptor.join(2000);
        } catch (IOException | InterruptedException ignored) {
            // closing anyway
        }
        socket = null;
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "standin-icy");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void serve(Socket c) {
        try (Socket s = c; OutputStream out = new BufferedOutputStream(s.getOutputStream())) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            boolean meta = false;
            // Every request line is read and only the Icy-MetaData header is looked at, so any
            // path or method gets the stream. A real Shoutcast server answers different paths
            // differently.
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                meta |= line.toLowerCase().replace(" ", "").equals("icy-metadata:1");
            }
            if (mode == Mode.BLOCKED) {
                out.write("HTTP/1.0 503 Service Unavailable\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            out.write(("ICY 200 OK\r\nicy-name: Stand-in live\r\nicy-br: " + bitrate + "\r\ncontent-type: audio/mpeg\r\n"
                    + (meta ? "icy-metaint: " + metaint + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            // paced by the real clock (Instant), which Robolectric leaves alone, unlike System.nanoTime
            long start = Instant.now().toEpochMilli(), sent = 0;
            int pos = 0, block = 0;
            while (mode == Mode.UP) {
                int n = meta ? metaint : 1024;
                for (int i = 0; i < n; i++, pos = (pos + 1) % audio.length) {
                    out.write(audio[pos]);
                }
                if (meta) {
                    // Every interval carries a full StreamTitle block, cycling through titles.txt.
                    // A Shoutcast server sends a zero length byte when the title has not changed.
                    out.write(metadata(titles.get(block++ % titles.size())));
                }
                out.flush();
                sent += n;
                long wait = start + sent * 8 / bitrate - Instant.now().toEpochMilli();
                if (wait > 0) Thread.sleep(wait);
            }
        } catch (IOException | InterruptedException gone) {
            // the client left or the stream went down
        } finally {
            clients.remove(c);
        }
    }

    /** One length byte (in 16-byte units), then "StreamTitle='...';" padded with zeros. */
    static byte[] metadata(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] b = new byte[1 + blocks * 16];
        b[0] = (byte) blocks;
        System.arraycopy(text, 0, b, 1, text.length);
        return b;
    }
}
