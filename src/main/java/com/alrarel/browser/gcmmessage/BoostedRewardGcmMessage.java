/*
 * Turns a push payload describing a point boost into a PointBoost and, when invoked, stores it
 * with its translations and announces the change on the event bus. The constructor parses every
 * field and applies defaults, counts the receipt, and leaves boost null when the id, type or point
 * amount is missing. invoke then does nothing for such a message. Translations are parsed
 * separately into a nested map, which is used both to pick the boost's label and dialog texts and
 * to be saved whole.
 */
package com.alrarel.browser.gcmmessage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.database.point_boost.PointBoostDatabase;
import com.alrarel.browser.events.PointsBoostsAvailableUpdatedEvent;
import com.alrarel.browser.events.PointsBoostsRedeemedUpdatedEvent;
import com.alrarel.browser.events.ReferralCompleteEvent;
import com.alrarel.browser.helpers.FTUEHelper;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.models.point_boost.PointBoost;
import com.alrarel.browser.utilities.MapUtil;
import com.alrarel.browser.utilities.ObjectUtil;
import com.alrarel.browser.utilities.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.chromium.base.Log;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/*
    Notifies app of new/updated point boosts.  Note view specific arguments.
 */
public class BoostedRewardGcmMessage extends RichGcmMessage {
    private static final String TAG = BoostedRewardGcmMessage.class.getSimpleName();

    public static final String EVENT_ID = "boosted_reward_update";

    private static final String ACTIVATED = "activated";
    private static final String EXPIRES_AT = "expires_at";
    private static final String ICON = "icon";
    private static final String ID = "id";
    private static final String IS_REDEEMABLE = "is_redeemable";
    private static final String POINT_AMOUNT = "point_amount";
    private static final String PRIORITY = "priority";
    private static final String PROGRESS = "progress";
    private static final String REDEEMED_ON = "redeemed_on";
    private static final String TRANSLATION_DIALOG = "translation_dialog";
    private static final String TRANSLATION_LABEL = "translation_label";
    private static final String TRANSLATIONS = "translations";
    private static final String TYPE = "type";
    private static final String STRING_PARAMS = "string_params";

    /**
     * Null means the payload was rejected. invoke checks this before any storage or events.
     */
    private PointBoost boost = null;
    /**
     * Null when the payload has no translations or they fail to parse.
     */
    private Map<String, Map<String, String>> translations;
    /**
     * Chooses which event invoke posts and whether a referral boost completes the referral flow.
     */
    private boolean isActivated = false;

    public BoostedRewardGcmMessage(Bundle data) {
        super(data);

        String boostId = data.getString(ID);
        String boostType = data.getString(TYPE);
        // A missing progress counts as 0. A value that is present but not numeric throws
        // NumberFormatException out of the constructor, and the same holds for expiry, priority
        // and redeemed-on.
        int progress = Integer.parseInt(data.getString(PROGRESS, "0"));
        String pointsString = data.getString(POINT_AMOUNT);
        String translationLabel = data.getString(TRANSLATION_LABEL);
        String translationDialog = data.getString(TRANSLATION_DIALOG);
        String icon = data.getString(ICON);
        String expiresAtString = data.getString(EXPIRES_AT);
        int expiresAt = Integer.parseInt(StringUtils.isBlank(expiresAtString) ? "-1" : expiresAtString);
        // When is_redeemable is absent it follows progress: 100 or more gives true, so progress
        // 100 is redeemable and 40 is not. Boolean.valueOf treats any text other than "true", in
        // any case, as false.
        boolean isRedeemable = Boolean.valueOf(data.getString(IS_REDEEMABLE, (progress >= 100) ? "true" : "false"));
        int priority = Integer.parseInt(data.getString(PRIORITY, "0"));
        int redeemedOn = Integer.parseInt(data.getString(REDEEMED_ON, "-1"));
        isActivated = Boolean.valueOf(data.getString(ACTIVATED, "false"));
        Map<String, Object> stringParams = MapUtil.fromJson(data.getString(STRING_PARAMS));

        translations = extractTranslations(data);

        // Only the id, type and point amount are required. If any of them is null, the message is
        // logged and kept with a null boost.
        if (ObjectUtil.anyNull(boostId, boostType, pointsString)) {
            Log.w(TAG, "Ignoring badly formed boost GCM: " + ObjectUtil.bundleToString(data));
        } else {
            Map<String, String> dialogueTranslations = new HashMap<>();
            Map<String, String> translationsForLabel = new HashMap<>();

            // Each map starts empty and is replaced only when its key is non-empty and appears
            // among the outer translation keys. For example, translation_label "L" with
            // translations {"L": {...}} gives the boost L's inner map, while a missing "L" leaves
            // it empty.
            if (translations != null) {
                if (!TextUtils.isEmpty(translationLabel) && translations.containsKey(translationLabel)) {
                    translationsForLabel = translations.get(translationLabel);
                }

                if (!TextUtils.isEmpty(translationDialog) && translations.containsKey(translationDialog)) {
                    dialogueTranslations = translations.get(translationDialog);
                }
            }

            boost = new PointBoost(
                    boostId,
                    progress,
                    Integer.parseInt(pointsString),
                    boostType,
                    translationDialog,
                    translationLabel,
                    dialogueTranslations,
                    translationsForLabel,
                    icon,
                    expiresAt,
                    isRedeemable,
                    priority,
                    redeemedOn,
                    stringParams
            );

            // Welcome-modal boost types are recorded in FTUEHelper as soon as the message is
            // built, before invoke runs.
            if (FTUEHelper.isWelcomeModalBoost(boostType)) {
                FTUEHelper.setWelcomeBoostType(boostType);
            }

            // Counted at parse time with the type and redeemed state. invoke counts a second,
            // separate event.
            CounterClient.count(
                TrackingStrings.BONUS_POINTS.value(),
                TrackingStrings.GCM_RECEIVED.value(),
                boost.getType(),
                String.valueOf(boost.isRedeemed())
            );
        }
    }

