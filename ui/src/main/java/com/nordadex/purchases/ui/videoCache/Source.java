package com.nordadex.purchases.ui.videoCache;

/**
 * {@link Source} is used for retrieving source data (to be cached, for example).
 */
public interface Source {

    /**
     * Opens the source so that reads start at the given byte offset.
     */
    void open(long offset) throws ProxyCacheException;

    long length() throws ProxyCacheException;

    int read(byte[] buffer) throws ProxyCacheException;

    void close() throws ProxyCacheException;
}
