// Stand-in for Firebase JobDispatcher's Job and Job.Builder: a job's service, tag and schedule.
package com.firebase.jobdispatcher;

public final class Job implements JobParameters {
    private final Class<? extends JobService> service;
    private final String tag;
    private final int[] constraints;
    private final Trigger trigger;
    private final boolean recurring;
    private final int lifetime;
    private final boolean replaceCurrent;

    private Job(Builder builder) {
        this.service = builder.service;
        this.tag = builder.tag;
        this.constraints = builder.constraints;
        this.trigger = builder.trigger;
        this.recurring = builder.recurring;
        this.lifetime = builder.lifetime;
        this.replaceCurrent = builder.replaceCurrent;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String getService() {
        return service.getName();
    }

    Class<? extends JobService> getServiceClass() {
        return service;
    }

    @Override
    public boolean isRecurring() {
        return recurring;
    }

    public int[] getConstraints() {
        return constraints;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public int getLifetime() {
        return lifetime;
    }

    public boolean shouldReplaceCurrent() {
        return replaceCurrent;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private int[] constraints = new int[0];
        private Trigger trigger = Trigger.executionWindow(0, 0);
        private boolean recurring;
        private int lifetime;
        private boolean replaceCurrent;

        Builder() {}

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Job build() {
            if (service == null || tag == null) {
                throw new IllegalArgumentException("A job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