    /**
     * Saves the translations before the boost, and both calls block, so the bus events below are
     * posted only after the data is stored. An activated boost posts a redeemed update carrying
     * the boost. Any other boost posts an availability update.
     */
    @Override
    public void invoke(Context context) {
        if (boost != null) {
            PointBoostDatabase db = PointBoostDatabase.getInstance();

            if (translations != null) {
                db.recordTranslationsBlocking(translations);
            }
            db.recordBoostBlocking(boost);

            if (isActivated) {
                EventBus.getDefault().post(new PointsBoostsRedeemedUpdatedEvent(true, boost));
            } else {
                EventBus.getDefault().post(new PointsBoostsAvailableUpdatedEvent(true));
            }

            CounterClient.count(
                    TrackingStrings.BONUS_POINTS.value(),
                    TrackingStrings.GCM_INVOKED.value(),
                    boost.getType(),
                    String.valueOf(boost.isRedeemed())
            );

            // An activated referral boost means the referral flow has been completed.
            if (isActivated && boost.isReferralBoost()) {
                // The pending snackbar flag is set before the completion event is posted, so
                // handlers of that event can already see it.
                ReferralManager.setReferralSnackbarPending();
                EventBus.getDefault().post(new ReferralCompleteEvent());
            }
        }
    }

    // The translations arrive as a JSON string. This converts it to a map of maps that look like:
    //
    // {
    //     "outer_key": {
    //          "key1": "value1",
    //          "key2": "value2",
    //     },
    //     "another_key": {
    //          "key1": "value3",
    //          "key3": "value1",
    //     }
    // }
    private Map<String, Map<String, String>> extractTranslations(Bundle data) {
        // Stays null when the key is absent or the JSON does not parse, and invoke reads null as
        // nothing to store.
        Map<String, Map<String, String>> translations = null;

        if (data.containsKey(TRANSLATIONS)) {
            String transString = data.getString(TRANSLATIONS);
            JSONObject translationJson;
            try {
                translationJson = new JSONObject(transString);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                return translations;
            }

            translations = new HashMap<>();
            for(Iterator<String> language = translationJson.keys(); language.hasNext();) {
                String langString = language.next();
                // Each outer key gets its map before its value is read, so an outer value that is
                // not a JSON object still leaves an empty inner map under that key.
                if (!translations.containsKey(langString)) {
                    translations.put(langString, new HashMap<String, String>());
                }

                JSONObject keyValues;
                try {
                    keyValues = translationJson.getJSONObject(langString);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                    continue;
                }

                for(Iterator<String> key = keyValues.keys(); key.hasNext();) {
                    String keyString = key.next();
                    String valueString;
                    try {
                        // An inner value that getString cannot read is logged and skipped, so one
                        // bad entry does not drop the rest of that key's pairs.
                        valueString = keyValues.getString(keyString);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                        continue;
                    }

                    translations.get(langString).put(keyString, valueString);
                }
            }
        }

        return translations;
    }
}
