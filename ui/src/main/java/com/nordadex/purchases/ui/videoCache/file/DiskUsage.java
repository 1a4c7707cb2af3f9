package com.nordadex.purchases.ui.videoCache.file;

import java.io.File;
import java.io.IOException;

/**
 * Policy hook called when a cache file is accessed.
 */
public interface DiskUsage {

    /**
     * Touches cache file-source. Updates last access time to cache file.
     *
     * @param file File that should be touched.
     * @throws IOException If an I/O error has occurred.
     */
    void touch(File file) throws IOException;
}
