/*
 * Serves local HTTP requests by relaying a remote Shoutcast stream. handle decodes the stream URL
 * from the request path, opens it with getStreamForKitKat, and returns the stream wrapped in a
 * ShoutcastEntity as the response body. getStreamForKitKat builds a client whose connections parse
 * status lines through IcyLineParser, so an "ICY" status line reads like an HTTP/1.0 one. It sends
 * Icy-Metadata: 1, and on a bad status, missing icy headers or a blocked stream it reports the
 * proxy and retries recursively with the next proxy from the server object. The metadata interval
 * found while opening is kept in a field and read by handle, so it always reflects the most recent
 * opening attempt.
 */
package com.vallanor.android.audio.shoutcast;

import android.text.TextUtils;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.http.HttpTimeouts;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.ParseException;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultClientConnection;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.impl.conn.DefaultResponseParser;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.util.CharArrayBuffer;

public class HttpShoutCastHandler implements HttpRequestHandler {
  private ShoutcastHttpServer mServer = null;
  private final String mLogTag;
  /**
   * Byte interval between inline metadata blocks, taken from the icy-metaint header and 0 when
   * that header is missing or unparsable.
   */
  private long mShoutcastMetaInt = 0;
  /**
   * Passed to each entity as its encoding; only the deprecated getStream changes it, to the
   * connection's content encoding, which may be null.
   */
  private String mRemoteEncoding = "UTF-8";

  public HttpShoutCastHandler(final ShoutcastHttpServer httpD, final String logTag) {
    mServer = httpD;
    mLogTag = logTag;
  }

  /**
   * This handles the requests that are sent to our local server. They should come in in the form of:
   * GET http://127.0.0.1:1234/url={Shoutcast URL}
   * <p/>
   * 
   * The {Shoutcast URL} is url encoded and appended to the local server connection, like this:
   * 
   * 127.0.0.1:1234/url=http%3A%2F%2Fdirect.fipradio.fr%2Flive%2Ffip-midfi.mp3
   * 
   */
  @Override
  public void handle(final HttpRequest request, final HttpResponse response,
      final HttpContext context) throws HttpException {
    DebugLog.debug(mLogTag, "ShoutcastHttpServer::handle was called");

    for (final Header currentHeader : request.getAllHeaders()) {
      DebugLog.debug(mLogTag, "MediaPlayer header: " + currentHeader.toString());
    }

    // A fixed locale keeps the upper-casing independent of the device locale, so "get" always
    // matches "GET".
    final String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
    if (!method.equals("GET") && !method.equals("HEAD") && !method.equals("POST")) {
      throw new MethodNotSupportedException(method + " method not supported");
    }
    final String target = request.getRequestLine().getUri();
    InputStream inputStream = null;
    DebugLog.debug(mLogTag, "remote url shoutcast is: " + target);
    try {
      URL remoteURL = new URL(URLDecoder.decode(target.replace("/url=", ""), "UTF-8"));
      // Rebuilt from protocol, host, port and path with query, so the request reaches the stream
      // itself.
      remoteURL = new URL(remoteURL.getProtocol(), remoteURL.getHost(), remoteURL.getPort(), remoteURL.getFile());

      DebugLog.debug(mLogTag, "Opening InputStream from URL: " + remoteURL.toString());
      // A proxy is used only when one has worked before and the device is not on Wi-Fi; otherwise
      // the first attempt goes direct with a null host and port 0.
      if (mServer.getLastGoodProxy() == null || mServer.isWifiConnected()) {
        inputStream = getStreamForKitKat(remoteURL, null, 0);
      } else {
        final ShoutcastHttpServer.Proxy lastGoodProxy = mServer.getLastGoodProxy();
        DebugLog.debug(mLogTag,
            "Using last good proxy: " + lastGoodProxy.proxyHost + ":" + lastGoodProxy.proxyPort);
        inputStream = getStreamForKitKat(remoteURL, lastGoodProxy.proxyHost,
            lastGoodProxy.proxyPort);
      }
      // Null means every attempt failed with no further proxy to try, so the server is told the
      // stream could not be reached.
      if (inputStream == null) {
        DebugLog.debug(mLogTag, "Oh damn, the remote stream is null");
        response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
        mServer.notifyShoutcastError("Can't connect to the remote stream.");
      } else {
        // mShoutcastMetaInt was set by the opening call just above, so the entity must be built
        // after that call.
        final ShoutcastEntity body =
            new ShoutcastEntity(mServer, mLogTag, inputStream, mShoutcastMetaInt, true);
        body.setEncoding(mRemoteEncoding);
        response.setHeader("Pragma", "no-cache");
        response.setEntity(body);
        response.setStatusCode(HttpStatus.SC_OK);
        DebugLog.debug(mLogTag, "init'd ShoutcastEntity");
      }
    } catch (final Exception e) {
      // Any exception here, including a malformed URL, gives a 500 response but does not call
      // notifyShoutcastError.
      DebugLog.debug(mLogTag, "something went wrong", e);
      response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
    }
  }

