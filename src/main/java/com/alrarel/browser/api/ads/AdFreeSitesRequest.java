/*
 * Downloads a fixed JSON list of sites with its own OkHttpClient and returns the body as text.
 */
package com.alrarel.browser.api.ads;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdFreeSitesRequest {
    private static final String URL = "https://assets.example/browser/whitelisted-urls.json";
    private OkHttpClient client;

    public AdFreeSitesRequest() {
        client = new OkHttpClient();
    }

    /**
     * Blocks the calling thread on the network call. It returns the body for a 2xx status and null
     * for any other status or an I/O error, closing the response in the non-success case.
     */
    public String getAdFreeWebsitesJson() {
        String adFreeJson = null;
        Request request = buildRequest();

        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful())
                adFreeJson = response.body().string();
            else
                response.close();

        } catch (IOException e) {
        }

        return adFreeJson;
    }

    private Request buildRequest() {
        return new Request.Builder().url(URL).get().build();
    }
}
