package com.alrarel.browser.utilities;

import java.util.UUID;

/**
 * The id of this app install: made once and kept until the app's data is cleared. The wallet SDK
 * gets it as its host instance id.
 */
public class InstanceIDHelper {
    private static final String INSTANCE_ID = "instance_id";

    public static synchronized String getInstanceID() {
        String instanceId = SharedPrefs.getString(INSTANCE_ID);
        if (StringUtils.isBlank(instanceId)) {
            instanceId = UUID.randomUUID().toString();
            SharedPrefs.putString(INSTANCE_ID, instanceId);
        }
        return instanceId;
    }
}
