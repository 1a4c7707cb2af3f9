/*
 * One FileCache wraps one file. If the target name already exists, it is opened read-only as a
 * finished cache; otherwise a new temp file with the suffix ".download" is created in the same
 * directory and opened read-write. append always writes at the current end, read seeks to any
 * offset, and complete closes the file and renames the temp file onto the target name. All public
 * methods synchronize on the instance, so a seek and its following read or write are never
 * interleaved with another call.
 */
package com.nordadex.purchases.ui.videoCache.file;

import com.nordadex.purchases.ui.videoCache.Cache;
import com.nordadex.purchases.ui.videoCache.ProxyCacheException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Caches into a temporary file next to the target one, and moves it into place on complete().
 */
public class FileCache implements Cache {

    private final File completedFile;
    private File file;
    private RandomAccessFile dataFile;

    public FileCache(File completedFile) throws ProxyCacheException {
        this.completedFile = completedFile;
        try {
            // Creates the cache directory so createTempFile has somewhere to create the file.
            completedFile.getParentFile().mkdirs();
            file = completedFile.exists() ? completedFile
                    : File.createTempFile(completedFile.getName(), ".download", completedFile.getParentFile());
            // The mode follows isCompleted, which holds only when the existing target file was
            // chosen above.
            dataFile = new RandomAccessFile(file, isCompleted() ? "r" : "rw");
        } catch (IOException e) {
            throw new ProxyCacheException("Error using file " + completedFile + " as disc cache", e);
        }
    }

    @Override
    public synchronized long available() throws ProxyCacheException {
        try {
            return dataFile.length();
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading length of file " + file, e);
        }
    }

    @Override
    public synchronized int read(byte[] buffer, long offset, int length) throws ProxyCacheException {
        try {
            dataFile.seek(offset);
            return dataFile.read(buffer, 0, length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading from " + file, e);
        }
    }

    @Override
    public synchronized void append(byte[] data, int length) throws ProxyCacheException {
        try {
            // Seeking to the length first makes each write an append even if a read has moved the
            // file pointer.
            dataFile.seek(dataFile.length());
            dataFile.write(data, 0, length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error writing to " + file, e);
        }
    }

    @Override
    public synchronized void close() throws ProxyCacheException {
        try {
            dataFile.close();
        } catch (IOException e) {
            throw new ProxyCacheException("Error closing " + file, e);
        }
    }

    @Override
    public synchronized void complete() throws ProxyCacheException {
        if (isCompleted()) {
            return;
        }
        // Closing first releases the handle before the rename; after complete() this instance can
        // no longer read or append.
        close();
        if (!file.renameTo(completedFile)) {
            throw new ProxyCacheException("Error renaming " + file + " to " + completedFile);
        }
        // Pointing file at the target name makes isCompleted true from now on, so a second
        // complete() returns early.
        file = completedFile;
    }

    @Override
    public synchronized boolean isCompleted() {
        return file.equals(completedFile);
    }
}
