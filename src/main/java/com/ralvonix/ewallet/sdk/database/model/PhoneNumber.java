/*
 * Describes a phone number with its operator and circle details, a nickname, an enabled flag and
 * several timestamps. The four constructors chain from the shortest to the twelve-argument one, so
 * every instance is finally set there; the shorter forms stamp the current clock time and default
 * the remaining fields. fromMap and asMap convert to and from a response-style map in which the
 * operator fields sit under operator_data. The setters let callers change the operator details,
 * nickname, flag, times and logo URL after creation.
 */
package com.ralvonix.ewallet.sdk.database.model;

import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.apiclient.util.MapUtil;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.util.HashMap;
import java.util.Map;

public class PhoneNumber {

    /**
     * Number only: no mobile brand, no operator or circle details, no nickname, and enabled set to
     * true.
     */
    public PhoneNumber(String number) {
        this(number, Optional.<String>empty(), null, null, null, null);
    }

    public PhoneNumber(String number, Optional<String> mobileBrand, String operatorId,
                       String circleId, String operatorName, String cirlceName) {
        // Defaults nickname to null and enabled to true.
        this(number, mobileBrand, operatorId, circleId, operatorName, cirlceName, null, true);
    }

    public PhoneNumber(String number, Optional<String> mobileBrand,
                       String operatorId,
                       String circleId,
                       String operatorName,
                       String cirlceName,
                       String nickname,
                       boolean enabled) {
        // The clock is read once for lastOperatorUpdate and again for timeAdded, so the two values
        // can differ if the clock advances between the calls. lastTopup starts at 0 and the logo
        // URL at null.
        this(number, mobileBrand, Clock.getInstance().getTime(), operatorId, circleId,
            operatorName, cirlceName, nickname, enabled, Clock.getInstance().getTime(), 0, null);
    }

    /**
     * Every other constructor ends here. lastOperatorUpdate is the third argument while timeAdded
     * and lastTopup come near the end, so positional calls must follow this order exactly.
     */
    public PhoneNumber(String number, Optional<String> mobileBrand,
                       long lastOperatorUpdate,
                       String operatorId,
                       String circleId,
                       String operatorName,
                       String cirlceName,
                       String nickname,
                       boolean enabled,
                       long timeAdded,
                       long lastTopup,
                       String operatorLogoUrl) {
        this.number = number;
        this.mobileBrand = mobileBrand;
        this.operatorId = operatorId;
        this.circleId = circleId;
        this.operatorName = operatorName;
        this.circleName = cirlceName;
        this.nickname = nickname;
        this.enabled = enabled;
        this.timeAdded = timeAdded;
        this.lastTopup = lastTopup;
        this.lastOperatorUpdate = lastOperatorUpdate;
        this.operatorLogoUrl = operatorLogoUrl;
    }

    /**
     * Returns null when phone_number is missing. Operator details come from a nested operator_data
     * map when one is present and otherwise from the top level, so both the nested layout written
     * by asMap and a flat layout are accepted. nickname and enabled are always read from the top
     * level.
     */
    public static PhoneNumber fromMap(Map<String, ?> responseMap) {
        String number = MapUtil.getResponseDataItem(responseMap, String.class, "phone_number");

        if (number == null) {
            return null;
        }

        // The raw Map.class lookup is narrowed to Map<String, ?>, hence the suppressed unchecked
        // warning.
        @SuppressWarnings("unchecked")
        final Map<String, ?> operator_info = MapUtil.getResponseDataItem(responseMap, Map.class, "operator_data");
        final Map<String, ?> operatorData = operator_info != null ? operator_info : responseMap;

        final String mobileBrand = MapUtil.getResponseDataItem(operatorData, String.class, "mobile_brand");
        final String operatorId = MapUtil.getResponseDataItem(operatorData, String.class, "operator_id");
        final String operatorName = MapUtil.getResponseDataItem(operatorData, String.class, "operator_name");
        final String circleName = MapUtil.getResponseDataItem(operatorData, String.class, "circle_name");
        final String circleId = MapUtil.getResponseDataItem(operatorData, String.class, "circle_id");

        final String nickname = MapUtil.getResponseDataItem(responseMap, String.class, "nickname");
        Boolean enabled = MapUtil.getResponseDataItem(responseMap, Boolean.class, "enabled");

        // With the string fallback, "true" in any letter case gives true and any other string
        // gives false, because Boolean.valueOf accepts only "true".
        if (enabled == null) {
            // this is to accommodate both a boolean and string-encoded boolean, but defaults to
            // true
            enabled = Boolean.valueOf(MapUtil.getResponseDataItem(responseMap, String.class, "enabled", "true"));
        }

        // Goes through the eight-argument constructor, so timeAdded and lastOperatorUpdate become
        // the current clock time and lastTopup becomes 0; none of the time fields and no logo URL
        // are taken from the map.
        return new PhoneNumber(number, Optional.ofNullable(mobileBrand), operatorId, circleId,
                               operatorName, circleName, nickname, enabled);
    }

    /**
     * Writes only the number, nickname, enabled flag and the operator fields nested under
     * operator_data. timeAdded, lastTopup, lastOperatorUpdate and operatorLogoUrl are left out, so
     * running fromMap on this result gives fresh times and no logo URL. An absent mobile brand is
     * written as null.
     */
    public Map<String, Object> asMap() {
        Map<String, Object> data = new HashMap<>();
        data.put("phone_number", this.getNumber());
        data.put("nickname", this.getNickname());
        data.put("enabled", this.isEnabled());

        Map<String, Object> operator_info = new HashMap<>();
        operator_info.put("mobile_brand", this.getMobileBrand().orElse(null));
        operator_info.put("operator_id", this.getOperatorId());
        operator_info.put("operator_name", this.getOperatorName());
        operator_info.put("circle_name", this.getCircleName());
        operator_info.put("circle_id", this.getCircleId());
        data.put("operator_data", operator_info);

        return data;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public String getNumber() {
        return number;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public Optional<String> getMobileBrand() {
        return mobileBrand;
    }

    public void setOperatorId(String id) {
        this.operatorId = id;
    }

    public void setOperatorName(String name) {
        this.operatorName = name;
    }

    public void setCircleId(String id) { this.circleId = id; }

    public void setCircleName(String name) {
        this.circleName = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getTimeAdded() {
        return timeAdded;
    }

    public void setTimeAdded(long time) {
        this.timeAdded = time;
    }

    public long getLastTopup() {
        return lastTopup;
    }

    public void setLastTopUp(long time) {
        this.lastTopup = time;
    }

    public long getLastOperatorUpdate() {
        return this.lastOperatorUpdate;
    }

    public void setOperatorLogoUrl(String url) {
        this.operatorLogoUrl = url;
    }

    public String getOperatorLogoUrl() {
        return this.operatorLogoUrl;
    }

    private String number;
    /**
     * fromMap wraps a missing brand with ofNullable, and asMap unwraps it back to null.
     */
    private Optional<String> mobileBrand;
    private String operatorId;
    private String circleId;
    private String operatorName;
    private String circleName;
    private String nickname;
    private boolean enabled;
    private long timeAdded;
    /**
     * 0 until a top-up time is set; every constructor except the full one starts it there.
     */
    private long lastTopup;
    private long lastOperatorUpdate = -1;
    private String operatorLogoUrl;

    private static final String TAG = PhoneNumber.class.getSimpleName();
}
