/*
 * Models a rewards point boost and its display data. fromMap reads a raw attribute map and rejects
 * entries that lack an id, type, progress or point amount. It then builds the boost through a
 * constructor that chains to the last constructor, which copies the translation maps and derives
 * the icon type and bonus tier once. Those two enums supply the drawable and colour resource ids
 * for the UI. Label and dialog lookups fall back to English. fromTranslationMap turns one language
 * entry of a raw translation map into a pair of language code and string-only texts.
 */
package com.alrarel.browser.models.point_boost;

import android.util.Pair;

import com.alrarel.browser.R;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.MapUtil;
import com.alrarel.browser.utilities.ObjectUtil;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.chromium.base.Log;

public class PointBoost implements Serializable {
    /**
     * Log tag used when fromMap rejects a badly formed boost.
     */
    private static final String TAG = PointBoost.class.getSimpleName();

    /**
     * Marks getType's return as one of the type strings below; it declares no members.
     */
    public @interface BoostType {}
    /**
     * Boost type strings that the is*Boost predicates compare against, some by prefix, some by
     * substring and one by equality.
     */
    public static final String CONTENT_DISCOVERY = "content_discovery";
    public static final String REFERRAL = "referral";
    public static final String BROWSING_DAY_STREAK = "browsing_day_streak";
    public static final String WELCOME = "welcome";
    public static final String PROMO_CODE = "promo_code";
    public static final String DEFAULT_BROWSER = "default_browser";
    public static final String WELCOME_REDESIGN = "welcome_redesign";
    public static final String WELCOME_BACK_REDESIGN = "welcome_back_redesign";
    public static final String WELCOME_NEW_USER_REDESIGN = "welcome_new_user_redesign";
    public static final String BRAND = "brand";
    public static final String SHORTCUT = "shortcuts_discovered";

    /**
     * Language key used by the translation lookups when the requested language has no entry.
     */
    private static final String DEFAULT_TRANSLATION_LANGUAGE = "en";

    // -------------------------------------------------------------------------------------
    // Boost attribute keys.
    // -------------------------------------------------------------------------------------
    private static final String ID = "id";
    /**
     * Keys of the raw boost map, read by fromMap.
     */
    private static final String PROGRESS = "progress";
    private static final String POINT_AMOUNT = "point_amount";
    private static final String TYPE = "type";
    private static final String TRANSLATION_LABEL = "translation_label";
    private static final String TRANSLATION_DIALOG = "translation_dialog";
    private static final String EXPIRES_AT = "expires_at";
    private static final String ICON = "icon";
    private static final String IS_REDEEMABLE = "is_redeemable";
    private static final String PRIORITY = "priority";
    private static final String REDEEMED_ON = "redeemed_on";
    private static final String STRING_PARAMS = "string_params";
    private static final String MILESTONE = "milestone";

    // -------------------------------------------------------------------------------------
    // Boost fields.
    // -------------------------------------------------------------------------------------
    private final String uuid;
    /**
     * The raw progress value, defaulting to 0 when fromMap finds no progress key.
     */
    private final int progress;
    private final int pointValue;
    private final String type;
    private final String translationLabelKey;
    private final String translationDialogKey;
    /**
     * Keyed by language code; the constructor copies the caller's map, so later changes to that
     * map do not reach this boost.
     */
    private final Map<String, String> labelTranslations;
    private final Map<String, String> dialogTranslations;
    private final IconType iconType;
    private final BonusTier bonusTier;
    private final int expiresAt;
    private final boolean isRedeemable;
    private final int priority;
    /**
     * -1 from the constructors without a redeemedOn argument, 0 when fromMap finds no value;
     * isRedeemed counts only positive values.
     */
    private final int redeemedOn;
    /**
     * Stored as given rather than copied, unlike the translation maps; fromMap never passes null
     * here.
     */
    private final Map<String, Object> formatStringParams;

    /**
     * Without format parameters: the texts are shown as they are.
     */
    public PointBoost(
            final String id,
            final int progress,
            final int pointValue,
            final String boostType,
            final String dialogKey,
            final String labelKey,
            final String iconType,
            final int expiresAt,
            final boolean isRedeemable,
            final int priority
    ) {
        // Delegates with an empty parameter map, so getFormatStringParam returns null for every
        // key.
        this(id, progress, pointValue, boostType, dialogKey, labelKey, iconType, expiresAt,
                isRedeemable, priority, new HashMap<String, Object>());
    }

