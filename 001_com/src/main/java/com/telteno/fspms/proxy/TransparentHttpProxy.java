/*
 * Forwards each incoming servlet request to one configured host and port, then streams the reply
 * back to the client. handleRequest runs a fixed sequence: reject CONNECT, build the target URL,
 * open an HttpURLConnection, copy the request headers except hop-by-hop ones, send the body, copy
 * the status and response headers, stream the body, and optionally disconnect. The only instance
 * state is the three settings. Everything for a single request lives in locals passed from step to
 * step.
 */
package com.telteno.fspms.proxy;

import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.ClassUtils;
import com.telteno.commons.java.io.ClosingUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.HttpRequestHandler;

public class TransparentHttpProxy implements HttpRequestHandler {
    /**
     * Kept lowercase because lookups use the lowercased header name. These names are dropped both
     * from requests going to the server and from responses going back.
     */
    private static final Set<String> notPassedHeaders =
            new HashSet<String>(Arrays.asList(new String[] {"proxy-connection", "connection", "keep-alive", "transfer-encoding", "te", "trailer",
                    "proxy-authorization", "proxy-authenticate", "upgrade"}));
    private static final Logger logger = LoggerFactory.getLogger(ClassUtils.thisClass());

    private String serverName;
    private int serverPort;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    /**
     * When true, the connection stays open after the body is read, so HttpURLConnection may reuse
     * it; when false, disconnectIfNeeded closes it.
     */
    private boolean allowConnectionReuse = true;

    public boolean isAllowConnectionReuse() {
        return allowConnectionReuse;
    }

    public void setAllowConnectionReuse(boolean allowConnectionReuse) {
        this.allowConnectionReuse = allowConnectionReuse;
    }

    /**
     * The order matters. Headers can only be added before sendRequest connects, and the status and
     * headers must be set before sendResponse writes the body. sendRequest only logs a
     * ConnectException, so a refused connection can surface again at getResponseCode and end up
     * here as a 502. Other exceptions propagate, and disconnectIfNeeded is then skipped.
     */
    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            checkIfMethodIsSupported(request);
            URL url = createServerUrl(request);
            HttpURLConnection connection = createConnection(request, url);

            copyRequestHeaders(request, connection);
            sendRequest(request, connection);
            copyResponseHeaders(response, connection);
            sendResponse(response, connection);

