/*
 * Error-payload result for a finished registration. It carries the user id, phone number, prepaid
 * and lucky-precredit flags, and the experiment data from the payload, all read once in the
 * payload constructor and exposed through getters.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;
import com.ralvonix.apiclient.util.MapUtil;

import java.util.Map;

public class RegistrationComplete extends JanaApiError {

    private boolean userPrepaid;
    private boolean luckyPrecredited;
    private String userId;
    private String phoneNumber;
    private Map<String, Object> experimentData;

    public RegistrationComplete() {
        super();
        this.messageId = R.string.registration_complete;
    }

    public RegistrationComplete(Map<String, Object> errorData) {
        super();
        // Read directly, so a missing user_id leaves null. The other entries go through MapUtil,
        // with both flags defaulting to false.
        this.userId = (String)errorData.get("user_id");
        this.luckyPrecredited = (boolean)MapUtil.getResponseDataItem(errorData, Boolean.class, "lucky_browser_precredited", false);
        this.phoneNumber = MapUtil.getResponseDataItem(errorData, String.class, "phone_number");
        this.userPrepaid = (boolean)MapUtil.getResponseDataItem(errorData, Boolean.class, "user_prepaid", false);
        // Unchecked cast of the raw Map returned for experiment_data.
        this.experimentData = (Map<String, Object>)MapUtil.getResponseDataItem(errorData, Map.class, "experiment_data");
        this.messageId = R.string.registration_complete;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isUserPrepaid() {
        return userPrepaid;
    }

    public boolean hasReceivedLuckyPrecredit() {
        return luckyPrecredited;
    }

    public Map<String, Object> getExperimentData() {
        return experimentData;
    }
}
