package com.ralvonix.apiclient.models;

/**
 * Emulator checks over the DeviceProperty values, tried in declaration order by NetworkResolver.
 * Each reports its property when the value looks like an emulator build, NONE otherwise.
 */
public enum NetworkDetector {
    FINGERPRINT(DeviceProperty.FINGERPRINT) {
        @Override
        boolean matches(String value) {
            return value.startsWith("generic") || value.startsWith("unknown");
        }
    },
    MODEL(DeviceProperty.MODEL) {
        @Override
        boolean matches(String value) {
            return value.contains("google_sdk") || value.contains("Emulator")
                    || value.contains("Android SDK built for");
        }
    },
    DEVICE(DeviceProperty.DEVICE) {
        @Override
        boolean matches(String value) {
            return value.startsWith("generic");
        }
    },
    PRODUCT(DeviceProperty.PRODUCT) {
        @Override
        boolean matches(String value) {
            return value.equals("sdk") || value.contains("google_sdk") || value.startsWith("sdk_")
                    || value.contains("vbox86");
        }
    },
    // ro.kernel.qemu is 1 only when running on the qemu emulator
    KERNEL(DeviceProperty.KERNEL) {
        @Override
        boolean matches(String value) {
            return value.equals("1");
        }
    },
    // ro.secure is 0 on emulator and other insecure builds
    SECURE(DeviceProperty.SECURE) {
        @Override
        boolean matches(String value) {
            return value.equals("0");
        }
    };

    private final DeviceProperty property;

    NetworkDetector(DeviceProperty property) {
        this.property = property;
    }

    abstract boolean matches(String value);

    public DeviceProperty detect() {
        String value = property.getValue();
        return value != null && matches(value) ? property : DeviceProperty.NONE;
    }
}
