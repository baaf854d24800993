package com.ralvonix.apiclient.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class GzipRequestInterceptor implements Interceptor {
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Bodiless requests and ones already carrying Content-Encoding pass through unchanged, so
        // a body is never compressed twice.
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }

        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), bufferedGzipBody(streamingGzipBody(originalRequest.body())))
                .build();
        return chain.proceed(compressedRequest);
    }

    private RequestBody bufferedGzipBody(final RequestBody body) throws IOException {
        // Open the target buffer
        Buffer buffer = new Buffer();
        // The gzip pass happens here, before the request proceeds, and the whole compressed
        // payload is held in memory.
        body.writeTo(buffer);
        return new GzipBufferedBody(this, body, buffer);
    }

    private RequestBody streamingGzipBody(final RequestBody body) {
        return new GzipStreamingBody(this, body);
    }
}
