/*
 * Fetches a text list of domains for the ad blocker with a blocking OkHttp call and returns it as
 * a string.
 */
package com.alrarel.browser.api.ads;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdblockWhitelistRequest {
    /**
     * Default address, used whenever the alrarel.adblock_whitelist.url system property is unset.
     */
    private static final String URL = "https://assets.example/browser/adblock-whitelist-domains.txt";
    private OkHttpClient client;

    public AdblockWhitelistRequest() {
        client = new OkHttpClient();
    }

    /**
     * Returns the body text on a 2xx status; a non-success status or an I/O error gives null, so
     * callers must treat null as not fetched.
     */
    public String execute() {
        String result = null;
        Request request = buildRequest();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful())
                result = response.body().string();
            else
                response.close();

        } catch (IOException e) {
        }

        return result;
    }

    private Request buildRequest() {
        // A run or test may choose the server with the system property alrarel.adblock_whitelist.url.
        return new Request.Builder().url(System.getProperty("alrarel.adblock_whitelist.url", URL)).get().build();
    }
}
