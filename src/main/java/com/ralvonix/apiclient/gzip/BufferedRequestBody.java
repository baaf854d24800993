/*
 * Wraps bytes that have already been written out, so OkHttp gets an exact length instead of a
 * streamed body. The interceptor fills the buffer before building this, and only replays those
 * bytes.
 */
package com.ralvonix.apiclient.gzip;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;

class BufferedRequestBody extends RequestBody {
  final GzipRequestInterceptor interceptor;
  final RequestBody delegate;
  final Buffer buffer;

  BufferedRequestBody(final GzipRequestInterceptor interceptor, final RequestBody delegate, final Buffer buffer) {
    super();
    this.interceptor = interceptor;
    this.delegate = delegate;
    this.buffer = buffer;
  }

  @Override public MediaType contentType() {
    return delegate.contentType();
  }

  @Override public long contentLength() {
    // This is the size of the filled buffer, so the request can carry a fixed Content-Length.
    return buffer.size();
  }

  @Override public void writeTo(BufferedSink sink) throws IOException {
    // snapshot copies the contents without draining the buffer, so writeTo can be called again and
    // still sends the same bytes.
    sink.write(buffer.snapshot());
  }
}