    public PointBoost(
            final String id,
            final int progress,
            final int pointValue,
            final String boostType,
            final String dialogKey,
            final String labelKey,
            final String iconType,
            final int expiresAt,
            final boolean isRedeemable,
            final int priority,
            final Map<String, Object> formatStringParams
    ) {
        // Fills empty translation maps and redeemedOn -1. With empty maps, both translation
        // lookups return null for any language.
        this(
                id,
                progress,
                pointValue,
                boostType,
                dialogKey,
                labelKey,
                new HashMap<String, String>(),
                new HashMap<String, String>(),
                iconType,
                expiresAt,
                isRedeemable,
                priority,
                -1,
                formatStringParams
        );
    }

    public PointBoost(
            final String id,
            final int progress,
            final int pointValue,
            final String boostType,
            final String dialogKey,
            final String labelKey,
            final String iconType,
            final int expiresAt,
            final boolean isRedeemable,
            final int priority,
            final int redeemedOn,
            final Map<String, Object> formatStringParams
    ) {
        // Same as above but keeps the given redeemedOn; fromMap builds every boost through this
        // constructor, so parsed boosts start with empty translation maps.
        this(
                id,
                progress,
                pointValue,
                boostType,
                dialogKey,
                labelKey,
                new HashMap<String, String>(),
                new HashMap<String, String>(),
                iconType,
                expiresAt,
                isRedeemable,
                priority,
                redeemedOn,
                formatStringParams
        );
    }

    public PointBoost(
            final String id,
            final int progress,
            final int pointValue,
            final String boostType,
            final String dialogKey,
            final String labelKey,
            final Map<String, String> dialogTranslations,
            final Map<String, String> labelTranslations,
            final String iconType,
            final int expiresAt,
            final boolean isRedeemable,
            final int priority,
            final Map<String, Object> formatStringParams
    ) {
        // Keeps the given translations and marks the boost as not redeemed with -1.
        this(
                id,
                progress,
                pointValue,
                boostType,
                dialogKey,
                labelKey,
                dialogTranslations,
                labelTranslations,
                iconType,
                expiresAt,
                isRedeemable,
                priority,
                -1,
                formatStringParams
        );
    }

    public PointBoost(
            final String id,
            final int progress,
            final int pointValue,
            final String boostType,
            final String dialogKey,
            final String labelKey,
            final Map<String, String> dialogTranslations,
            final Map<String, String> labelTranslations,
            final String iconType,
            final int expiresAt,
            final boolean isRedeemable,
            final int priority,
            final int redeemedOn,
            final Map<String, Object> formatStringParams
    ) {
        // Every other constructor ends here, so derived fields are computed only in this place.
        this.uuid = id;
        this.progress = progress;
        this.pointValue = pointValue;
        this.type = boostType;
        this.translationDialogKey = dialogKey;
        this.translationLabelKey = labelKey;
        // The HashMap copy constructor throws NullPointerException on a null map, so both
        // translation maps must be non-null.
        this.dialogTranslations = new HashMap<>(dialogTranslations);
        this.labelTranslations = new HashMap<>(labelTranslations);
        // A null or unrecognised icon string becomes TROPHY instead of failing.
        this.iconType = IconType.fromString(iconType);
        // The tier is fixed from the point value at construction; for example, 250 points gives
        // SILVER.
        this.bonusTier = BonusTier.fromPointValue(pointValue);
        this.expiresAt = expiresAt;
        this.isRedeemable = isRedeemable;
        this.priority = priority;
        this.redeemedOn = redeemedOn;
        this.formatStringParams = formatStringParams;
    }

    public String getUuid() {
        return uuid;
    }

    public int getProgress() {
        return progress;
    }

    public int getPointValue() {
        return pointValue;
    }

    public @BoostType String getType() {
        return type;
    }

    public String getTranslationDialogKey() {
        return translationDialogKey;
    }

    public int getExpiresAt() {
        return expiresAt;
    }

    public String getDialogTranslation() {
        // Uses the language that LocaleHelper reports for the current locale.
        return getDialogTranslation(LocaleHelper.getLanguage());
    }

    public String getDialogTranslation(final String language) {
        // For example, with entries for "en" and "de", asking for "fr" returns the English text.
        // If the language key is present but maps to null, the result is null with no fallback.
        // The result is also null when neither key exists.
        return dialogTranslations.containsKey(language)
                ? dialogTranslations.get(language)
                : dialogTranslations.get(DEFAULT_TRANSLATION_LANGUAGE);
    }

    public String getTranslationLabelKey() {
        return translationLabelKey;
    }

    public String getLabelTranslation() {
        return getLabelTranslation(LocaleHelper.getLanguage());
    }

    public String getLabelTranslation(final String language) {
        // Same lookup and fallback as getDialogTranslation, applied to the label texts.
        return labelTranslations.containsKey(language)
                ? labelTranslations.get(language)
                : labelTranslations.get(DEFAULT_TRANSLATION_LANGUAGE);
    }

    public IconType getIconType() {
        return iconType;
    }

