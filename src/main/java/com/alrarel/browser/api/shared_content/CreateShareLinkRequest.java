/*
 * Asks the server to make a share link for a destination URL and reads back the link and its id.
 * The request sends the URL under the caller's session token, and `parseResponse` wraps the reply
 * in `CreateShareLinkResponse`. That response's `parseExtra` reads the link and id only when the
 * reply succeeded, so both getters return null for a failed reply.
 */
package com.alrarel.browser.api.shared_content;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.api.AuthenticatedApiRequest;
import com.alrarel.browser.helpers.AuthHelper;

import okhttp3.Response;

public class CreateShareLinkRequest extends AuthenticatedApiRequest<CreateShareLinkRequest.CreateShareLinkResponse> {
    private static final String ENDPOINT = "v1/create_share_link";

    /**
     * Constants prefixed UP name fields sent to the server; constants prefixed DOWN name fields
     * read from its reply.
     */
    private static final String UP_DESTINATION_URL = "url";
    private static final String DOWN_SHARE_ID = "shared_content_id";
    private static final String DOWN_SHARE_URL = "shared_content_url";

    @Override
    protected String endpoint() {
        return ENDPOINT;
    }

    public CreateShareLinkRequest(String url) {
        super(AuthHelper.getSessionToken());
        addArg(UP_DESTINATION_URL, url);
    }

    @Override
    protected CreateShareLinkResponse parseResponse(Response response) {
        return new CreateShareLinkResponse(response);
    }

    public static class CreateShareLinkResponse extends JanaApiResponse {
        private String share_url;
        private String share_id;

        public CreateShareLinkResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // On failure both fields are left unassigned and stay null, so callers should check
            // success before using the getters.
            if (isSuccessful()) {
                share_url = getResponseDataItem(String.class, DOWN_SHARE_URL);
                share_id = getResponseDataItem(String.class, DOWN_SHARE_ID);
            }
         }

        public String getUrl() {
            return share_url;
        }

        public String getShareId() { return share_id; }
    }

}
