/*
 * Swaps each eligible request body for a compressed one and sets Content-Encoding to gzip. The
 * original body is first wrapped in a GzipRequestBody, then written straight away into a buffer by
 * wrapBuffered. The outgoing body therefore has a known compressed length.
 */
package com.ralvonix.apiclient.gzip;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/*
 * Gzip-compresses request bodies that have no Content-Encoding yet.
 */
public class GzipRequestInterceptor implements Interceptor {
  @Override public Response intercept(Chain chain) throws IOException  {
    Request originalRequest = chain.request();
    // Requests with no body, or with an encoding already set, pass through unchanged, so no body
    // is compressed twice.
    if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
      return chain.proceed(originalRequest);
    }

    Request compressedRequest = originalRequest.newBuilder()
        .header("Content-Encoding", "gzip")
        .method(originalRequest.method(), wrapBuffered(wrapGzip(originalRequest.body())))
        .build();
    return chain.proceed(compressedRequest);
  }

  private RequestBody wrapBuffered(RequestBody body) throws IOException {
    Buffer byteCount = new Buffer();
    // Writing here runs the full compression during intercept, and the byteCount buffer keeps the
    // result.
    body.writeTo(byteCount);

    return new BufferedRequestBody(this, body, byteCount);
  }

  private RequestBody wrapGzip(final RequestBody body) {
    return new GzipRequestBody(this, body);
  }
}
