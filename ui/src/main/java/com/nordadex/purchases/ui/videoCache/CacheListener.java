package com.nordadex.purchases.ui.videoCache;

import java.io.File;

/**
 * Receives caching progress for a url.
 */
public interface CacheListener {
    /**
     * Called when new portion of cache becomes available.
     *
     * @param cacheFile           source file.
     * @param url                 Url of video with this cached source.
     * @param percentsAvailable is value between [0..100]. 100 in case of caching is complete.
     */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
