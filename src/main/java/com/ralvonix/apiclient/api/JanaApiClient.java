package com.ralvonix.apiclient.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.ralvonix.apiclient.api.batchable.CountRequest;
import com.ralvonix.apiclient.api.batchable.ExperimentRequest;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.apiclient.api.requests.DeviceInfoRequest;
import com.ralvonix.apiclient.api.requests.NetworkInfoRequest;
import com.ralvonix.apiclient.interceptors.AppHeaderInterceptor;
import com.ralvonix.apiclient.gzip.GzipRequestInterceptor;
import com.ralvonix.apiclient.models.Batchable;
import com.ralvonix.apiclient.models.BatchQueue;
import com.ralvonix.apiclient.models.DeviceInfo;
import com.ralvonix.apiclient.models.DeviceProperty;
import com.ralvonix.apiclient.models.TelephonyInfo;
import com.ralvonix.apiclient.util.NetworkChecker;
import com.ralvonix.apiclient.util.NetworkResolver;
import com.ralvonix.apiclient.util.StringUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * The main entry point for API requests
 */
public class JanaApiClient {
    private static final String TAG = JanaApiClient.class.getSimpleName();

    private BatchQueue batchQueue = new BatchQueue();
    /**
     * A single thread runs the periodic flush scheduled in the constructor.
     */
    private ScheduledThreadPoolExecutor scheduler = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);

    // properties
    private String baseUri;
    private String deviceId;
    private String appId;
    private int appVersion;
    private String countryVersion;
    private String instanceId;
    private OkHttpClient httpClient;
    /**
     * Bound to a dedicated HandlerThread, so queued batchables and async flushes run one at a
     * time.
     */
    private Handler handler;

    /**
     * Keyed by errorType.hashCode(), so lookups match the exact error class. An error of a
     * subclass does not reach its parent's handler.
     */
    private SparseArray<ExceptionHandler> exceptionHandlers = new SparseArray<>();

    /**
     *
     * @param baseUri                   the full host part of the API, must include protocol
     * @param deviceId                  a unique ID that will be used to identify this device
     * @param appId                     the app_id for this app
     * @param appVersion                the current version of this app
     * @param countryVersion            the country version sent with each request
     * @param gzipRequests              whether or not requests should be gzipped
     * @param instanceId                a per-instance id sent with each request
     * @param httpClient                caller-specified HTTP client used for all calls made with this {@link JanaApiClient},
     *                                  or null to construct one internally
     * @param context                   the app context in which we're running
     */
    protected JanaApiClient(String baseUri, String deviceId, String appId, int appVersion,
                            String countryVersion, boolean gzipRequests,
                            String instanceId, OkHttpClient httpClient, Context context) {
        this.baseUri = baseUri;
        this.deviceId = deviceId;
        this.appId = appId;
        this.appVersion = appVersion;
        this.countryVersion = countryVersion;
        this.instanceId = instanceId;
        // A caller's client is copied through newBuilder, so the interceptors and settings below
        // leave the caller's instance unchanged.
        OkHttpClient.Builder okBuilder = (httpClient == null ? new OkHttpClient.Builder() : httpClient.newBuilder());
        // A failed connection is not retried automatically, so each call is sent at most once by
        // OkHttp.
        okBuilder.retryOnConnectionFailure(false);
        // Interceptors run in the order added: gzip first, then the app headers.
        if (gzipRequests) {
            okBuilder.addInterceptor(new GzipRequestInterceptor());
        }
        okBuilder.addInterceptor(new AppHeaderInterceptor(appId, appVersion));
        this.httpClient = okBuilder.build();

        // The thread must be started before its looper exists for the Handler.
        HandlerThread t = new HandlerThread("JanaApiClient");
        t.start();
        handler = new Handler(t.getLooper());

        // context must be non-null. The application context is used because the flush repeats
        // every 15 seconds for the client's lifetime.
        scheduleFlush(context.getApplicationContext());
    }

    /**
     * Builds a client with its own OkHttpClient; each call makes a new client, so a caller that
     * wants one shared instance keeps it (as the browser's ApiClient does).
     */
    public static JanaApiClient getInstance(String baseUri, String deviceId, String appId,
                                            int appVersion, String countryVersion,
                                            boolean gzipRequests, String instanceId,
                                            Context context) {
        return new JanaApiClient(baseUri, deviceId, appId, appVersion, countryVersion, gzipRequests,
                instanceId, null, context);
    }

    /**
     * @return the Android device Id sent with each request
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     *
     * @return the app instance id sent with each request
     */
    public String getInstanceID() {
        return instanceId;
    }

    /**
     * @return the raw app id sent with each request
     */
    public String getAppId() {
        return appId;
    }

    /**
     * @return the baseUri used for all API requests made by this client
     */
    public String getBaseUri() {
        return baseUri;
    }

    /**
     * @return the raw number reflecting the app version sent with each request
     */
    public int getAppVersion() {
        return appVersion;
    }

    /**
     * @return the country version sent with each request
     */
    public String getCountryVersion() {
        return countryVersion;
    }

    /**
     * Sets an {@code ExceptionHandler} for the given {@code JanaApiError} class type.
     * This handler will be invoked after any request that yields an error of exactly
     * that class in its Response error field.
     * <br><br>
     * Note: you can only set one {@code ExceptionHandler} per exception per API Client. A
     * {@link java.lang.RuntimeException} will be thrown when a different {@code ExceptionHandler} is
     * already registered for a particular exception.
     *
     * @param errorType type of {@code JanaApiError} class for which this handler will be invoked
     * @param handler   the {@code ExceptionHandler}
     */
    public <E extends JanaApiError> void setExceptionHandler(Class<E> errorType, ExceptionHandler<E> handler) {
        // Registering an equal handler again is allowed. A different one for the same class throws
        // until clearExceptionhandler is called.
        ExceptionHandler prevHandler = exceptionHandlers.get(errorType.hashCode());
        if(prevHandler != null && !prevHandler.equals(handler)) {
            throw new RuntimeException(
                    "Refusing to register handler over existing handler. See JavaDoc for details.");
        }
        exceptionHandlers.put(errorType.hashCode(), handler);
    }

    /**
     * Clears the {@code ExceptionHandler} for the given {@code JanaApiError} class type.
     *
     * @param errorType type of {@code JanaApiError} class whose handler will be removed
     */
    public <E extends JanaApiError> void clearExceptionhandler(Class<E> errorType) {
        exceptionHandlers.remove(errorType.hashCode());
    }

    /**
     * A null response or a null error is ignored. The handler runs on whichever thread finished
     * the request.
     */
    void handleResponseError(JanaApiResponse response) {
        if (response != null) {
            JanaApiError error = response.getError();
            if (error != null) {
                ExceptionHandler handler = exceptionHandlers.get(error.getClass().hashCode());
                if (handler != null) {
                    handler.onException(error);
                }
            }
        }
    }

    void dispatchError(JanaApiResponse response) {
        handleResponseError(response);
    }

    public void setHttpClient(OkHttpClient client) {
        this.httpClient = client;
    }

    /**
     * Blocks the calling thread until the response is parsed. On IOException no error handler
     * runs.
     */
    public <T extends JanaApiRequest> T doRequest(T request) {
        try {
            Response rawResponse = httpClient.newCall(request.build(this)).execute();
            request.parse(rawResponse);
            handleResponseError(request.getResponse());
        } catch (IOException e) {
            // parseResponse gets null on I/O failure, so the subclass decides what getResponse
            // returns then.
            request.parse(null);
            Log.e(TAG, e.getMessage(), e);
        }

        return request;
    }

    /**
     *
     * @param request   the request to be executed
     * @param <T>       the type of {@link JanaApiRequest}
     * @return          the {@link JanaApiRequest} object...
     *
     * <b>Warning:</b> Do <i>not</i> attempt to access the response object directly!
     *                 It will not exist until the {@code request} has actually been
     *                 sent out over the wire.
     */
    public <T extends JanaApiRequest> T doAsyncRequest(T request) {
        // Returns at once. getResponse stays null until parse runs on the callback.
        httpClient.newCall(request.build(this)).enqueue(new AsyncCallback(this, request));
        return request;
    }

    public <T extends JanaApiRequest> void doRequest(T request,
                                                     final JanaApiResponse.Callback callback) {
        httpClient.newCall(request.build(this)).enqueue(new ResponseCallback(this, request, callback));
    }

    public <T extends JanaApiRequest> void doRequest(T request,
                                                     final JanaApiResponse.Callback callback,
                                                     final JanaApiResponse.FailureCallback errorCallback) {
        httpClient.newCall(request.build(this)).enqueue(
                new FailureAwareCallback(this, errorCallback, request, callback));
    }

    // batchables

    public void count(Context context, String... strings) {
        // Queued rather than sent: the count goes out with the next batch flush.
        postBatchable(context, new CountRequest(strings));
    }

    public void countPreReg(Context context, String country, String... strings) {
        CountRequest request = new CountRequest(strings);
        request.addCountry(country);
        postBatchable(context, request);
    }

    public void trackExperimentVariant(Context context,
                                       String experimentName, Integer variant) {
        postBatchable(context, new ExperimentRequest(experimentName, variant));
    }

    private String[] getDeviceInfoParams(DeviceInfo info) {
        return new String[]{"device_info", info.getVersionRelease(),
                String.valueOf(getAppVersion()), info.getDevice(),
                info.getManufacturer(), info.getOperatorName()};
    }

    /**
     * Returns newHash only when it differs from hash and tracking succeeds, otherwise null. Strict
     * mode uses DeviceInfo's own hash. Otherwise the hash is taken from a joined string like
     * "device_info_<release>_<appVersion>_<device>_<maker>_<operator>".
     */
    public Integer trackDeviceInfoIfChanged(Context context, int hash, boolean strict) {
        DeviceInfo info = new DeviceInfo(context);
        int newHash;
	    if (strict) {
		    newHash = info.deviceTrackingHashCode();
        } else {
            newHash = TextUtils.join("_", getDeviceInfoParams(info)).hashCode();
        }

	    // When strict is false, trackDeviceInfo always returns false, so this yields null.
	    return hash != newHash && trackDeviceInfo(context, info, strict) ?
                newHash :
                null;
    }

	/**
	 * Always returns newHash, even though the request is sent only when the hash changed and its
	 * result is not checked.
	 */
	public int trackNetworkInfoIfChanged(Context context, int hash) {
		TelephonyInfo info = new TelephonyInfo(context);
		int newHash = info.computeHash();

		if (hash != newHash) {
			doAsyncRequest(new NetworkInfoRequest(info));
		}

		return newHash;
	}

    /**
     * In strict mode this returns true only on a successful response. Otherwise the info is
     * counted as a batchable and false is returned. Exceptions are counted as "device_info_error"
     * plus the exception's simple class name.
     */
    public boolean trackDeviceInfo(Context context, DeviceInfo info, boolean strict) {
        try {
			if (strict) {
				DeviceInfoRequest infoRequest = new DeviceInfoRequest(info);
				doRequest(infoRequest);
				DeviceInfoRequest.DeviceInfoResponse resp = (DeviceInfoRequest.DeviceInfoResponse) infoRequest.getResponse();
				if (resp.isSuccessful()) {
					return true;
				}
			}

            count(context, getDeviceInfoParams(info));
        } catch (Exception e) {
            count(context, "device_info_error", e.getClass().getSimpleName());
        }

        return false;
    }

    public void trackInstallSource(Context context, String source, String country) {
        try {
            countPreReg(context, country, "install_source", source,
                    country, String.valueOf(getAppVersion()), Build.FINGERPRINT);
        } catch (Exception e) {
            count(context, "install_source_error", e.getClass().getSimpleName());
        }
    }

    public void trackEmulator(Context context) {
        try {
            DeviceProperty netProperty = NetworkResolver.resolve();
            if (!DeviceProperty.NONE.equals(netProperty)) {
                String propertyValue = netProperty.getValue();
                // A value that StringUtil.isEmpty accepts is replaced with "" before counting.
                if (StringUtil.isEmpty(propertyValue)) {
                    propertyValue = "";
                }

                count(context, "emulator_detection",
                        netProperty.getPropertyName(),
                        propertyValue,
                        String.valueOf(getAppVersion()));
            }
        } catch (Exception e) {
            count(context, "emulator_detection_error", e.getClass().getSimpleName());
        }
    }

	/**
	 * Sets the country version sent with requests from this point forward.
	 * @param countryVersion The country which should be used from this point forward
	 */
	public void setCountryVersion(String countryVersion) {
	    this.countryVersion = countryVersion;
    }

    /**
     * Queueing happens on the handler thread, never on the caller's.
     */
    private void postBatchable(Context context, Batchable batchable) {
        handler.post(new CacheRunnable(this, context, batchable));
    }

    /**
     * More than 100 queued items triggers an immediate flush on this thread, in addition to the
     * 15-second schedule.
     */
    final void addBatchable(Context context,
                            Batchable request) {
        batchQueue.add(request);
        if(batchQueue.size() > 100) {
            flushBatch(context);
        }
    }

    final void queueBatchable(Context context, Batchable request) {
        addBatchable(context, request);
    }

    public void flushBatchablesAsync(Context context) {
        handler.post(new RefreshRunnable(this, context));
    }

	void flushBatch(Context context) {
		// When offline nothing is sent and the queue is trimmed, so it does not grow without
		// bound.
		if (!NetworkChecker.isNetworkConnected(context)) {
			reportDroppedRequests();
		} else {
			// At most 150 items leave the queue per flush, and the rest wait. A failed call is
			// only logged, so items taken here are not sent again.
			List<Batchable> requests = batchQueue.take(150);
			if (!requests.isEmpty()) {
				BatchRequest request = new BatchRequest();
				request.addBatchables(requests);
				try {
					Log.d(TAG, "Starting batch request with " + requests.size()
							+ " items");
					// Closing the actual connection
          Response r = httpClient.newCall(request.build(this)).execute();
					r.body().close();
				} catch (IOException e) {
					Log.d(TAG, "Caught IO Exception when making batch reqeust!");
				}
			}
		}
	}

	private void scheduleFlush(final Context context) {
		Runnable command = new SyncRunnable(this, context);
		// Runs first immediately, then 15 seconds after each run finishes, so a slow flush delays
		// the next one instead of overlapping it.
		scheduler.scheduleWithFixedDelay(command, 0, 15, TimeUnit.SECONDS);
	}

	private void reportDroppedRequests() {
		// The drop is recorded as a count itself, so it is reported once a later flush is online.
		int dropped = batchQueue.clearIfOver(400);
		if (dropped > 0) {
			batchQueue.add(new CountRequest("api_client", "queue_dropped",
					String.valueOf(dropped)));
		}
	}

}
