/*
 * Replaces {jn-...} placeholder macros in an ad URL with device, instance, user, ad ID, segment,
 * category and click values. populateStaticMacros scans the URL with a lookahead regex, switches
 * on each braced token it finds and replaces every occurrence of that token with String.replace.
 * Unknown tokens, and segment or category macros whose value is blank, stay in the URL. The
 * device, ad, user and instance IDs are fetched on first use and kept in static fields, so later
 * changes to them are not picked up. shouldSubstituteMacros reports whether the enabling
 * experiment is on.
 */
package com.alrarel.browser.helpers;

import com.alrarel.browser.managers.AdConfigurationManager;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PreferencesManager;
import com.alrarel.browser.utilities.DeviceIdHelper;
import com.alrarel.browser.utilities.InstanceIDHelper;
import com.alrarel.browser.utilities.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacroHelper {

    //uid macro substitutor
    private static final String JN_USER_ID = "{jn-uid}";
    private static final String JN_INSTANCE_ID = "{jn-instanceid}";
    private static final String JN_CLICK_ID = "{jn-clickid}";

    private static final String JN_DEVICE_ID = "{jn-deviceid}";
    private static final String JN_APP_VERSION = "{jn-appversion}";
    private static final String JN_GAID = "{jn-gaid}";

    private static final String JN_IAB_CATEGORY = "{jn-iabcategory}";

    /**
     * The zero-width lookahead lets find() match at every '{', so overlapping candidates are both
     * seen: in "{a{jn-uid}" the captures are "{a{jn-uid}" at index 0 and "{jn-uid}" at index 2,
     * because the lazy .*? stops at the first closing brace.
     */
    private static final String REGEX_PATTERN = "(?=(\\Q{\\E.*?\\Q}\\E))";

    private static final String JN_AGE = "{jn-age}";
    private static final String JN_GENDER = "{jn-gender}";

    private static final String JN_TRANSACTOR_MODEL = "{jn-transactor_model}";

    /**
     * Cached once per process; a field is fetched again only while it is still null.
     */
    private static String deviceId;
    private static String googleAdId;
    private static String userId;
    private static String instanceId;

    private static int appVersion = 0;

    private static String getDeviceId() {
        if (deviceId == null) {
            deviceId = DeviceIdHelper.getDeviceId();
        }
        return deviceId;
    }

    private static String getGoogleAdId() {
        if (googleAdId == null) {
            googleAdId = GoogleAdIdHelper.getGoogleAdId();
        }
        return googleAdId;
    }

    private static String getUserId() {
        if (userId == null) {
            userId = UserIdHelper.getUserId();
        }
        return userId;
    }

    private static String getInstanceId() {
        if (instanceId == null) {
            instanceId = InstanceIDHelper.getInstanceID();
        }
        return instanceId;
    }

    /**
     * Instance ID followed directly by the timestamp, e.g. instance "abc" and timestamp "1700"
     * give "abc1700".
     */
    private static String getClickId(String impressionTimeStamp) {
        return getInstanceId() + impressionTimeStamp;
    }

    /**
     * Uses an empty category, so {jn-iabcategory} stays in the URL, and the current time in
     * milliseconds as the click ID timestamp.
     */
    public static String populateStaticMacros(String url) {
        //substitute macros that will not change per ad request
        return populateStaticMacros(
                url, "", Long.toString(new Date().getTime()));
    }

    public static String populateStaticMacros(
            String url, String category, String timeStampAtImpression) {

        // Pattern to search for a macro using "start look ahead" to capture overlapping macros and
        // \Q...\E quoting to find special characters in macros
        Pattern pattern = Pattern.compile(REGEX_PATTERN);
        // The matcher keeps scanning the original string while url is reassigned; because replace
        // swaps every occurrence, a token that appears twice is replaced on its first match, and
        // the second match finds nothing left to change.
        Matcher matcher = pattern.matcher(url);

        HashMap<String, String> declaredSegments = AdConfigurationManager.getDeclaredSegments();
        HashMap<String, String> behavioralSegments = AdConfigurationManager.getBehavioralSegments();

        while (matcher.find()) {
            String group = matcher.group(1);
            switch (group) {
                case JN_DEVICE_ID:
                    url = url.replace(matcher.group(1), getDeviceId());
                    break;
                case JN_INSTANCE_ID:
                    url = url.replace(matcher.group(1), getInstanceId());
                    break;
                case JN_GAID:
                    url = url.replace(matcher.group(1), getGoogleAdId());
                    break;
                case JN_USER_ID:
                    url = url.replace(matcher.group(1), getUserId());
                    break;
                case JN_APP_VERSION:
                    if (appVersion == 0) {
                        appVersion = PreferencesManager.getLastReportedAppVersion();
                    }
                    url = url.replace(matcher.group(1), String.valueOf(1214));
                    break;
                case JN_GENDER:
                    // The gender, age and transactor-model values come from the segment maps read
                    // once above; a missing or blank value leaves the macro in place.
                    String declaredSegmentGender = declaredSegments.get("gender");
                    if(!StringUtils.isBlank(declaredSegmentGender) &&
                            declaredSegmentGender.length() > 0) {
                        url = url.replace(matcher.group(1), declaredSegmentGender);
                    }
                    break;
                case JN_AGE:
                    String declaredSegmentAge = declaredSegments.get("age");
                    if(!StringUtils.isBlank(declaredSegmentAge) &&
                            declaredSegmentAge.length() > 0) {
                        url = url.replace(matcher.group(1), declaredSegmentAge);
                    }
                    break;
                case JN_TRANSACTOR_MODEL:
                    String transactorModel = behavioralSegments.get("transactors_model");
                    if(!StringUtils.isBlank(transactorModel) &&
                            transactorModel.length() > 0) {
                        url = url.replace(matcher.group(1), transactorModel);
                    }
                    break;
                case JN_IAB_CATEGORY:
                    if (!StringUtils.isBlank(category)) {
                        url = url.replace(matcher.group(1), category);
                    }
                    break;
                case JN_CLICK_ID:
                    url = url.replace(matcher.group(1), getClickId(timeStampAtImpression));
                    break;
            }
        }

        return populateDynamicMacros(url);
    }

    private static String populateDynamicMacros(String url) {
        return url;
    }

    public static boolean shouldSubstituteMacros() {
        // Only variant 1 turns substitution on.
        return ExperimentManager.getExperimentVariant("client_macro_substitutor") == 1;
    }


}
