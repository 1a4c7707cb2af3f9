/*
 * Contract for a store of SourceInfo keyed by URL, with get, put and release.
 */
package com.nordadex.purchases.ui.videoCache.sourcestorage;

import com.nordadex.purchases.ui.videoCache.SourceInfo;

public interface SourceInfoStorage {

    SourceInfo get(String url);

    void put(String url, SourceInfo sourceInfo);

    void release();
}
