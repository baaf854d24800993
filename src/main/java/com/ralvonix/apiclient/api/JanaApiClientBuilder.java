package com.ralvonix.apiclient.api;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * Unset fields reach the client as null, 0 or false. context is required because the client
 * constructor calls getApplicationContext on it.
 */
public class JanaApiClientBuilder {
    private String baseUri;
    private String deviceId;
    private String appId;
    private int appVersion;
    private String countryVersion;
    /**
     * Gzip stays off unless setGzipRequests(true) is called.
     */
    private boolean gzipRequests = false;
    private String instanceId;
    private Context context;
    private OkHttpClient httpClient;

    /**
     * Each call makes a new client, with its own HandlerThread, flush scheduler and batch queue.
     */
    public JanaApiClient build() {
        return new JanaApiClient(baseUri, deviceId, appId, appVersion, countryVersion, gzipRequests,
                instanceId, httpClient, context);
    }

    /**
     *
     * @param baseUri the full host part of the API, must include protocol
     * @return this instance of JanaApiClientBuilder... chainable (of course!)
     */
    public JanaApiClientBuilder setBaseUri(String baseUri) {
        // Joined to each endpoint by plain concatenation, so the slash must sit on exactly one
        // side.
        this.baseUri = baseUri;
        return this;
    }

    /**
     * @param deviceId a unique ID that will be used to identify this device
     * @return this instance of JanaApiClientBuilder... chainable (of course!)
     */
    public JanaApiClientBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    /**
     * @param appId the app_id for this app
     * @return this instance of JanaApiClientBuilder... chainable (of course!)
     */
    public JanaApiClientBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    /**
     * @param appVersion the current version of this app
     * @return this instance of JanaApiClientBuilder... chainable (of course!)
     */
    public JanaApiClientBuilder setAppVersion(int appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    /**
     * @param countryVersion the country version sent with each request
     * @return this instance of JanaApiClientBuilder... chainable (of course!)
     */
    public JanaApiClientBuilder setCountryVersion(String countryVersion) {
        this.countryVersion = countryVersion;
        return this;
    }

    /**
     *
     * @param gzipRequests whether or not requests should be gzipped
     * @return this instance of JanaApiClientBuilder... chainable (of course!)
     */
    public JanaApiClientBuilder setGzipRequests(boolean gzipRequests) {
        this.gzipRequests = gzipRequests;
        return this;
    }

	/**
	 *
	 * @param instanceId an id for the current instance of the app
	 * @return this instance of JanaApiClientBuilder... chainable (of course!)
	 */
	public JanaApiClientBuilder setInstanceId(String instanceId) {
		this.instanceId = instanceId;
		return this;
	}

	/**
	 *
	 * @param context the app context in which the built client runs
	 * @return this instance of JanaApiClientBuilder... chainable (of course!)
	 */
    public JanaApiClientBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

	/**
	 *
	 * @param httpClient Caller-specified HTTP client to use for all API requests made by built client
	 * @return this instance of JanaApiClientBuilder... chainable (of course!)
	 */
    public JanaApiClientBuilder setSharedHttpClient(OkHttpClient httpClient) {
        // This client is not modified. The built client derives its own copy with extra
        // interceptors and retries off.
        this.httpClient = httpClient;
        return this;
    }
}
