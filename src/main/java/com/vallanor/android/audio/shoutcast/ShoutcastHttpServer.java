/*
 * Runs a small HTTP server on a loopback port and keeps the proxy state used while streaming. The
 * constructor starts a daemon RequestListenerThread that accepts one connection at a time and
 * passes each to an HttpService whose single handler is registered for every request path. Beside
 * the server, a list of proxies is walked with a forward-only cursor, and the last proxy that
 * worked is stored in preferences as "host:port". Listeners are told about errors, blocked streams
 * and bad proxies. The port and the current bit rate are static, so every instance shares them.
 */
package com.vallanor.android.audio.shoutcast;

import android.content.Context;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.billing.Prefs;
import com.dranerex.kitchensink.diagnostics.NetworkUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class ShoutcastHttpServer {
    /**
     * Preferences key under which setGoodProxy stores the last working proxy.
     */
    public static final String GOOD_PROXY = "gojaojojg";
    public static final String RBOD = "5wVQKYyPNJA5hRnporvK2kCIoLtbGgRsmM0cvUHNNq1PNy8po+4fBoPUw6W2r0pqhogLZPRGw3rs+xtU/DZHHd0FF6L0haJF6tu+HnzE7FhvSnd7oGi2T0LzMum6hHBWixVoaSOKCwecj0+zOhMhH55WaadruQWl0E8PLCBg2Mk=";

    /**
     * A host and port pair as used by the proxy list and the stored good proxy.
     */
    public static class Proxy {
        public String proxyHost;
        public int proxyPort;
    }

    /**
     * Written by each RequestListenerThread constructor, so getPort returns the port of the most
     * recently created listener, whichever server created it.
     */
    private static int sPort;
    /**
     * Written by ShoutcastEntity every 500 ms as bytes*8/500 and reset to 0 when its stream ends;
     * for example 40000 bytes in one window gives 640.
     */
    public static int sBitRateKbps;
    private RequestListenerThread mRequestThread;
    private Context mContext;
    private boolean mIsStopped;

    /**
     * Index into mProxyList of the next proxy to hand out; it only ever grows.
     */
    private int mProxyOffset = 0;
    private List<Proxy> mProxyList;
    /**
     * Starts true whenever a proxy list is given and is set true by notifyStreamIsBlocked; nothing
     * here sets it back to false.
     */
    private boolean mIsStreamBlocked;
    private OnStreamIsBlockedListener mStreamIsBlockedListener;
    private OnBadProxyListener mOnBadProxyListener;
    private OnShoutcastErrorListener mOnShoutcastErrorListener;
    private final String mLogTag;

    public static interface OnShoutcastErrorListener {
        public void onShoutcastError(String errorMessage);
    }

    public static interface OnBadProxyListener {
        public void proxyIsBad(String bogusHost, final int bogusPort);
    }

    public static interface OnStreamIsBlockedListener {
        public void streamIsBlocked();
    }

    public ShoutcastHttpServer(Context ctx, final String logTag, List<Proxy> proxyList) {
        mLogTag = logTag;
        mContext = ctx;
        mProxyList = proxyList;
        mIsStreamBlocked = mProxyList != null;

        try {
            // On a new object mRequestThread is still null, so this only sets mIsStopped, which
            // the next line clears.
            stop(); // stop the server if it is running
            mIsStopped = false; // server was stopped, so indicate it is not.

            //start a thread that is always listening to a local port
            mRequestThread = new RequestListenerThread(this, mLogTag);
            mRequestThread.start();
        } catch (IOException e) {
            // If the socket cannot be opened, no listener thread exists, yet isStopped still
            // reports false.
            DebugLog.error(mLogTag, "Caught Exception", e);
        }
    }

    public boolean isWifiConnected() {
        return NetworkUtils.isWifiConnected(mContext);
    }

    public boolean isStreamBlocked() {
        return mIsStreamBlocked;
    }

    public boolean isNetworkUp() {
        return NetworkUtils.isNetworkUp(mContext);
    }

    public void setStreamIsBlockedListener(OnStreamIsBlockedListener listener) {
        mStreamIsBlockedListener = listener;
    }

    public void setOnBadProxyListener(OnBadProxyListener listener) {
        mOnBadProxyListener = listener;
    }

    public void setOnShoutcastErrorListener(OnShoutcastErrorListener listener) {
        mOnShoutcastErrorListener = listener;
    }

    public void notifyShoutcastError(String error) {
        // Errors are dropped once the server has been stopped.
        if (mOnShoutcastErrorListener != null && !mIsStopped) {
            mOnShoutcastErrorListener.onShoutcastError(error);
        }
    }

    public void notifyStreamIsBlocked() {
        mIsStreamBlocked = true;
        if (mStreamIsBlockedListener != null) {
            mStreamIsBlockedListener.streamIsBlocked();
        }
    }

    public void notifyBadProxy(String proxyHost, final int proxyPort) {
        DebugLog.debug(mLogTag, "bad proxy detected: " + proxyHost + ":" + proxyPort);
        final Proxy lastGoodProxy = getLastGoodProxy();
        // The stored good proxy is removed only when both host and port match the one reported
        // bad.
        if (lastGoodProxy != null && lastGoodProxy.proxyHost.equals(proxyHost)
                && lastGoodProxy.proxyPort == proxyPort) {
            clearGoodProxy();
        }
        // The proxy next in line is skipped when it is the one reported bad.
        final Proxy activeProxy = proxyInLine();
        if (activeProxy != null && activeProxy.proxyHost.equals(proxyHost) && activeProxy.proxyPort == proxyPort) {
            // With list [A, B] and offset 0, a report about B leaves the offset at 0, while a
            // report about A moves it to 1 so getNextProxy returns B next.
            mProxyOffset += 1;
        }

        if (mOnBadProxyListener != null) {
            mOnBadProxyListener.proxyIsBad(proxyHost, proxyPort);
        }
    }

    public void clearGoodProxy() {
        Prefs.remove(mContext, GOOD_PROXY);
    }

    public Proxy getLastGoodProxy() {
        Proxy goodProxy = null;
        String typeAndProxy = Prefs.getString(mContext, GOOD_PROXY, null);
        // Parses the "host:port" text written by setGoodProxy; "h:8080" gives host "h" and port
        // 8080.
        if (typeAndProxy != null) {
            goodProxy = new Proxy();
            goodProxy.proxyHost = typeAndProxy.split(":")[0];
            goodProxy.proxyPort = Integer.valueOf(typeAndProxy.split(":")[1]);
        }

        return goodProxy;
    }

    public void setGoodProxy(String proxyHost, final int proxyPort) {
        DebugLog.debug(mLogTag, "Found good proxy: " + proxyHost + ":" + proxyPort);
        Prefs.putString(mContext, GOOD_PROXY, proxyHost + ":" + proxyPort);
    }

    public Proxy getNextProxy() {
        // Each proxy is returned once, in list order.
        final Proxy next = proxyInLine();
        // The cursor moves only when a proxy was returned, so once the list is used up every call
        // returns null and the offset stays put.
        if (next != null) {
            mProxyOffset++;
        }
        return next;
    }

    /**
     * The proxy next in line, without moving past it. Null when there is no list or the list is
     * used up.
     */
    private Proxy proxyInLine() {
        // A null list behaves like an empty one.
        return mProxyList == null || mProxyOffset >= mProxyList.size() ? null : mProxyList.get(mProxyOffset);
    }

    public int getBitRateKbps() {
        return sBitRateKbps;
    }

    public void stop() {
        // The flag is set before the thread quits, so notifications stop at once.
        mIsStopped = true;
        if (mRequestThread != null) {
            // quit closes the server socket, which makes the blocked accept call throw and ends
            // the listener loop.
            mRequestThread.quit();
            mRequestThread = null;
        }
    }

    public boolean isStopped() {
        return mIsStopped;
    }

    public int getPort() {
        return sPort;
    }

    /* *********************************************************** *
     * ************************** THREADS ************************ *
     * *********************************************************** */

    static class RequestListenerThread extends Thread {

        private final ServerSocket mServerSocket;
        private final HttpService mHttpService;
        private final HttpParams mParams;
        private boolean mStop = false;
        /**
         * Counts loop passes, used only to number connections in the log.
         */
        private int mConnectionCount;
        private ShoutcastHttpServer mmServer;
        private final String mmLogTag;

        public RequestListenerThread(ShoutcastHttpServer server, String logTag) throws IOException {

            mmLogTag = logTag;
            mmServer = server;
            // Backlog 0 lets the socket implementation choose the queue length.
            mServerSocket = new ServerSocket(0, 0, InetAddress.getByName(null)); // start listening on any available loopback port, 0 (zero) means any available port
            sPort = mServerSocket.getLocalPort(); // set the local port that we are listening on
            // As a daemon thread it does not keep the process alive on its own.
            this.setDaemon(true);

            // Set up HTTP params
            mParams = new BasicHttpParams()
                    .setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000)
                    .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 1024 * 8)
                    .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
                    .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
                    .setParameter(CoreProtocolPNames.ORIGIN_SERVER, "HttpComponents/1.1");

            // Set up the HTTP protocol processor
            final BasicHttpProcessor httpproc = new BasicHttpProcessor();
            // Adds the Date, Server, content and connection headers to each response, in this
            // order.
            httpproc.addInterceptor(new ResponseDate());
            httpproc.addInterceptor(new MyResponseServer());
            httpproc.addInterceptor(new MyResponseContent());
            httpproc.addInterceptor(new MyResponseConnControl());

            // Set up request handlers
            final HttpRequestHandlerRegistry reqistry = new HttpRequestHandlerRegistry();

            // The "*" pattern matches every request URI, so this one handler serves all requests.
            reqistry.register("*", new HttpShoutCastHandler(mmServer, mmLogTag));

            // Set up the HTTP service
            mHttpService = new HttpService(
                    httpproc,
                    new DefaultConnectionReuseStrategy(),
                    new DefaultHttpResponseFactory());
            mHttpService.setParams(mParams);
            // The service looks up the handler for each request in this registry.
            mHttpService.setHandlerResolver(reqistry);
        }

        @Override
        public void run() {
            DebugLog.debug(mmLogTag, "RequestListenerThread: is listening on port " + mServerSocket.getLocalPort());
            // The loop runs until the thread is interrupted or quit sets mStop.
            while (!Thread.interrupted() && !mStop) {
                try {
                    // Incremented before accept, so a failed accept also uses up a number.
                    mConnectionCount++;
                    // Set up HTTP connection
                    Socket socket = mServerSocket.accept();
                    // Requests are handled on this same thread, so the next connection is not
                    // accepted until handleRequest returns, which for a streaming response is when
                    // the stream ends.
                    DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
                    DebugLog.debug(mmLogTag, "Request Listener: " + mConnectionCount + " Incoming connection from " + socket.getInetAddress());
                    // Binding with mParams applies the 5000 ms socket timeout, 8 KB buffer and
                    // TCP_NODELAY to the accepted socket.
                    conn.bind(socket, mParams);

                    // Handle the request on this thread
                    mHttpService.handleRequest(conn, new BasicHttpContext(null));
                } catch (Exception e) {
                    // Errors while running are logged and the loop keeps accepting.
                    if (!mStop) {
                        DebugLog.debug(mmLogTag, "ShoutcastHttpServer.RequestListenerThread:" + mConnectionCount + ": exception", e);
                    } else {
                        // Once mStop is set, an exception is taken to come from the socket being
                        // closed, and the loop ends.
                        break; // the error was caused by stopping the server
                    }
                }
            }
        }

        private void closeConnectionAndStop() {
            try {
                mStop = true;
                // Address reuse is enabled before closing so a later listener is less likely to be
                // refused the same address.
                mServerSocket.setReuseAddress(true);
                mServerSocket.close();
            } catch (Exception e) {
                DebugLog.error(mmLogTag, "ShoutcastHttpServer: error in during closeConnectionAndStop()", e);
            }
        }

        public void quit() {
            DebugLog.debug(mmLogTag, "Stopping incoming data from radio station.");
            closeConnectionAndStop();
        }

    }

    /**
     * Calls only the library implementation, so responses get the standard Connection header
     * handling.
     */
    static class MyResponseConnControl extends ResponseConnControl {
        @Override
        public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
            super.process(response, context);
        }
    }

    /**
     * Calls only the library implementation, which sets Content-Length or Transfer-Encoding from
     * the response entity.
     */
    static class MyResponseContent extends ResponseContent {
        @Override
        public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
            super.process(response, context);
        }
    }

    /**
     * Calls only the library implementation, which adds the Server header from the ORIGIN_SERVER
     * parameter.
     */
    static class MyResponseServer extends ResponseServer {
        @Override
        public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
            super.process(response, context);
        }
    }
}
