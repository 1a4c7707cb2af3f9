package com.nordadex.purchases.common.http.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Follows a redirect with the request's own method and body. OkHttp itself turns a redirected
 * POST into a GET (301, 302, 303) or stops at it (307, 308).
 */
public class RedirectInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        HttpUrl target = null;
        if (response.isRedirect()) {
            String location = response.header("Location");
            target = location == null ? null : response.request().url().resolve(location);
        } else if (response.priorResponse() != null && !request.method().equals(response.request().method())) {
            target = response.request().url();
        }
        if (target == null) {
            return response;
        }
        // The discarded response is closed before proceeding again, so its connection is released.
        response.close();
        return chain.proceed(request.newBuilder().url(target).build());
    }
}
