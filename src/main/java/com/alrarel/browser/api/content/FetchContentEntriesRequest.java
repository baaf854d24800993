/*
 * Fetches content entries for the given tags and languages from v1/content/get_entries and groups
 * them by tag. The constructor adds the tags, the languages and the screen density as request
 * arguments. On reply, parseExtra reads each top-level key of the response data as a tag holding a
 * list of entry maps. It turns each map into a ContentFeedEntry and gathers the results in a map
 * keyed by that tag.
 */
package com.alrarel.browser.api.content;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.alrarel.browser.models.content.ContentFeedEntry;
import com.alrarel.browser.utilities.DpiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

public class FetchContentEntriesRequest extends SignedJanaApiRequest {

    private static final String TAGS = "tags";
    private static final String LANGUAGES = "languages";
    private static final String DENSITY = "density";

    private static final String TAG = "tag";

    public FetchContentEntriesRequest(List<String> tags, Set<String> languages) {
        super();
        this.addArg(TAGS, tags);
        this.addArg(LANGUAGES, languages);
        // The density comes from DpiUtil, letting the server pick content for the device's screen.
        this.addArg(DENSITY, DpiUtil.getScreenDensity());
    }

    @Override
    protected String endpoint() {
        return "v1/content/get_entries";
    }

    @Override
    protected FetchContentEntriesResponse parseResponse(Response httpResponse) {
        return new FetchContentEntriesResponse(httpResponse);
    }

    public static class FetchContentEntriesResponse extends JanaApiResponse {

        private Map<String, List<ContentFeedEntry>> entries;

        public FetchContentEntriesResponse(Response httpResponse) {
            super(httpResponse);
        }

        @Override
        protected void parseExtra() {
            // The superclass parsing runs first, before this class reads responseData.
            super.parseExtra();
            entries = new HashMap<>();

            for (String key: responseData.keySet()) {
                List<Map<String, Object>> entryList = getResponseDataItem(List.class, key);
                if (entryList != null) {
                    for (Map<String, Object> entryMap: entryList) {
                        // Copies the grouping key into the entry's own map under "tag" before
                        // conversion, so each ContentFeedEntry can carry its tag. This writes into
                        // the map held in the parsed response data.
                        entryMap.put(TAG, key);
                        ContentFeedEntry entry = ContentFeedEntry.fromMap(entryMap);
                        if (entry != null) {
                            // Lists are made only when the first entry converts, so a key whose
                            // entries all come back null from fromMap never appears. For example,
                            // a key "news" holding two maps, one of them rejected, ends as
                            // {"news": [one entry]}.
                            if (!entries.containsKey(key)) {
                                entries.put(key, new ArrayList<ContentFeedEntry>());
                            }

                            entries.get(key).add(entry);
                        }
                    }
                }
            }
        }

        public Map<String, List<ContentFeedEntry>> getEntries() {
            return entries;
        }
    }
}
