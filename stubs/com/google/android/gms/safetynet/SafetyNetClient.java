// Stand-in for Play services' SafetyNetClient. attest answers a plain attestation statement built
// from the request (the nonce, the app's package, the time; a JWS with no signature, "alg":"none"),
// and verifyWithRecaptcha answers a new token for the site key, as if the user passed the check.
// Both answer through Play services' own Task (play-services-tasks), so the listeners run on the
// main looper as with the real client; a bad request fails with an ApiException, as there.
package com.google.android.gms.safetynet;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SafetyNetClient {
    private static final int JWS_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private final Context context;

    SafetyNetClient(Context context) {
        this.context = context;
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        if (nonce == null || nonce.length < 16 || apiKey == null || apiKey.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "Bad attestation request")));
        }
        try {
            JSONObject payload = new JSONObject()
                    .put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP))
                    .put("timestampMs", System.currentTimeMillis())
                    .put("apkPackageName", context.getPackageName())
                    .put("ctsProfileMatch", true)
                    .put("basicIntegrity", true);
            String jws = encode("{\"alg\":\"none\"}") + "." + encode(payload.toString()) + ".";
            return Tasks.forResult(new SafetyNetApi.AttestationResponse(jws));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        if (siteKey == null || siteKey.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "Missing site key")));
        }
        String token = encode(siteKey) + "." + UUID.randomUUID().toString().replace("-", "");
        return Tasks.forResult(new SafetyNetApi.RecaptchaTokenResponse(token));
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), JWS_FLAGS);
    }
}
