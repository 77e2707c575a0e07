/*
 * Test support, not app code: routes the fixed https hosts the app names to the stand-in server
 * (https://HOST/path -> http://127.0.0.1:8642/HOST/path) through a URLStreamHandlerFactory; every
 * other URL is opened as the JDK opens it. A routed connection is an HttpsURLConnection on the
 * app's own URL, and like Android's it applies a streaming mode only to a request body.
 */
package com.vallanor.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public final class Routing {
    public static final String YOUTUBE = "www.googleapis.com";
    public static final String TWITTER = "api.twitter.com";
    public static final String FACEBOOK = "graph.facebook.com";
    public static final String CONFIG = "www.app-config.example";
    public static final Set<String> HOSTS = Set.of(YOUTUBE, TWITTER, FACEBOOK, CONFIG);

    private Routing() {
    }

    /** Installs the routing; the JDK takes one factory per JVM, so later calls change nothing. */
    public static synchronized void install() {
        if (System.getProperty("standin.routing") != null) {
            return;
        }
        // Made before the factory exists, so it holds the JDK's own https handler.
        final URL jdkHttps = url(null, "https://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return openConnection(u, null);
            }

            @Override
            protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                URL target = route(u);
                if (target == null) {
                    target = url(jdkHttps, u.toString());
                    return p == null ? target.openConnection() : target.openConnection(p);
                }
                return new Routed(u, (HttpURLConnection) target.openConnection(Proxy.NO_PROXY));
            }

            @Override
            protected int getDefaultPort() {
                return 443;
            }
        });
        System.setProperty("standin.routing", "installed");
    }

    /** The stand-in server's URL for a routed https URL, else null. */
    public static URL route(URL u) {
        if (!u.getProtocol().equals("https") || !HOSTS.contains(u.getHost())) {
            return null;
        }
        return url(null, StandinServer.BASE + "/" + u.getHost() + u.getFile());
    }

    private static URL url(URL context, String spec) {
        try {
            return new URL(context, spec);
        } catch (MalformedURLException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The app's https connection, carried by a plain http one to the stand-in server. */
    static final class Routed extends HttpsURLConnection {
        private final HttpURLConnection c;
        private int chunk = -1;

        Routed(URL url, HttpURLConnection c) {
            super(url);
            this.c = c;
        }

        @Override public void setChunkedStreamingMode(int n) { chunk = n; }
        @Override public OutputStream getOutputStream() throws IOException {
            if (chunk >= 0) c.setChunkedStreamingMode(chunk);
            return c.getOutputStream();
        }
        @Override public void setFixedLengthStreamingMode(int n) { c.setFixedLengthStreamingMode(n); }
        @Override public void setFixedLengthStreamingMode(long n) { c.setFixedLengthStreamingMode(n); }
        @Override public void connect() throws IOException { c.connect(); }
        @Override public void disconnect() { c.disconnect(); }
        @Override public boolean usingProxy() { return false; }
        @Override public InputStream getInputStream() throws IOException { return c.getInputStream(); }
        @Override public InputStream getErrorStream() { return c.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return c.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return c.getResponseMessage(); }
        @Override public String getHeaderField(String name) { return c.getHeaderField(name); }
        @Override public String getHeaderField(int n) { return c.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return c.getHeaderFieldKey(n); }
        @Override public Map<String, List<String>> getHeaderFields() { return c.getHeaderFields(); }
        @Override public long getHeaderFieldDate(String name, long d) { return c.getHeaderFieldDate(name, d); }
        @Override public void setRequestMethod(String m) throws java.net.ProtocolException { c.setRequestMethod(m); }
        @Override public String getRequestMethod() { return c.getRequestMethod(); }
        @Override public void setRequestProperty(String k, String v) { c.setRequestProperty(k, v); }
        @Override public void addRequestProperty(String k, String v) { c.addRequestProperty(k, v); }
        @Override public String getRequestProperty(String k) { return c.getRequestProperty(k); }
        @Override public Map<String, List<String>> getRequestProperties() { return c.getRequestProperties(); }
        @Override public void setDoOutput(boolean b) { c.setDoOutput(b); }
        @Override public boolean getDoOutput() { return c.getDoOutput(); }
        @Override public void setDoInput(boolean b) { c.setDoInput(b); }
        @Override public boolean getDoInput() { return c.getDoInput(); }
        @Override public void setUseCaches(boolean b) { c.setUseCaches(b); }
        @Override public boolean getUseCaches() { return c.getUseCaches(); }
        @Override public void setConnectTimeout(int t) { c.setConnectTimeout(t); }
        @Override public int getConnectTimeout() { return c.getConnectTimeout(); }
        @Override public void setReadTimeout(int t) { c.setReadTimeout(t); }
        @Override public int getReadTimeout() { return c.getReadTimeout(); }
        @Override public void setInstanceFollowRedirects(boolean b) { c.setInstanceFollowRedirects(b); }
        @Override public boolean getInstanceFollowRedirects() { return c.getInstanceFollowRedirects(); }
        @Override public void setIfModifiedSince(long t) { c.setIfModifiedSince(t); }
        @Override public String getCipherSuite() { return "TLS_AES_128_GCM_SHA256"; }
        @Override public Certificate[] getLocalCertificates() { return null; }
        @Override public Certificate[] getServerCertificates() { return new Certificate[0]; }
    }
}
