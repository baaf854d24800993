/*
 * Builds a single cached Retrofit RecommendationsService whose Gson converter turns each response
 * into a TBRecommendationsResponse through a custom deserializer. The first createService call
 * fixes the base URL from a system property or a default, followed by the publisher id, and every
 * later call returns that same service. The deserializer reads the top-level JSON object as a
 * session string plus placements, parses each placement with a Gson that reads only @Expose
 * fields, and links every item back to its placement.
 */
package com.cyratra.android.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import com.cyratra.android.util.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Factory to prepare retrofit instance for calling recommendations API and return instance of {@link RecommendationsService}.
 */
class ApiServiceFactory {

    private static RecommendationsService apiService;

    static RecommendationsService createService(String publisherId) {

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(TBRecommendationsResponse.class, new ResponseDeserializer())
                .create();

        if (apiService == null) {
            // Retrofit requires a base URL that ends in a slash, so one is appended after the
            // publisher id.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("cyratra.api.uri", "https://api.recommendations.example/1.2/json/") + publisherId + "/") // a run or test may choose the server
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();

            apiService = retrofit.create(RecommendationsService.class);
        }

        return apiService;
    }


    private static class ResponseDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            return parseResponse(json, typeOfT, context);
        }

        public TBRecommendationsResponse parseResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Logger.logDebug(RecommendationManager.TAG, "response json : " + json);

            TBRecommendationsResponse response = new TBRecommendationsResponse();
            Map<String, TBPlacement> placementMap = new HashMap<>();
            // Only @Expose fields are filled, so a placement's name, next batch request and report
            // flags, and an item's view references, keep their Java defaults.
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();

            for (Map.Entry<String, JsonElement> elementJson : json.getAsJsonObject().entrySet()) {
                // Every key except "session" holds a placement
                if (elementJson.getKey().equalsIgnoreCase("session")) {
                    String session = elementJson.getValue().getAsString();
                    response.setSessionId(session);
                } else {
                    TBPlacement placement = gson.fromJson(elementJson.getValue(), TBPlacement.class);
                    // Items need this back-reference before any of their views is built, because
                    // availability, visibility and clicks all go through the item's placement.
                    for (TBRecommendationItem item : placement.getItems()) {
                        item.setPlacement(placement);
                    }
                    // Placements are keyed by the JSON key, not by the placement's own id field.
                    placementMap.put(elementJson.getKey(), placement);
                }
            }
            response.setPlacements(placementMap);

            return response;
        }
    }

}
