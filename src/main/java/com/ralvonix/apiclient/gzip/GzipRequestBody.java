/*
 * Streams the delegate body through a gzip encoder as it is written, so the compressed bytes exist
 * only while writeTo runs.
 */
package com.ralvonix.apiclient.gzip;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

class GzipRequestBody extends RequestBody {
  final GzipRequestInterceptor interceptor;
  final RequestBody delegate;

  GzipRequestBody(final GzipRequestInterceptor interceptor, final RequestBody delegate) {
    super();
    this.interceptor = interceptor;
    this.delegate = delegate;
  }

  @Override public MediaType contentType() {
    return delegate.contentType();
  }

  @Override public long contentLength() {
    // The compressed size is not known until the whole delegate has been written through the
    // encoder.
    return -1; // Unknown
  }

  @Override public void writeTo(BufferedSink sink) throws IOException {
    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));

    delegate.writeTo(gzipSink);
    // Closing ends the gzip stream and writes its trailer, and only after that is the compressed
    // output complete.
    gzipSink.close();
  }
}
