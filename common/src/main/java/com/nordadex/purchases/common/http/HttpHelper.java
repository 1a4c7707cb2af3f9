/*
 * Holds one process-wide client with an optional request wrapper and sends requests
 * asynchronously. The wrapper may swap a request, generateRequest turns it into an OkHttp request,
 * and the request is enqueued. Parsing runs on OkHttp's thread, and the outcome reaches onResponse
 * or onError through Platform on the main thread.
 */
package com.nordadex.purchases.common.http;

import com.nordadex.purchases.common.http.builder.OkHttpRequestBuilder;
import com.nordadex.purchases.common.http.request.OkHttpRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Sends the requests built by its builders with the installed OkHttpClient, after passing them
 * through the installed OkRequestWrapper; results reach the Callback through Platform.
 */
public class HttpHelper {

    /**
     * Volatile so an instance replaced by initClient is seen by other threads.
     */
    private static volatile HttpHelper mInstance;

    private final OkHttpClient mOkHttpClient;
    private OkRequestWrapper mOkRequestWrapper;

    private HttpHelper(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient == null ? new OkHttpClient() : okHttpClient;
    }

    /**
     * Each call builds a new instance, so a wrapper set on the previous instance no longer
     * applies.
     */
    public static HttpHelper initClient(OkHttpClient okHttpClient) {
        synchronized (HttpHelper.class) {
            mInstance = new HttpHelper(okHttpClient);
        }
        return mInstance;
    }

    public static HttpHelper getInstance() {
        if (mInstance == null) {
            initClient(null);
        }
        return mInstance;
    }

    /**
     * Static and independent of the singleton; the client is looked up only when the built request
     * is executed.
     */
    public static OkHttpRequestBuilder post() {
        return new OkHttpRequestBuilder();
    }

    public void setOkRequestWrapper(OkRequestWrapper okRequestWrapper) {
        mOkRequestWrapper = okRequestWrapper;
    }

    public <T> void execute(OkHttpRequest request, final Callback<T> callback) {
        if (mOkRequestWrapper != null) {
            request = mOkRequestWrapper.wrap(request);
        }
        // Read after wrapping, so the callbacks get the wrapped request's id.
        final int id = request.getId();
        mOkHttpClient.newCall(request.generateRequest()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Only 2xx codes count as success; a 500, for example, becomes an IOException
                    // carrying that code.
                    if (!response.isSuccessful()) {
                        sendError(call, new IOException("request failed , reponse's code is : " + response.code()), callback, id);
                        return;
                    }
                    // The body must be consumed here, since the finally block closes the response
                    // once this method ends.
                    T result = callback.parseNetworkResponse(response, id);
                    Platform.get().execute(() -> callback.onResponse(result, id));
                } catch (Exception e) {
                    sendError(call, e, callback, id);
                } finally {
                    response.close();
                }
            }
        });
    }

    private <T> void sendError(Call call, Exception e, Callback<T> callback, int id) {
        Platform.get().execute(() -> callback.onError(call, e, id));
    }
}
