/*
 * Contract for a byte cache that is filled by append, read back from a given offset, and marked
 * finished with complete.
 */
package com.nordadex.purchases.ui.videoCache;

/**
 * Simple contract for any cache implementations.
 */
public interface Cache {

    long available() throws ProxyCacheException;

    int read(byte[] buffer, long offset, int length) throws ProxyCacheException;

    void append(byte[] data, int length) throws ProxyCacheException;

    void close() throws ProxyCacheException;

    void complete() throws ProxyCacheException;

    boolean isCompleted();
}
