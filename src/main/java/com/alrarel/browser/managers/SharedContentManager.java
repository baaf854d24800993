/*
 * Turns a destination URL into a server-made share link on the network thread and records the
 * outcome with CounterClient. createShareLink runs a ShareLinkCreatorRunnable there and hands the
 * string it returns to the callback. That string is the created link on success and the unchanged
 * destination URL otherwise.
 */
package com.alrarel.browser.managers;

import com.alrarel.browser.api.shared_content.CreateShareLinkRequest;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.Continuation;
import com.alrarel.browser.utilities.TypedRunnable;

public class SharedContentManager {
    public static void createShareLink(String destinationUrl, Continuation<String> onCompleteCallback) {
        ThreadManager.runOnNetworkThread(new ShareLinkCreatorRunnable(destinationUrl), onCompleteCallback);
    }

    private static class ShareLinkCreatorRunnable implements TypedRunnable<String> {

        private final String destinationUrl;

        private ShareLinkCreatorRunnable(String destinationUrl) {
            this.destinationUrl = destinationUrl;
        }

        @Override
        public String run() {
            // Starts as the destination, so a failed request still gives the caller a URL to
            // share.
            String result = destinationUrl;

            CreateShareLinkRequest.CreateShareLinkResponse response = ApiClient
                    .getInstance()
                    .doRequest(new CreateShareLinkRequest(destinationUrl))
                    .getResponse();
            if (response.isSuccessful()) {
                // Success is counted together with the share id the server returned.
                CounterClient.count(TrackingStrings.CONTENT_SHARING.value(),
                        TrackingStrings.STOCK.value(),
                        TrackingStrings.CLIENT_LINK_CREATED.value(),
                        response.getShareId());
                result = response.getUrl();
            } else {
                CounterClient.count(TrackingStrings.CONTENT_SHARING,
                        TrackingStrings.STOCK,
                        TrackingStrings.API_ERROR);
            }

            return result;
        }
    }
}
