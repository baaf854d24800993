package com.ralvonix.ewallet.sdk;

/**
 * Holds a switch map for {@link LoginMethod} ordinals
 */

class LoginMethodSwitchMap {

    /**
     * Switch map for {@link LoginMethod}
     */
    final static int[] loginMethodOrdinals = new int[LoginMethod.values().length];
    static {
        // Each slot is set in its own try, so a missing constant leaves only its slot at 0. Zero
        // means unmapped, and 1, 2 and 3 are FACEBOOK, PHONE and EMAIL.
        try {
            loginMethodOrdinals[LoginMethod.FACEBOOK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            loginMethodOrdinals[LoginMethod.PHONE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            loginMethodOrdinals[LoginMethod.EMAIL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }

}
