/*
 * Sends asynchronous GET and POST requests through one lazily built OkHttp client, held by a
 * process-wide instance. The form and JSON helpers build a body and pass it to execute, which
 * enqueues the call and wraps the outcome. Cancellation, a non-2xx status and any exception become
 * onError; otherwise the callback parses the response and gets onResponse, and both are handed to
 * Platform.execute. The m-prefixed variants go through mExecute instead and give the caller's raw
 * OkHttp Callback the response directly.
 */
package com.nordadex.purchases.common.http2;

import com.nordadex.purchases.common.http.Platform;
import com.nordadex.purchases.common.http.interceptor.RedirectInterceptor;
import com.nordadex.purchases.common.http2.data.AWBaseResponseModel;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AWHttpHelper {

    private static AWHttpHelper instance;
    private static final String GET = "get";
    private static final String POST = "post";


    private OkHttpClient client;

    /**
     * Lazily creates the single instance on first call; later calls return the same object and
     * therefore share the same client.
     */
    public static AWHttpHelper getInstance() {
        if (instance == null) {
            instance = new AWHttpHelper();
        }
        return instance;
    }

    private AWHttpHelper() {
    }

    private OkHttpClient getClient() {
        if (client == null) {

            // Sets 10-second connect, read and write timeouts, and every request also passes
            // through RedirectInterceptor.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(new RedirectInterceptor())
                    .writeTimeout(10, TimeUnit.SECONDS);
            client = builder.build();
        }
        return client;
    }

    // 封装表单异步 post
    public <T extends AWBaseResponseModel> void postForm(String url, Headers headers, String param, AWGenericsCallback<T> callback) {
        RequestBody requestBody = FormBody.create(MediaType.parse("application/x-www-form-urlencoded"), param);
        execute(POST, requestBody, headers, url, callback);
    }

    // 封装 json 异步 post
    public <T extends AWBaseResponseModel> void postJson(String url, Headers headers, String body, AWGenericsCallback<T> callback) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);
        execute(POST, requestBody, headers, url, callback);
    }

    public <T extends AWBaseResponseModel> void getJson(String url, Headers headers, String body, AWGenericsCallback<T> callback) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);
        // A GET carries no body, so the string is appended as the query instead: url "/list" and
        // body "page=2" give "/list?page=2". The request body built above is not sent.
        url = url + "?" + body;
        execute(GET, requestBody, headers, url, callback);
    }

    public void mGetJson(String url, Headers headers, String body, Callback callback) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);
        url = url + "?" + body;
        mExecute(GET, requestBody, headers, url, callback);
    }

    public <T extends AWBaseResponseModel> void mPostJson(String url, Headers headers, String body, Callback callback) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);
        mExecute(POST, requestBody, headers, url, callback);
    }

    /**
     * Unlike execute, the response goes straight to the caller's Callback on OkHttp's thread, so
     * that callback must check the status and close the body itself.
     */
    private void mExecute(String method, RequestBody requestBody, Headers headers, String url, Callback callback) {
        Request.Builder builder;
        if (GET.equals(method)) {
            builder = new Request.Builder().url(url).headers(headers).get();
        } else {
            builder = new Request.Builder().url(url).headers(headers).post(requestBody);
        }
        final Request request = builder.build();
        final Call call = getClient().newCall(request);
        call.enqueue(callback);
    }

    // 发送请求
    private <T extends AWBaseResponseModel> void execute(String method, RequestBody requestBody, Headers headers, String url, AWGenericsCallback<T> callback) {
        Request.Builder builder;
        if (GET.equals(method)) {
            builder = new Request.Builder().url(url).headers(headers).get();
        } else {
            builder = new Request.Builder().url(url).headers(headers).post(requestBody);
        }
        final Request request = builder.build();
        final Call call = getClient().newCall(request);
        call.enqueue(new Callback() {

            public void onResponse(final Call call, final Response response) throws IOException {
                try {
                    // The trace id is stored before the cancel and status checks so that the error
                    // callbacks can report it.
                    String traceId = response.header("Trace-Id");
                    callback.traceId = traceId;
                    if (call.isCanceled()) {
                        sendError(callback, call, new IOException("Canceled!"), traceId);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        // The message carries the status code and the whole body text; a 404, for
                        // example, yields "...code is : 404,msg:<body>".
                        sendError(callback, call, new IOException("request failed , reponse's code is : " + response.code() + ",msg:" + response.body().string()), traceId);
                        return;
                    }
                    /** 将response的整个数据回调出去 */
                    T t = callback.parseNetworkResponse(response);
                    // Reports the URL of the request as sent, including any query string that
                    // getJson added.
                    sendResponse(call.request().url().url().toString(), callback, t);
                } catch (Exception e) {
                    // Parse failures and any other exception end up here and are reported with a
                    // null trace id, even if the header was present.
                    sendError(callback, call, e, null);
                } finally {
                    // Closes the body on every path, including after string() consumed it for the
                    // error message.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }

            public void onFailure(Call call, IOException e) {
                sendError(callback, call, e, null);
            }
        });
    }

    private Platform platform = Platform.get();

    /**
     * Both results are dispatched through Platform.execute rather than invoked directly on the
     * OkHttp callback thread.
     */
    private <T extends AWBaseResponseModel> void sendError(final AWGenericsCallback<T> callback, final Call call, final Exception e, final String traceId) {
        platform.execute(() -> callback.onError(call, e, traceId));
    }

    /**
     * 通过 platform 回调结果
     */
    public <T extends AWBaseResponseModel> void sendResponse(String originUrl, final AWGenericsCallback<T> callback, final T t) {
        platform.execute(() -> callback.onResponse(originUrl, t));
    }
}
