package com.ralvonix.apiclient.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app id and app version of the client as headers to every request it sends.
 */
public class AppHeaderInterceptor implements Interceptor {
    public static final String HEADER_APP_ID = "X-App-Id";
    public static final String HEADER_APP_VERSION = "X-App-Version";

    private final String appId;
    private final int appVersion;

    public AppHeaderInterceptor(String appId, int appVersion) {
        this.appId = appId;
        this.appVersion = appVersion;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // A null app id (builder field left unset) is not sent.
        if (appId != null) {
            builder.header(HEADER_APP_ID, appId);
        }
        builder.header(HEADER_APP_VERSION, String.valueOf(appVersion));
        return chain.proceed(builder.build());
    }
}
