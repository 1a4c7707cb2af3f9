/*
 * Each accepted connection is handed from a daemon accept thread to a cached thread pool, so
 * requests are served in parallel. A url maps to one cache file under cacheRoot, named by the
 * generator, and both getProxyUrl and processSocket derive that same file from the url. A request
 * either replays a completed cache file or fetches the source from byte zero, writing each chunk
 * both to a FileCache and to the client. The cache is renamed into place once the byte count
 * matches the source length, or when that length is unknown.
 */
package com.nordadex.purchases.ui.videoCache;

import android.net.Uri;

import com.nordadex.purchases.ui.utils.AWUILog;
import com.nordadex.purchases.ui.videoCache.file.DiskUsage;
import com.nordadex.purchases.ui.videoCache.file.FileCache;
import com.nordadex.purchases.ui.videoCache.file.FileNameGenerator;
import com.nordadex.purchases.ui.videoCache.file.Md5FileNameGenerator;
import com.nordadex.purchases.ui.videoCache.file.UnlimitedDiskUsage;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A proxy on 127.0.0.1 that streams a url to the player while writing it to a cache file; once
 * the file is complete, getProxyUrl answers the file itself.
 */
public class HttpProxyCacheServer {

    private static final String TAG = HttpProxyCacheServer.class.getSimpleName();
    private static final String PROXY_HOST = "127.0.0.1";

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
    private final DiskUsage diskUsage = new UnlimitedDiskUsage();
    private final ExecutorService socketProcessor = Executors.newCachedThreadPool();
    private final ServerSocket serverSocket;

    public HttpProxyCacheServer(File cacheRoot) {
        this.cacheRoot = cacheRoot;
        try {
            // Port 0 lets the system pick a free port, read back later with getLocalPort; the
            // backlog is 8 pending connections and the socket is bound to loopback only.
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(PROXY_HOST));
        } catch (IOException e) {
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        // Marked as a daemon so the accept loop does not keep the process alive on its own.
        Thread waitThread = new Thread(this::waitForRequest, TAG);
        waitThread.setDaemon(true);
        waitThread.start();
    }

    public String getProxyUrl(String url) {
        File file = getCacheFile(url);
        // FileCache writes partial downloads to a separate temp file, so this name exists only
        // after complete() has renamed a finished download.
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        try {
            return "http://" + PROXY_HOST + ":" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private File getCacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    private void waitForRequest() {
        // Accept failures are logged and the loop goes on; it ends only once the server socket is
        // closed.
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                socketProcessor.submit(() -> processSocket(socket));
            } catch (IOException e) {
                AWUILog.e(TAG, "Error during waiting connection: " + e.getMessage());
            }
        }
    }

    private void processSocket(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Only the request line is read, e.g. "GET /http%3A%2F%2Fh%2Fa.mp4 HTTP/1.1": token 1
            // is the path, substring(1) drops the slash and decode restores the url. A missing
            // line throws and is caught below as a RuntimeException.
            String url = URLDecoder.decode(reader.readLine().split(" ")[1].substring(1), "UTF-8");
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            File file = getCacheFile(url);
            // For an unfinished url this opens a fresh temp file, so each request downloads into
            // its own file.
            FileCache cache = new FileCache(file);
            byte[] buffer = new byte[8192];
            if (cache.isCompleted()) {
                diskUsage.touch(file);
                // No mime is known for a cached file, so the replay carries no Content-Type.
                writeHeaders(out, cache.available(), null);
                long offset = 0;
                // Reads from increasing offsets until RandomAccessFile.read returns -1 at end of
                // file.
                for (int n; (n = cache.read(buffer, offset, buffer.length)) > 0; offset += n) {
                    out.write(buffer, 0, n);
                }
            } else {
                HttpUrlSource source = new HttpUrlSource(url);
                // The source is always fetched whole from offset 0, whatever the client asked for.
                source.open(0);
                // A length of -1 means the server gave none, and writeHeaders then omits
                // Content-Length.
                writeHeaders(out, source.length(), source.getMime());
                for (int n; (n = source.read(buffer)) != -1; ) {
                    cache.append(buffer, n);
                    out.write(buffer, 0, n);
                }
                source.close();
                // With an unknown length, reaching end of stream counts as done; with a known one,
                // 5000 cached bytes against a length of 5000 completes, while 4096 leaves the temp
                // file unrenamed.
                if (source.length() < 0 || cache.available() == source.length()) {
                    cache.complete();
                }
            }
            cache.close();
            out.flush();
        } catch (ProxyCacheException | IOException | RuntimeException e) {
            AWUILog.e(TAG, "Error processing request: " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void writeHeaders(OutputStream out, long length, String mime) throws IOException {
        // Connection: close matches the single response per socket, which is closed after the
        // body.
        StringBuilder headers = new StringBuilder("HTTP/1.1 200 OK\r\nConnection: close\r\n");
        if (length >= 0) {
            headers.append("Content-Length: ").append(length).append("\r\n");
        }
        if (mime != null) {
            headers.append("Content-Type: ").append(mime).append("\r\n");
        }
        out.write(headers.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
    }
}
