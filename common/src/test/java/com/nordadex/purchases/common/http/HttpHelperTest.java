/*
 * Tests HttpHelper's request path against a local HttpServer under Robolectric, and tests SPConfig
 * on the test application. Before each test the server gets two endpoints, and HttpHelper gets a
 * fresh client whose wrapper rewrites every request. send builds a form POST to a path and records
 * which callback fired, what it received, and whether it ran on the main thread.
 */
package com.nordadex.purchases.common.http;

import static com.nordadex.purchases.testing.MainLooper.waitFor;
import static com.nordadex.purchases.testing.Streams.readAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.nordadex.purchases.common.SPConfig;
import com.nordadex.purchases.common.http.request.OkHttpRequest;
import com.nordadex.purchases.common.http.request.PostFormRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // answers the form it received, with the header the wrapper added
        server.createContext("/echo", exchange -> {
            // Replies with the sign header, a bar, then the raw form body, so one string shows
            // both what the wrapper added and what the form carried.
            byte[] body = (exchange.getRequestHeaders().getFirst("sign") + "|" + new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/fail", exchange -> {
            // A length of -1 sends the 500 with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // initClient comes first and the wrapper second, because the wrapper lives on the instance
        // that initClient returns.
        HttpHelper.initClient(new OkHttpClient()).setOkRequestWrapper(request -> {
            // Copies the params so the builder's map stays as built; send always adds type, so
            // getParams is not null here.
            Map<String, String> params = new HashMap<>(request.getParams());
            params.put("appId", "app-1");
            Map<String, String> headers = new HashMap<>();
            headers.put("sign", "s-1");
            // Requests are built with a path only; the wrapper prefixes base and keeps the tag and
            // id.
            return new PostFormRequest(base + request.getUrl(), request.getTag(), params, headers, null, request.getId());
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postPassesThroughWrapperAndAnswersOnMainThread() {
        Result result = send("/echo");
        assertNotNull(result.response.get());
        assertTrue(result.response.get().startsWith("s-1|"));
        assertTrue(result.response.get().contains("appId=app-1"));
        // type=1 comes from send's addParams and appId=app-1 from the wrapper; both travel in the
        // form body.
        assertTrue(result.response.get().contains("type=1"));
        assertTrue(result.onMainThread.get());
    }

    @Test
    public void failedCallReachesOnError() {
        // The 500 fails isSuccessful, so HttpHelper hands onError an IOException instead of
        // parsing.
        Result result = send("/fail");
        assertNotNull(result.error.get());
        assertTrue(result.onMainThread.get());
    }

    @Test
    public void spConfigReadsBackValues() {
        SPConfig config = new SPConfig(RuntimeEnvironment.getApplication(), "test");
        config.putValue("name", "value");
        config.putValue("flag", true);
        // A second instance over the same name reads what the first wrote through apply.
        SPConfig again = new SPConfig(RuntimeEnvironment.getApplication(), "test");
        assertEquals("value", again.getString("name", ""));
        assertTrue(again.getBoolean("flag", false));
        assertFalse(again.getBoolean("other", false));
    }

    private Result send(String path) {
        Result result = new Result();
        OkHttpRequest request = HttpHelper.post().url(path).addParams("type", "1").build();
        request.execute(new Callback<String>() {
            @Override
            public String parseNetworkResponse(Response response, int id) throws Exception {
                // Runs on OkHttp's thread while the response is still open.
                return response.body().string();
            }

            @Override
            public void onResponse(String response, int id) {
                // Set in both callbacks, so send waits for it to become non-null.
                result.onMainThread.set(Looper.myLooper() == Looper.getMainLooper());
                result.response.set(response);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                result.onMainThread.set(Looper.myLooper() == Looper.getMainLooper());
                result.error.set(e);
            }
        });
        waitFor(() -> result.onMainThread.get() != null);
        return result;
    }

    /**
     * AtomicReference cells let the anonymous callback store results that the test reads
     * afterwards.
     */
    private static class Result {
        final AtomicReference<String> response = new AtomicReference<>();
        final AtomicReference<Exception> error = new AtomicReference<>();
        final AtomicReference<Boolean> onMainThread = new AtomicReference<>();
    }
}
