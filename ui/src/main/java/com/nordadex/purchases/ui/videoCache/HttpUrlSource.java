/*
 * Opens an HttpURLConnection to the url, adding a Range header only for a positive offset, and
 * stores the total length and content type in a SourceInfo. Before open succeeds, length gives -1
 * and getMime gives null. read passes straight through to the response stream, and close
 * disconnects. IO failures in open and read are rethrown as ProxyCacheException with the url in
 * the message.
 */
package com.nordadex.purchases.ui.videoCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a url over HTTP, from a byte offset on.
 */
public class HttpUrlSource implements Source {

    private final String url;
    private SourceInfo sourceInfo;
    private HttpURLConnection connection;
    private InputStream inputStream;

    public HttpUrlSource(String url) {
        this.url = url;
    }

    @Override
    public void open(long offset) throws ProxyCacheException {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            inputStream = connection.getInputStream();
            long length = connection.getContentLengthLong();
            // The stored length is the total, not the remainder: offset 1000 with a Content-Length
            // of 4000 gives 5000, and an unknown length stays -1.
            sourceInfo = new SourceInfo(url, length < 0 ? -1 : offset + length, connection.getContentType());
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening connection for " + url, e);
        }
    }

    @Override
    public long length() {
        return sourceInfo == null ? -1 : sourceInfo.length;
    }

    public String getMime() {
        return sourceInfo == null ? null : sourceInfo.mime;
    }

    @Override
    public int read(byte[] buffer) throws ProxyCacheException {
        try {
            return inputStream.read(buffer);
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading data from " + url, e);
        }
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
