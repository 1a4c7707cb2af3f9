package com.nordadex.purchases.ui.videoCache.file;

import java.io.File;
import java.io.IOException;

/**
 * Unlimited disk usage implementation. It never trims files of cache.
 */
public class UnlimitedDiskUsage implements DiskUsage {

    /**
     * Does nothing, so no file is ever trimmed.
     */
    @Override
    public void touch(File file) throws IOException {
    }
}
