// Stand-in for Play services' SafetyNet entry point (device attestation and reCAPTCHA), which runs in
// the device's Play services app and Google's servers. See SafetyNetClient for what it answers.
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet {

    private SafetyNet() {}

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient(context);
    }
}
