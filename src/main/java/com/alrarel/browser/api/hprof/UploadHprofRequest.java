/*
 * Uploads a heap dump file to a relay server as a gzip-compressed POST body, reading the file in
 * small chunks so the compressed data is never built as one array in memory. execute() builds its
 * own OkHttp client and request, adds app and device headers, and attaches the streaming body from
 * body(); OkHttp calls that body's writeTo while it sends. endpoint() and parseResponse() meet the
 * signed-request base class, but execute() posts to the URL from a system property or the fixed
 * relay address instead.
 */
package com.alrarel.browser.api.hprof;

import android.os.Build;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.alrarel.browser.BuildConfig;
import com.alrarel.browser.utilities.DeviceIdHelper;
import com.alrarel.browser.utilities.InstanceIDHelper;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;
import okio.Source;

public class UploadHprofRequest extends SignedJanaApiRequest<JanaApiResponse> {
    private static final String TAG = UploadHprofRequest.class.getSimpleName();
    private static final String ALTERNATE_ENDPOINT = "https://hprof-relay.example/upload";
    private static final String HEADER_APP_VERSION = "x-alrarel-app-version";
    private static final String HEADER_INSTANCE_ID = "x-alrarel-instance-id";
    private static final String HEADER_HARDWARE_ID = "x-alrarel-hardware-id";
    private static final String HEADER_MANUFACTURER = "x-alrarel-manufacturer";
    private static final String HEADER_MODEL = "x-alrarel-model";
    private static final String HEADER_OS_VERSION = "x-alrarel-os-version";
    private static final String HEADER_MAX_HEAPSIZE = "x-alrarel-max-heapsize";
    /**
     * Maximum number of bytes read from the file on each pass of the loop in writeTo, so the file
     * moves into the gzip stream in chunks of at most this size.
     */
    private static final int BUFSIZE = 512;

    /**
     * Heap dump to send; it is opened only when OkHttp writes the body, so it must still exist
     * when execute() runs.
     */
    private final File hprofFile;

    public UploadHprofRequest(File hprofFile) {
        this.hprofFile = hprofFile;
    }

    @Override
    protected String endpoint() {
        return "v1/hprof/upload";
    }

    @Override
    public RequestBody body() {
        // Each writeTo call on the returned body opens the file again, so a repeated write reads
        // the dump from its start.
        return new StreamingGzipRequestBody(hprofFile);
    }

    /**
     * Sends the upload synchronously on the calling thread and returns true only for HTTP 200; any
     * other status, or an IOException while sending, returns false, and the exception is logged.
     */
    public boolean execute() {
        boolean success = false;
        Request request;
        Response response;
        try {
            OkHttpClient httpClient = new OkHttpClient.Builder().build();
            // The headers carry the app version code, the instance and device ids, the
            // manufacturer, the model, the SDK level and the runtime's maximum heap in bytes.
            request = new Request.Builder()
                    .url(System.getProperty("alrarel.hprof_relay.url", ALTERNATE_ENDPOINT)) // a run or test may choose the server
                    .addHeader(HEADER_APP_VERSION, String.valueOf(BuildConfig.VERSION_CODE))
                    .addHeader(HEADER_INSTANCE_ID, InstanceIDHelper.getInstanceID())
                    .addHeader(HEADER_HARDWARE_ID, DeviceIdHelper.getDeviceId())
                    .addHeader(HEADER_MANUFACTURER, Build.MANUFACTURER)
                    .addHeader(HEADER_MODEL, Build.MODEL)
                    .addHeader(HEADER_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT))
                    .addHeader(HEADER_MAX_HEAPSIZE, String.valueOf(Runtime.getRuntime().maxMemory()))
                    .post(body())
                    .build();
            response = httpClient.newCall(request).execute();
            if (response.code() == 200) {
                success = true;
            }
            // The response is closed whatever its status, which releases its connection; its body
            // is never read.
            response.close();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return success;
    }

    @Override
    protected JanaApiResponse parseResponse(Response response) {
        return new JanaApiResponse(response) {};
    }

    private static class StreamingGzipRequestBody extends RequestBody {
        private final File inputFile;

        public StreamingGzipRequestBody(File inputFile) {
            this.inputFile = inputFile;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        /**
         * Implementation of the {@link okhttp3.RequestBody#writeTo(BufferedSink)} function that
         * compresses data as it is being written to the BufferedSink, so a fully-compressed
         * data array is never created in memory.
         *
         * @param sink output stream-esque instance used to push request data to the server
         */
        @Override
        public void writeTo(BufferedSink sink) {
            // Compress data as it comes in
            Source source = null;
            GzipSink gzipSink = null;
            Buffer buffer = null;
            try {
                source = Okio.source(inputFile);
                gzipSink = new GzipSink(sink);
                buffer = new Buffer();
                long bytesRead;
                // Okio's read returns -1 at end of file, which ends the loop. Writing to the gzip
                // sink removes those bytes from the buffer, so the buffer never holds more than
                // one chunk.
                while ((bytesRead = source.read(buffer, BUFSIZE)) > 0) {
                    gzipSink.write(buffer, bytesRead);
                }
            } catch (IOException e) {
                // A read or write failure is logged and not rethrown, so writeTo returns normally
                // after the cleanup below.
                Log.e(TAG, e.getMessage(), e);
            } finally {
                if (gzipSink != null) {
                    try {
                        // Closing the gzip sink writes the gzip trailer (checksum and length) and
                        // closes the request sink it wraps; without this the server gets an
                        // incomplete gzip stream.
                        gzipSink.flush();
                        gzipSink.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                // The file source is closed in its own try block after the gzip sink, so a failure
                // while closing one still lets the other be closed.
                if (source != null) {
                    try {
                        source.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                if (buffer != null) {
                    buffer.close();
                }
            }
        }
    }
}
