/*
 * Sends asynchronous form, JSON and query-string requests through one lazily built OkHttp client
 * and hands each result to an AWGenericsCallback. The three public methods only build the body or
 * URL and then share execute, which enqueues the call. On the OkHttp worker thread the response is
 * checked for cancellation and HTTP status, parsed by the callback and dispatched, and every
 * failure path ends in the callback's onError(Call, Exception).
 */
package com.nordadex.purchases.common.http2;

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


    private static final String GET = "get";
    private static final String POST = "post";
    private static AWHttpHelper instance;
    private OkHttpClient client;

    public static AWHttpHelper getInstance() {
        if (instance == null) {
            instance = new AWHttpHelper();
        }
        return instance;
    }

    private AWHttpHelper() {

    }

    /**
     * Built on first use and reused for every later request, with 10-second connect, read and
     * write timeouts and the RedirectInterceptor added as an application interceptor.
     */
    private OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(new RedirectInterceptor())
                    .writeTimeout(10, TimeUnit.SECONDS);
            client = builder.build();
        }
        return client;
    }


    /**
     * POST请求调用此方法呼叫设备端接口
     *
     * @param url      服务器地址
     * @param headers  请求想要的请求头信息
     * @param params   请求参数
     * @param callback 请求回调
     */
    public <T extends AWBaseResponseModel> void postForm(String url, Headers headers, String params, AWGenericsCallback<T> callback) {
        // params is sent as the raw body, so it must already be URL-encoded, e.g. name=a&page=2.
        RequestBody requestBody = FormBody.create(MediaType
                        .parse("application/x-www-form-urlencoded"),
                params);
        execute(POST, requestBody, headers, url, callback);
    }

    /**
     * POST请求调用此方法呼叫设备端接口
     *  @param url      服务器地址
     * @param headers  请求想要的请求头信息
     * @param params   请求参数
     * @param callback 请求回调
     */
    public <T extends AWBaseResponseModel> void postJson(String url, Headers headers, String params, AWGenericsCallback<T> callback) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                params);
        execute(POST, requestBody, headers, url, callback);
    }

    /**
     * GET请求调用此方法呼叫设备端接口
     *  @param url      服务器地址
     * @param headers  请求想要的请求头信息
     * @param params   请求参数
     * @param callback 请求回调
     */
    public <T extends AWBaseResponseModel> void getJson(String url, Headers headers, String params, AWGenericsCallback<T> callback) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                params);
        // The body built above is not sent, since execute issues GET without a body; params
        // travels in the query string instead, e.g. url /list and params page=1 give /list?page=1.
        url = url + "?" + params;
        execute(GET, requestBody, headers, url, callback);
    }

    private <T extends AWBaseResponseModel> void execute(String typeMethod, RequestBody requestBody, Headers headers,
                                                         String url, final AWGenericsCallback<T> callback) {
        Request.Builder request;
        if (GET.equals(typeMethod)) {
            request = new Request.Builder().url(url).headers(headers).get();
        } else {
            request = new Request.Builder().url(url).headers(headers).post(requestBody);
        }
        // enqueue returns at once; the callback methods below run later on an OkHttp dispatcher
        // thread, not on the caller's thread.
        Call call = getClient().newCall(request.build());
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A call cancelled after the response arrived is reported as an error rather
                    // than parsed.
                    if (call.isCanceled()) {//检查取消请求
                        callback.onError(call, new IOException("Canceled!"));
                        return;
                    }
                    if (!response.isSuccessful()) {//判断response是否成功返回
                        callback.onError(call,
                                new IOException("request failed , reponse's code is : " + response.code()));
                        return;
                    }

                    // Parsing and dispatch share the try block, so an exception thrown by the
                    // parser or by the subclass's onSuccess or onError is also reported through
                    // onError(Call, Exception).
                    T successBean = callback.parseNetworkResponse(response);
                    //返回接口数据
                    callback.onResponse(successBean);
                } catch (Exception e) {
                    callback.onError(call,e);
                    return;
                } finally {
                    // Runs on every path, including the early returns and the catch, so the
                    // response body is released once handling ends.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection failures, timeouts and cancellation that happen before any
                // response was received.
                callback.onError(call, e);
            }
        });
    }
}