  @Deprecated
  private InputStream getStream(final URL url) {
    InputStream stream = null;
    try {
      final URL subUrl = new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getFile());
      final URLConnection con = subUrl.openConnection();
      con.setRequestProperty("Icy-Metadata", "1");
      con.setRequestProperty("Host", subUrl.getHost());

      DebugLog.debug(mLogTag, "Opening InputStream from URL: " + subUrl.toString());
      mRemoteEncoding = con.getContentEncoding();
      stream = con.getInputStream();
      final Map<String, List<String>> headerMap = con.getHeaderFields();
      try {
        // A missing header makes get return null; the resulting exception is caught and the
        // interval falls back to 0.
        mShoutcastMetaInt = Long.parseLong(headerMap.get("icy-metaint").get(0));
      } catch (final Exception e) {
        mShoutcastMetaInt = 0;
      }

      for (final Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
        for (final String currentValue : entry.getValue()) {
          DebugLog.debug(mLogTag, "Remote Header: " + entry.getKey() + ":" + currentValue);
        }
      }
    } catch (final Exception e) {
      DebugLog.error(mLogTag, "Error opening remote stream", e);
      stream = null;
    }

    return stream;
  }

  private InputStream getStreamForKitKat(final URL url, final String proxyHost, final int proxyPort) {
    InputStream stream = null;
    try {
      // This first client only supplies default parameters; the real client below is built on the
      // same parameters object.
      final DefaultHttpClient nothingClient = new DefaultHttpClient();
      final SchemeRegistry registry = new SchemeRegistry();
      // Only the http scheme is registered, with 80 as its default port.
      registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      final ClientConnectionManager ccm =
          new MyClientConnManager(nothingClient.getParams(), registry);
      DefaultHttpClient client;
      client = new DefaultHttpClient(ccm, nothingClient.getParams());
      HttpTimeouts.setTimeouts(client, 5);

      if (!TextUtils.isEmpty(proxyHost)) {
        DebugLog.debug(mLogTag, "Trying to connect with proxy: " + proxyHost + ":" + proxyPort);
        final HttpHost proxy = new HttpHost(proxyHost, proxyPort);
        client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
      }

      final HttpGet method = new HttpGet(url.toString());
      method.addHeader("Icy-Metadata", "1");
      final HttpResponse result = client.execute(method);

      // After a failed status the code retries only if a next proxy exists; when getNextProxy
      // returns null it falls through and keeps processing this same response.
      if (result.getStatusLine().getStatusCode() != 200) {
        DebugLog.debug(mLogTag, "Shoutcast responded with " + result.getStatusLine());
        if (result.getStatusLine().getStatusCode() == HttpStatus.SC_SERVICE_UNAVAILABLE) {
          mServer.notifyStreamIsBlocked();
          DebugLog.debug(mLogTag, "Stream is being blocked");
        }
        // The direct attempt passes a null host, so it never reports a proxy as bad.
        if (proxyHost != null)
          mServer.notifyBadProxy(proxyHost, proxyPort);

        final ShoutcastHttpServer.Proxy nextProxy = mServer.getNextProxy();
        if (nextProxy != null) {
          return getStreamForKitKat(url, nextProxy.proxyHost, nextProxy.proxyPort);
        }
      }

      final StringBuilder responseHeaders = new StringBuilder();
      responseHeaders.append(result.getStatusLine().toString()).append("\n");
      for (final Header header : result.getAllHeaders()) {
        responseHeaders.append(header.getName()).append(": ").append(header.getValue())
            .append("\n");
      }
      responseHeaders.append("\n");
      DebugLog.debug(mLogTag, "remote headers: " + responseHeaders);

      // The test is case-sensitive and covers the status line and every header, so a header such
      // as "icy-metaint" satisfies it.
      if (!responseHeaders.toString().contains("icy")) {
        DebugLog.debug(mLogTag, "Shoutcast server responded with bad headers");

        if (proxyHost != null)
          mServer.notifyBadProxy(proxyHost, proxyPort);

        final ShoutcastHttpServer.Proxy nextProxy = mServer.getNextProxy();
        if (nextProxy != null) {
          return getStreamForKitKat(url, nextProxy.proxyHost, nextProxy.proxyPort);
        }
      }

      try {
        // getFirstHeader returns null when the header is absent; the exception that follows is
        // caught and the interval becomes 0.
        mShoutcastMetaInt = Long.parseLong(result.getFirstHeader("icy-metaint").getValue());
      } catch (final Exception e) {
        mShoutcastMetaInt = 0;
      }

      // Reached whenever no retry was taken, including after a failed check that found no next
      // proxy.
      if (!TextUtils.isEmpty(proxyHost)) {
        mServer.setGoodProxy(proxyHost, proxyPort);
      }

      // The caller receives the raw content stream and reads from it for as long as it plays.
      stream = result.getEntity().getContent();
    } catch (final Exception e) {
      // Retries after an exception only when the server reports the stream as blocked; the
      // bad-proxy report also requires the network to be up. Otherwise the error is logged and
      // null is returned.
      if (mServer.isStreamBlocked()) {
        if (proxyHost != null && mServer.isNetworkUp()) {
          mServer.notifyBadProxy(proxyHost, proxyPort);
        }

        final ShoutcastHttpServer.Proxy nextProxy = mServer.getNextProxy();
        if (nextProxy != null) {
          return getStreamForKitKat(url, nextProxy.proxyHost, nextProxy.proxyPort);
        }
      }
      DebugLog.error(mLogTag, "Error opening remote stream", e);
    }

    return stream;
  }

  /**
   * Its only change is the connection operator it creates, which links the client to
   * MyClientConnection and so to IcyLineParser.
   */
  class MyClientConnManager extends SingleClientConnManager {
    private MyClientConnManager(final HttpParams params, final SchemeRegistry schreg) {
      super(params, schreg);
    }

    @Override
    protected ClientConnectionOperator createConnectionOperator(final SchemeRegistry sr) {
      return new MyClientConnectionOperator(sr);
    }
  }

  class MyClientConnectionOperator extends DefaultClientConnectionOperator {
    public MyClientConnectionOperator(final SchemeRegistry sr) {
      super(sr);
    }

    @Override
    public OperatedClientConnection createConnection() {
      return new MyClientConnection();
    }
  }

  /**
   * Replaces the default response parser with one that reads status lines through IcyLineParser.
   */
  class MyClientConnection extends DefaultClientConnection {
    @Override
    protected HttpMessageParser createResponseParser(final SessionInputBuffer buffer,
        final HttpResponseFactory responseFactory, final HttpParams params) {
      return new DefaultResponseParser(buffer, new IcyLineParser(), responseFactory, params);
    }
  }

  /**
   * Accepts "ICY" where a protocol name such as "HTTP" is expected in a status line.
   */
  private class IcyLineParser extends BasicLineParser {
    private static final String ICY_PROTOCOL_NAME = "ICY";

    @Override
    public boolean hasProtocolVersion(final CharArrayBuffer buffer, final ParserCursor cursor) {
      boolean superFound = false;
      if (super.hasProtocolVersion(buffer, cursor)) {
        superFound = true;
      }
      if (!superFound) {
        // A negative position means the name is checked at the end of the buffer; a position of 0
        // skips leading whitespace first; any other position is used as it is.
        int index = cursor.getPos();

        final int protolength = ICY_PROTOCOL_NAME.length();

        if (buffer.length() < protolength) {
          return false; // not long enough for "ICY"
        }
        if (index < 0) {
          // no position given: check the protocol name at the end of the buffer
          index = buffer.length() - protolength;
        } else if (index == 0) {
          // skip leading whitespace
          while (index < buffer.length() && HTTP.isWhitespace(buffer.charAt(index))) {
            index++;
          }
        }

        // Example: "ICY 200 OK" with the cursor at 0 compares substring(0, 3), "ICY", and returns
        // true.
        superFound = (index + protolength <= buffer.length())
            && buffer.substring(index, index + protolength).equals(ICY_PROTOCOL_NAME);
      }
      return superFound;
    }

    @Override
    public ProtocolVersion parseProtocolVersion(final CharArrayBuffer buffer,
        final ParserCursor cursor) {

      if (buffer == null)
        throw new IllegalArgumentException("Char array buffer may not be null");
      if (cursor == null)
        throw new IllegalArgumentException("Parser cursor may not be null");

      final String protoname = ICY_PROTOCOL_NAME;
      final int protolength = protoname.length();
      final int indexFrom = cursor.getPos();
      final int indexTo = cursor.getUpperBound();

      skipWhitespace(buffer, cursor);

      // The check below needs room for the name plus four more characters: "ICY 200 OK" needs 0 +
      // 3 + 4 = 7 of its 10, while a 6-character "ICY 20" throws.
      int i = cursor.getPos();

      // long enough for the protocol name and a version?
      if (i + protolength + 4 > indexTo) {
        throw new ParseException("Not a valid protocol version: "
            + buffer.substring(indexFrom, indexTo));
      }
      ProtocolVersion result = null;
      // check the protocol name
      if (!buffer.substring(i, i + protolength).equals(protoname)) {
        // Any other name goes to the standard parser, with the cursor already past the skipped
        // whitespace.
        result = super.parseProtocolVersion(buffer, cursor);
      } else {
        // The cursor moves just past "ICY" and the version is reported as 1.0, so "ICY 200 OK"
        // goes on to parse status 200 as an HTTP/1.0 response.
        cursor.updatePos(i + protolength);
        return createProtocolVersion(1, 0);
      }
      return result;
    }

    @Override
    public StatusLine parseStatusLine(final CharArrayBuffer buffer, final ParserCursor cursor) {
      // Plain delegation; the base parser calls the overridden protocol-version methods above
      // while reading the status line.
      return super.parseStatusLine(buffer, cursor);
    }
  }
}
