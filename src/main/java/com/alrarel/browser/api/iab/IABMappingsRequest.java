/*
 * Fetches the server's website category table and exposes the map found under the response's
 * categories entry as string keys and values.
 */
package com.alrarel.browser.api.iab;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class IABMappingsRequest extends SignedJanaApiRequest<IABMappingsRequest.IABMappingsResponse> {

	public static final String CATEGORIES = "categories";
	
	@Override
	protected String endpoint() {
		return "v1/get_website_categories";
	}

	@Override
	public IABMappingsResponse parseResponse(Response response) {
		return new IABMappingsResponse(response);
	}

	public static class IABMappingsResponse extends JanaApiResponse{
		public HashMap<String, String> mappings;

		IABMappingsResponse(Response response) {
			super(response);
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void parseExtra() {
			// Starts from an empty map, so mappings is non-null on a failed reply; on success it
			// is replaced by the server's map through an unchecked cast.
			mappings = new HashMap();
			if (isSuccessful()) {
				mappings = (HashMap<String, String>) getResponseDataItem(Map.class, CATEGORIES);
			}
		}
	}
}
