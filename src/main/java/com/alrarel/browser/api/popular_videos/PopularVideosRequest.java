/*
 * Fetches popular videos from a signed endpoint that takes no arguments. The response pulls the
 * "videos" list out of the reply data, converts it into a JSONArray, and offers it as an Optional
 * so callers must handle its absence.
 */
package com.alrarel.browser.api.popular_videos;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.apiclient.util.JSONUtils;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class PopularVideosRequest extends SignedJanaApiRequest<PopularVideosRequest.PopularVideosResponse> {

    public static final String VIDEOS = "videos";

    public PopularVideosRequest() {
    }

    @Override
    protected String endpoint() {
        return "v1/get_popular_videos";
    }

    @Override
    public PopularVideosResponse parseResponse(Response response) {
        return new PopularVideosResponse(response);
    }

    public static class PopularVideosResponse extends JanaApiResponse {
        private JSONArray videos;

        public PopularVideosResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // Parsing runs only after the base class has judged the reply successful. A failed
            // reply leaves videos null, so getVideos is empty.
            if (isSuccessful()) {
                // A reply that succeeded but has no "videos" list is downgraded to a failure
                // instead of being treated as an empty list.
                ArrayList videoInfo = (ArrayList) getResponseDataItem(List.class, VIDEOS);
                if (videoInfo == null) {
                    setSuccessful(false);
                } else {
                    try {
                        // If conversion throws, the exception goes to ThrowableExtension.printStackTrace and videos stays null.
                        // The response still reports success, but getVideos is empty.
                        videos = JSONUtils.jsonFromCollection(videoInfo);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

        }

        /**
         * The Optional is empty whenever the reply failed, lacked the list, or the list could not
         * be converted.
         */
        public Optional<JSONArray> getVideos() {
            return Optional.ofNullable(videos);
        }
    }

}
