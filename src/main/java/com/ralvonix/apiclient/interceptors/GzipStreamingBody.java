package com.ralvonix.apiclient.interceptors;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

class GzipStreamingBody extends RequestBody {
    final GzipRequestInterceptor interceptor;
    final RequestBody body;

    GzipStreamingBody(GzipRequestInterceptor interceptor, RequestBody body) {
        this.interceptor = interceptor;
        this.body = body;
    }

    public MediaType contentType() {
        return body.contentType();
    }
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Compresses while the wrapped body writes. close must run so the gzip trailer reaches
        // sink.
        BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
        body.writeTo(gzipSink);
        gzipSink.close();
    }

    @Override
    public long contentLength() {
        // -1 means unknown length, since the compressed size exists only after writing.
        return -1;
    }
}