            disconnectIfNeeded(connection);
        } catch (ConnectException ex) {
            response.sendError(HttpServletResponse.SC_BAD_GATEWAY, "Proxy Error");
        }
    }

    private void checkIfMethodIsSupported(HttpServletRequest request) throws ServletException {
        String method = request.getMethod();
        if (logger.isDebugEnabled()) logger.debug("method: {}", method);

        // Rejected with a ServletException before any connection is opened.
        if ("CONNECT".equalsIgnoreCase(method)) {
            throw new ServletException("CONNECT method not supported");
        }
    }

    private URL createServerUrl(HttpServletRequest request) throws MalformedURLException {
        String uri = (String) request.getAttribute("requestedPath");
        if (uri == null) {
            uri = request.getPathInfo();
        }

        if (null != request.getQueryString()) {
            uri = uri + "?" + request.getQueryString();
        }

        URL url = new URL(request.getScheme(), getServerName(), getServerPort(), uri);
        if (logger.isInfoEnabled()) logger.info("proxy -> server URL = {}", url);
        return url;
    }

    private HttpURLConnection createConnection(HttpServletRequest request, URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setAllowUserInteraction(false);
        connection.setRequestMethod(request.getMethod());
        // Redirects are not followed, so a 3xx reply reaches the client with its Location header
        // as the server sent it.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    private void copyRequestHeaders(HttpServletRequest request, HttpURLConnection connection) {
        String connectionHeaderValue = request.getHeader("Connection");
        // The values "keep-alive" and "close" name no extra headers, so they are cleared. Any
        // other value is kept, lowercased, as the list of header names to drop.
        if (connectionHeaderValue != null) {
            connectionHeaderValue = connectionHeaderValue.toLowerCase();
            if (connectionHeaderValue.equals("keep-alive") || connectionHeaderValue.equals("close")) {
                connectionHeaderValue = null;
            }
        }

        boolean xForwardedFor = false;

        Enumeration headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String headerName = (String) headerNames.nextElement();
            String headerNameLowerCased = headerName.toLowerCase();

            // The Connection test is a substring check on the raw value. With "Connection: x-a,
            // x-b", a header "X-B" is dropped because the value contains "x-b".
            if (notPassedHeaders.contains(headerNameLowerCased)
                    || (null != connectionHeaderValue && connectionHeaderValue.contains(headerNameLowerCased))) {
                continue;
            }

            Enumeration vals = request.getHeaders(headerName);
            while (vals.hasMoreElements()) {
                String val = (String) vals.nextElement();
                if (val != null) {
                    connection.addRequestProperty(headerName, val);
                    if (logger.isDebugEnabled()) logger.debug("[server <- client] {}: {}", headerName, val);

                    // check for possible X-Forwarded-For header presence
                     xForwardedFor |= "X-Forwarded-For".equalsIgnoreCase(headerName);
                }
            }
        }

        // A client-supplied X-Forwarded-For is forwarded unchanged; one is created from the remote
        // address only when none came in.
        if (!xForwardedFor) {
            connection.addRequestProperty("X-Forwarded-For", request.getRemoteAddr());
        }

        // Bypass the local cache when the client asks for no-cache or no-store.
        String cacheControl = request.getHeader("Cache-Control");
        if (null != cacheControl && (cacheControl.contains("no-cache") || cacheControl.contains("no-store"))) {
            connection.setUseCaches(false);
        }
    }

    /**
     * A ConnectException is only logged and is left for the later steps. Any other failure,
     * including an I/O error while copying the body, becomes an IllegalStateException.
     */
    private void sendRequest(HttpServletRequest request, HttpURLConnection connection) {
        InputStream requestIn = null;
        OutputStream proxyOut = null;
        try {
            connection.setDoInput(true);
            requestIn = request.getInputStream();

            // A body is forwarded only when Content-Length is positive. getContentLength returns
            // -1 for an unknown length, so such requests are sent without a body. doOutput must be
            // set before getOutputStream is called.
            if (requestHasContent(request)) {
                connection.setDoOutput(true);
                proxyOut = connection.getOutputStream();
                IOUtils.copyStream(requestIn, proxyOut, 8192);
                proxyOut.close();
            }

            requestIn.close();
            // connect is ignored when getOutputStream already opened the connection, so it only
            // takes effect for requests without a body.
            connection.connect();
        } catch (Exception ex) {
            if (logger.isErrorEnabled()) logger.error("Exception while sending request to the server", ex);
            if (!(ex instanceof ConnectException)) {
                throw new IllegalStateException("Exception while sending request to the server", ex);
            }
        }
        finally {
            ClosingUtils.closeQuietly(proxyOut);
            ClosingUtils.closeQuietly(requestIn);
        }
    }

    private boolean requestHasContent(HttpServletRequest request) {
        if (request.getContentLength() > 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("content-type: {}", request.getHeader("Content-Type"));
                logger.debug("content-length: {}", request.getHeader("Content-Length"));
            }

            return true;
        }

        return false;
    }

    private void copyResponseHeaders(HttpServletResponse response, HttpURLConnection connection) throws IOException {
        // Reading the response code makes the connection read the server's reply, connecting first
        // if needed.
        int code = connection.getResponseCode();
        response.setStatus(code, connection.getResponseMessage());
        if (logger.isInfoEnabled()) logger.info("response code: {}", code);

        response.setHeader("Date", null);
        response.setHeader("Server", null);

        // Headers are walked by index until both key and value are null. Index 0 is normally the
        // status line, with a null key and a value such as "HTTP/1.1 200 OK"; the null-key test
        // skips it, but it is still logged.
        int h = 0;
        String hdr = connection.getHeaderFieldKey(h);
        String val = connection.getHeaderField(h);
        while (hdr != null || val != null) {
            String lhdr = (hdr != null) ? hdr.toLowerCase() : null;
            if (hdr != null && val != null && !notPassedHeaders.contains(lhdr)) response.addHeader(hdr, val);

            if (logger.isDebugEnabled()) logger.debug("[server -> client] {}: {}", hdr, val);

            h++;
            hdr = connection.getHeaderFieldKey(h);
            val = connection.getHeaderField(h);
        }
    }

    /**
     * The error stream is tried first, since it is non-null only for an error status with a body.
     * getInputStream throws on error statuses, so the error stream is checked again after such a
     * failure. If neither yields a stream, the client gets the status and headers with an empty
     * body.
     */
    private void sendResponse(HttpServletResponse response, HttpURLConnection connection) throws IOException {
        InputStream proxyIn = null;
        ServletOutputStream responseOut = null;
        try {
            proxyIn = connection.getErrorStream();

            if (null == proxyIn) {
                try {
                    proxyIn = connection.getInputStream();
                }
                catch (Exception ex) {
                    if (logger.isErrorEnabled()) logger.error("Exception on obtaining the response stream", ex);

                    proxyIn = connection.getErrorStream();
                }
            }

            responseOut = response.getOutputStream();
            if (null != proxyIn) {
                IOUtils.copyStream(proxyIn, responseOut, 8192);
                proxyIn.close();
            }

            responseOut.flush();
            responseOut.close();
        }
        finally {
            ClosingUtils.closeQuietly(proxyIn);
            ClosingUtils.closeQuietly(responseOut);
        }
    }

    private void disconnectIfNeeded(HttpURLConnection connection) {
        if (!allowConnectionReuse) {
            connection.disconnect();
            if (logger.isInfoEnabled()) logger.info("Connection reuse is disabled, disconnecting...");
        }
    }
}
