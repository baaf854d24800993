/*
 * Shared base for point boost requests: the constructor attaches the session token and the current
 * language. PointBoostsResponse turns the server's boost list into PointBoost objects and its
 * per-language translation tables into a lookup keyed by translation id. Subclasses supply only
 * the endpoint and, through getConsumables and getParsedTranslations, where the list and the
 * translations sit in the reply. Both must be present for the response to stay successful.
 */
package com.alrarel.browser.api.point_boost;

import android.util.Pair;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.api.AuthenticatedApiRequest;
import com.alrarel.browser.helpers.AuthHelper;
import com.alrarel.browser.models.point_boost.PointBoost;
import com.alrarel.browser.utilities.LocaleHelper;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Base request for point boost data, sent with the user's language.
 */
public abstract class PointBoostsRequest<R extends PointBoostsRequest.PointBoostsResponse> extends AuthenticatedApiRequest<R> {
    private static final String LANGUAGE = "language";

    public PointBoostsRequest() {
        super(AuthHelper.getSessionToken());

        addArg(LANGUAGE, LocaleHelper.getLanguage());
    }

    public static abstract class PointBoostsResponse extends JanaApiResponse {
        /**
         * Both fields stay null when the reply failed or lacked either part, and getBoosts and
         * getTranslations then return null.
         */
        private List<PointBoost> parsedBoosts;
        private Map<String, Map<String, String>> parsedLanguagesTranslations;

        public PointBoostsResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            super.parseExtra();

            // A failed reply leaves both results null and skips the subclass lookups.
            if (!isSuccessful()) {
                return;
            }

            Optional<List<Map<String, Object>>> consumables = getConsumables();
            Optional<Map<String, Object>> parsedTranslations = getParsedTranslations();

            if (getConsumables().isPresent() && parsedTranslations.isPresent()) {
                this.parsedBoosts = new ArrayList<>();
                this.parsedLanguagesTranslations = new HashMap<>();
                // Entries that PointBoost.fromMap cannot parse are dropped, so the list can be
                // shorter than the server's list, or empty.
                for (Map<String, Object> boostMap : consumables.get()) {
                    Optional<PointBoost> parsedBoost = PointBoost.fromMap(boostMap);
                    if (parsedBoost.isPresent()) {
                        this.parsedBoosts.add(parsedBoost.get());
                    }
                }

                for (Map.Entry<String, Object> entry : parsedTranslations.get().entrySet()) {
                    Optional<Pair<String, Map<String, String>>> parsedTranslation = PointBoost.fromTranslationMap(entry);
                    if (parsedTranslation.isPresent()) {
                        Pair<String, Map<String, String>> pair = parsedTranslation.get();
                        String languageCode = pair.first;
                        Map<String, String> translations = pair.second;

                        // Kept as translation id, then language, then text: the shape the boost
                        // database records (and the boost push sends).
                        for (Map.Entry<String, String> translation : translations.entrySet()) {
                            // For example, language en with {t1: Hi} and fr with {t1: Salut}
                            // become {t1: {en: Hi, fr: Salut}}; if a language repeats for the same
                            // id, the last text read wins.
                            if (!parsedLanguagesTranslations.containsKey(translation.getKey())) {
                                parsedLanguagesTranslations.put(translation.getKey(), new HashMap<String, String>());
                            }
                            parsedLanguagesTranslations.get(translation.getKey()).put(languageCode, translation.getValue());
                        }
                    }
                }
            } else {
                // Missing boosts or missing translations mark the whole reply failed, even when
                // the other part arrived.
                this.setSuccessful(false);
            }
        }

        public List<PointBoost> getBoosts() {
            return parsedBoosts;
        }

        public Map<String, Map<String, String>> getTranslations() {
            return parsedLanguagesTranslations;
        }

        abstract Optional<List<Map<String, Object>>> getConsumables();

        abstract Optional<Map<String, Object>> getParsedTranslations();
    }
}
