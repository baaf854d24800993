// Stand-in for Play services' GCM Network Manager Task: a unit of background work for a
// GcmTaskService, told apart by its tag.
package com.google.android.gms.gcm;

public abstract class Task {
    public static final int NETWORK_STATE_CONNECTED = 0;
    public static final int NETWORK_STATE_UNMETERED = 1;
    public static final int NETWORK_STATE_ANY = 2;

    private final String serviceName;
    private final String tag;
    private final boolean persisted;
    private final boolean updateCurrent;
    private final boolean requiresCharging;
    private final int requiredNetwork;

    Task(String serviceName, String tag, boolean persisted, boolean updateCurrent,
            boolean requiresCharging, int requiredNetwork) {
        if (serviceName == null || tag == null) {
            throw new IllegalArgumentException("A task needs a service and a tag");
        }
        this.serviceName = serviceName;
        this.tag = tag;
        this.persisted = persisted;
        this.updateCurrent = updateCurrent;
        this.requiresCharging = requiresCharging;
        this.requiredNetwork = requiredNetwork;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getTag() {
        return tag;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public boolean isUpdateCurrent() {
        return updateCurrent;
    }

    public boolean getRequiresCharging() {
        return requiresCharging;
    }

    public int getRequiredNetwork() {
        return requiredNetwork;
    }
}
