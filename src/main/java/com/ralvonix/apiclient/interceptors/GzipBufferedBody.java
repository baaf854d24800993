package com.ralvonix.apiclient.interceptors;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;

/**
 * Sends gzip bytes produced into buffer before the request went out.
 */
class GzipBufferedBody extends RequestBody {
    final GzipRequestInterceptor interceptor;
    final RequestBody body;
    final Buffer buffer;

    GzipBufferedBody(GzipRequestInterceptor interceptor, RequestBody body, Buffer buffer) {
        this.interceptor = interceptor;
        this.body = body;
        this.buffer = buffer;
    }

    /**
     * The uncompressed content type is kept; only the Content-Encoding header marks the gzip.
     */
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return buffer.size();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(buffer.snapshot());
    }
}
