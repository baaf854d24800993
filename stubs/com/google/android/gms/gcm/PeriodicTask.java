// Stand-in for Play services' GCM Network Manager PeriodicTask: a task run every period seconds,
// within the last flex seconds of each period.
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {
    private final long period;
    private final long flex;

    private PeriodicTask(Builder builder) {
        super(builder.serviceName, builder.tag, builder.persisted, builder.updateCurrent,
                builder.requiresCharging, builder.requiredNetwork);
        this.period = builder.period;
        this.flex = builder.flex;
    }

    public long getPeriod() {
        return period;
    }

    public long getFlex() {
        return flex;
    }

    public static class Builder {
        private String serviceName;
        private String tag;
        private long period = -1;
        private long flex = -1;
        private boolean persisted;
        private boolean updateCurrent;
        private boolean requiresCharging;
        private int requiredNetwork = NETWORK_STATE_CONNECTED;

        public Builder() {}

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.serviceName = service.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setPeriod(long periodSeconds) {
            this.period = periodSeconds;
            return this;
        }

        public Builder setFlex(long flexSeconds) {
            this.flex = flexSeconds;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            this.persisted = persisted;
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            this.requiredNetwork = requiredNetwork;
            return this;
        }

        public PeriodicTask build() {
            if (period <= 0) {
                throw new IllegalArgumentException("A periodic task needs a period");
            }
            if (flex < 0) {
                flex = period / 10;
            }
            return new PeriodicTask(this);
        }
    }
}
