/*
 * URL stream handler that turns a resource URL into an HTTP URL and opens a connection to that.
 */
package com.telteno.fsa.comm.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Opens the {@link HttpManager#RESOURCE_PROTOCOL} URLs of server resources (for example the
 * entries of packages on the server, see {@link HttpJarPackageEntry#getURL()}) as requests to the
 * server over HTTP.
 */
final class ResourseURLStreamHandler extends URLStreamHandler
{
    @Override
    protected URLConnection openConnection(URL url) throws IOException
    {
        // Host, port and file (path and query) carry over, and the fragment is dropped; a port of
        // -1 leaves HTTP's default port.
        return new URL(HttpManager.HTTP_PROTOCOL, url.getHost(), url.getPort(), url.getFile()).openConnection();
    }
}
