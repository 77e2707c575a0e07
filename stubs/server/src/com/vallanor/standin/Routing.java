/*
 * Test support, not app code: routes the fixed https hosts the app names to the stand-in server
 * (https://HOST/path -> http://127.0.0.1:8642/HOST/path) through a URLStreamHandlerFactory; every
 * other URL is opened as the JDK opens it.
 */
package com.vallanor.standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Set;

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
                return target.openConnection(Proxy.NO_PROXY);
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
}