    public boolean isRedeemable() {
        return isRedeemable;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isReferralBoost() {
        // Prefix match, so any type beginning with "referral" counts.
        return type.startsWith(REFERRAL);
    }

    public boolean isBeaconBrandBoost() {
        return type.startsWith(BRAND);
    }

    public boolean isDefaultBrowserBoost() {
        // Substring match anywhere in the type.
        return type.contains(DEFAULT_BROWSER);
    }

    public boolean isWelcomeBoostType() {
        // Every redesign type contains "welcome", so the first check already covers them;
        // promo_code is the one extra type this adds. These predicates call methods on type and
        // need it non-null, which fromMap guarantees.
        return type.contains(WELCOME) || type.contains(WELCOME_NEW_USER_REDESIGN)
                || type.contains(WELCOME_REDESIGN) || type.contains(PROMO_CODE) || type.contains(WELCOME_BACK_REDESIGN);
    }

    public boolean isStreakBoost() {
        // Exact match, with the constant as receiver, so a null type gives false here.
        return BROWSING_DAY_STREAK.equals(getType());
    }

    public int getRedeemedOn() {
        return redeemedOn;
    }

    public boolean isRedeemed() {
        // Both the -1 and 0 defaults read as not redeemed.
        return getRedeemedOn() > 0;
    }

    /**
     * Returns null when the key is absent or its value is not an instance of the requested class
     * or a subclass. For example, an Integer or Double value passes for Number.class, while a
     * String does not. The cast is unchecked beyond that test.
     */
    public <T> T getFormatStringParam(final String key, final Class<? extends T> type) {
        final Object value = formatStringParams.get(key);

        // Guard against values of an unexpected type to avoid a ClassCastException.
        if (value != null && type.isAssignableFrom(value.getClass())) {
            return (T) value;
        }

        return null;
    }

    /**
     * Get the "milestone" value associated with the boost, if present.
     */
    public Number getMilestone() {
        // Asking for Number accepts any boxed numeric type the parser produced; a non-numeric
        // value yields null.
        return getFormatStringParam("milestone", Number.class);
    }

    public String getFormatStringParamsJson() {
        // Serialises the stored parameter map through MapUtil.mapToJson.
        return MapUtil.mapToJson(formatStringParams);
    }

    public BonusTier getBonusTier() {
        return bonusTier;
    }

    /* ------------------------------ EXTERNAL CONSTRUCTION METHODS ------------------------------- */

    public static Optional<PointBoost> fromMap(final Map<String, Object> rawBoost) {
        // A null or empty map gives an empty Optional without logging.
        if (rawBoost == null || rawBoost.isEmpty()) {
            return Optional.empty();
        }

        final String id =
                com.ralvonix.apiclient.util.MapUtil.getResponseDataItem(rawBoost, String.class, ID);
        final String type =
                com.ralvonix.apiclient.util.MapUtil.getResponseDataItem(rawBoost, String.class, TYPE);
        // Progress, expiry, redeemability, priority and redeemedOn are read with an extra argument
        // (0, -1, false, 0, 0). The id, type, point amount, key strings, icon and params are read
        // without one.
        final Number rawProgress =
                com.ralvonix.apiclient.util.MapUtil.getResponseDataItem(rawBoost, Number.class, PROGRESS, 0);
        final Number rawPointValue =
                com.ralvonix.apiclient.util.MapUtil.getResponseDataItem(rawBoost, Number.class, POINT_AMOUNT);
        final String labelKey =
                com.ralvonix.apiclient.util.MapUtil.getResponseDataItem(rawBoost, String.class, TRANSLATION_LABEL);
        final String dialogKey =
                com.ralvonix.apiclient.util.MapUtil.getResponseDataItem(rawBoost, String.class, TRANSLATION_DIALOG);
        final String iconType =
                com.ralvonix.apiclient.util.MapUtil.getResponseDataItem(rawBoost, String.class, ICON);
        final Number rawExpiresAt =
                com.ralvonix.apiclient.util.MapUtil.getResponseDataItem(rawBoost, Number.class, EXPIRES_AT, -1);
        final boolean isRedeemable =
                com.ralvonix.apiclient.util.MapUtil.getResponseDataItem(rawBoost, Boolean.class, IS_REDEEMABLE, false);
        final Number rawPriority =
                com.ralvonix.apiclient.util.MapUtil.getResponseDataItem(rawBoost, Number.class, PRIORITY, 0);
        final Number rawRedeemedOn =
                com.ralvonix.apiclient.util.MapUtil.getResponseDataItem(rawBoost, Number.class, REDEEMED_ON, 0);
        final Map<String, Object> formatStringParams =
                com.ralvonix.apiclient.util.MapUtil.getResponseDataItem(rawBoost, Map.class, STRING_PARAMS);

        // Don't return incomplete point boosts.
        if (ObjectUtil.anyNull(id, type, rawProgress, rawPointValue)) {
            Log.w(TAG, "Cannot parse badly formed boost: " + ObjectUtil.mapToString(rawBoost));
            return Optional.empty();
        }

        // intValue truncates fractions and narrows wider values; for example, 12.7 becomes 12, and
        // a long beyond the int range wraps.
        final PointBoost result = new PointBoost(
                id,
                rawProgress.intValue(),
                rawPointValue.intValue(),
                type,
                dialogKey,
                labelKey,
                iconType,
                rawExpiresAt.intValue(),
                isRedeemable,
                rawPriority.intValue(),
                rawRedeemedOn.intValue(),
                formatStringParams != null ? formatStringParams : new HashMap<String, Object>()
        );

        // The boost carries empty translation maps; this method does not fill them.
        return Optional.of(result);
    }

    public static Optional<Pair<String, Map<String, String>>> fromTranslationMap(
            final Map.Entry<String, Object> entry
    ) {
        // A value that is not a map, for example a bare string, gives an empty Optional.
        if (!Map.class.isAssignableFrom(entry.getValue().getClass())) {
            return Optional.empty();
        }

        final String language = entry.getKey();
        final Map<String, String> translationsForLanguage = new HashMap<>();

        // Raw cast; the key and value types of the inner map are not checked at this point.
        final Map<String, Object> mappedTranslations = (Map) entry.getValue();
        final Class<String> typeString = String.class;

        for (final Map.Entry<String, Object> stringObjectEntry : mappedTranslations.entrySet()) {
            // Values that are not strings are dropped; for example, {"title":"Hi","count":3} keeps
            // only "title".
            if (typeString.isAssignableFrom(stringObjectEntry.getValue().getClass())) {
                translationsForLanguage.put(
                        stringObjectEntry.getKey(),
                        (String) stringObjectEntry.getValue()
                );
            }
        }

        // Returns the entry's key as the language code, paired with its filtered texts.
        return Optional.of(Pair.create(language, translationsForLanguage));
    }

    /* --------------------------------- UI CUSTOMIZATION ENUM ------------------------------------ */

    public enum BonusTier {
        /**
         * Each tier holds a coin drawable plus accent and light colour resource ids, used through
         * the getters below.
         */
        BRONZE(R.drawable.ic_reward_bronze, R.color.mb_accent_bronze, R.color.mb_light_bronze),
        SILVER(R.drawable.ic_reward_silver, R.color.mb_accent_silver, R.color.mb_light_silver),
        GOLD(R.drawable.ic_reward_gold, R.color.mb_accent_gold, R.color.mb_light_gold);

        private final int iconCoinRes;
        private final int iconColor;
        private final int shineColor;

        BonusTier(final int iconCoinRes, final int iconColor, final int shineColor) {
            this.iconCoinRes = iconCoinRes;
            this.iconColor = iconColor;
            this.shineColor = shineColor;
        }

        /**
         * Thresholds: 600 or more gives GOLD, 100 to 599 gives SILVER, and anything lower
         * (including negative values) gives BRONZE. For example, 99 gives BRONZE, 100 gives SILVER
         * and 600 gives GOLD.
         */
        static BonusTier fromPointValue(final int rawPoints) {
            if (rawPoints >= 600) return GOLD;
            if (rawPoints >= 100) return SILVER;
            return BRONZE;
        }

        public int getIconCoinRes() {
            return iconCoinRes;
        }

        public int getIconColor() {
            return iconColor;
        }

        public int getShineColor() {
            return shineColor;
        }
    }

    public enum IconType {
        HEART(R.drawable.ic_rewards_welcome),
        TROPHY(R.drawable.ic_rewards_trophy),
        RIBBON(R.drawable.ic_rewards_collectpoints),
        PERSON(R.drawable.ic_rewards_referrals),
        STAR(R.drawable.ic_rewards_fallback),
        FLAME(R.drawable.ic_rewards_streak),
        FIREWORK(R.drawable.ic_rewards_fireworks),
        VIDEO(R.drawable.ic_clapper);

        /**
         * Fallback for null or unknown icon names.
         */
        private static final IconType DEFAULT_ICON = TROPHY;
        private final int iconRes;

        IconType(final int iconRes) { this.iconRes = iconRes; }

        public int getIconRes() {
            return iconRes;
        }

        /**
         * Uppercases with Locale.US, so "flame" matches FLAME regardless of the device locale.
         * Names matching no constant make valueOf throw, and that exception is turned into the
         * default.
         */
        static IconType fromString(final String rawIcon) {
            if (rawIcon == null) return DEFAULT_ICON;

            try {
                return IconType.valueOf(rawIcon.toUpperCase(Locale.US));
            } catch (final IllegalArgumentException ignored) {
                return DEFAULT_ICON;
            }
        }
    }
}
