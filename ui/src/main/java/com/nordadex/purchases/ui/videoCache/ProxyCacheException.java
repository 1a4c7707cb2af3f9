/*
 * Checked exception for the video cache. Every constructor adds the same fixed LIBRARY_VERSION
 * suffix to the message, and the cause-only form uses a generic message.
 */
package com.nordadex.purchases.ui.videoCache;

public class ProxyCacheException extends Exception {

    private static final String LIBRARY_VERSION = ". VideoVersion:sss ";

    public ProxyCacheException(String message) {
        super(message+LIBRARY_VERSION);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message+LIBRARY_VERSION, cause);
    }

    public ProxyCacheException(Throwable cause) {
        super("No explanation error." + LIBRARY_VERSION, cause);
    }
}
