/*
 * Drives AWHttpHelper's postJson, postForm and getJson against a local HttpServer. It checks the
 * parsed model, the original url and the trace id passed to the callback. /echo returns an
 * envelope naming the method and the query or body it received, /moved redirects to /echo, and
 * /broken fails with 503.
 */
package com.nordadex.purchases.common.http2;

import static com.nordadex.purchases.testing.MainLooper.waitFor;
import static com.nordadex.purchases.testing.Streams.readAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.nordadex.purchases.common.http2.data.AWBaseResponseModel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class AWHttpHelperTest {

    /**
     * Fields that Gson fills from the envelope's data object.
     */
    public static class EchoModel extends AWBaseResponseModel {
        public String method;
        public String body;
    }

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // answers the method, the query or body it got, and the header it was given
        server.createContext("/echo", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            // The query is preferred, so for a GET the body field holds the query string;
            // Gson.toJson quotes and escapes it as a JSON string.
            String text = "{\"code\":\"200\",\"message\":\"ok\",\"data\":{\"method\":\"" + exchange.getRequestMethod()
                    + "\",\"body\":" + new Gson().toJson(query != null ? query : body) + "}}";
            // The X-Trace request header comes back as Trace-Id, so each callback's trace id can
            // be matched to the request that made it.
            exchange.getResponseHeaders().add("Trace-Id", exchange.getRequestHeaders().getFirst("X-Trace"));
            send(exchange, 200, text);
        });
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", "/echo");
            // Sends a 302 with a relative Location of /echo, resolved against the request's url.
            send(exchange, 302, "");
        });
        server.createContext("/broken", exchange -> {
            exchange.getResponseHeaders().add("Trace-Id", "t-err");
            // Trace-Id is set on the error answer too, so the failure path can be checked for it.
            send(exchange, 503, "down");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postJsonPostFormAndGetJsonDeliverModelWithTraceId() {
        Result json = new Result();
        AWHttpHelper.getInstance().postJson(base + "/echo", headers("t-1"), "{\"a\":1}", json);
        await(json);
        assertEquals("POST", json.model.get().method);
        assertEquals("{\"a\":1}", json.model.get().body);
        assertEquals("t-1", json.seenTraceId.get());
        // onResponse receives the url the request was made to.
        assertEquals(base + "/echo", json.url.get());

        Result form = new Result();
        AWHttpHelper.getInstance().postForm(base + "/echo", headers("t-2"), "a=1&b=2", form);
        await(form);
        assertEquals("a=1&b=2", form.model.get().body);
        assertEquals("t-2", form.seenTraceId.get());

        Result get = new Result();
        // For getJson the third argument arrives as the raw query, q=5, not as a body.
        AWHttpHelper.getInstance().getJson(base + "/echo", headers("t-3"), "q=5", get);
        await(get);
        assertEquals("GET", get.model.get().method);
        assertEquals("q=5", get.model.get().body);
    }

    @Test
    public void httpErrorReachesOnErrorWithTraceId() {
        Result result = new Result();
        AWHttpHelper.getInstance().postJson(base + "/broken", headers("x"), "{}", result);
        await(result);
        assertNull(result.model.get());
        assertNotNull(result.error.get());
        // Expects the trace id of the 503 answer, t-err, to reach onError.
        assertEquals("t-err", result.seenTraceId.get());
    }

    @Test
    public void redirectKeepsPostBody() {
        Result result = new Result();
        // /moved answers 302, and the assertions hold only if the redirect is followed with the
        // original POST method and body; OkHttp alone turns such a redirect into a GET.
        AWHttpHelper.getInstance().postJson(base + "/moved", headers("t-4"), "{\"keep\":true}", result);
        await(result);
        assertEquals("POST", result.model.get().method);
        assertEquals("{\"keep\":true}", result.model.get().body);
    }

    private static Headers headers(String trace) {
        return new Headers.Builder().add("X-Trace", trace).build();
    }

    private static void await(Result result) {
        // Success sets url last and failure sets error last, so once either is non-null the other
        // fields of that path are already set.
        waitFor(() -> result.url.get() != null || result.error.get() != null);
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // For HttpServer a length of 0 means chunked, so an empty body is sent as -1, meaning no
        // body.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static class Result extends AWGenericsCallback<EchoModel> {
        final AtomicReference<EchoModel> model = new AtomicReference<>();
        final AtomicReference<String> url = new AtomicReference<>();
        final AtomicReference<String> seenTraceId = new AtomicReference<>();
        final AtomicReference<Exception> error = new AtomicReference<>();

        @Override
        public void onSuccess(EchoModel echoModel) {
        }

        @Override
        public void onError(String code, String msg) {
        }

        @Override
        public void onError(Call call, Exception e, String traceId) {
            seenTraceId.set(traceId);
            error.set(e);
        }

        @Override
        public EchoModel parseNetworkResponse(Response response) throws Exception {
            // Reads the envelope, maps its data object onto EchoModel and copies the code across;
            // the message is not copied.
            com.google.gson.JsonObject object = new Gson().fromJson(response.body().string(), com.google.gson.JsonObject.class);
            EchoModel echo = new Gson().fromJson(object.get(AWBaseResponseModel.SERVER_RESULT_DATA), EchoModel.class);
            echo.setCode(object.get(AWBaseResponseModel.SERVER_RESULT_CODE).getAsString());
            return echo;
        }

        @Override
        public void onResponse(String originalUrl, EchoModel response) {
            // traceId is not declared in this class, so it is the field inherited from
            // AWGenericsCallback; the test expects it to hold the X-Trace value that the server
            // echoed back.
            seenTraceId.set(traceId);
            model.set(response);
            url.set(originalUrl);
        }
    }
}
