/*
 * Adds a stored token as the Authorization header on outgoing OkHttp requests.
 */
package com.evbevio.qqhapp.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenRequestInterceptor implements Interceptor {

    private static final String TAG = "TokenRequestInterceptor";
    /**
     * Null until setToken is called; while it is null, requests pass through unchanged.
     */
    private String token;

    public TokenRequestInterceptor() {
        super();
    }

    /**
     * Applies to requests intercepted after this call; the value is sent verbatim, so any scheme
     * prefix must already be part of it.
     */
    public void setToken(String token){
        this.token = token;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Only add the token when the request doesn't already carry one
        if (token != null && request.header("Authorization") == null) {
            return chain.proceed(request.newBuilder().addHeader("Authorization", token).build());
        }
        return chain.proceed(request);
    }
}
