/*
 * Lazily builds a single HttpProxyCacheServer that caches into a "video-cache" folder under the
 * app's cache dir. getInstance is synchronized, so concurrent first calls create one server.
 */
package com.nordadex.purchases.ui.videoCache.manager;

import android.content.Context;

import com.nordadex.purchases.ui.videoCache.HttpProxyCacheServer;

import java.io.File;

/**
 * Holds the one video cache proxy of the app, caching into its cache dir.
 */
public class AWVideoManager {

    private static AWVideoManager instance;

    private final HttpProxyCacheServer proxy;

    private AWVideoManager(Context context) {
        proxy = new HttpProxyCacheServer(new File(context.getCacheDir(), "video-cache"));
    }

    public static synchronized AWVideoManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds on to no activity.
            instance = new AWVideoManager(context.getApplicationContext());
        }
        return instance;
    }

    public HttpProxyCacheServer getProxy() {
        return proxy;
    }
}
