/*
 * Signs requests just before their body is built. body first removes any old signature and stores
 * whole-number arguments as Long. It then hashes asJSON, stores the result as "signature", and
 * lets the parent build the body. Removing first keeps an earlier signature out of the hash when
 * body is called more than once.
 */
package com.ralvonix.apiclient.api;

import android.util.Log;

import com.ralvonix.apiclient.util.JSONHasher;

import java.security.NoSuchAlgorithmException;
import java.util.Map;

import okhttp3.RequestBody;

public abstract class SignedJanaApiRequest<R extends JanaApiResponse> extends JanaApiRequest<R> {
    private static final String TAG = SignedJanaApiRequest.class.getSimpleName();

    @Override
    public RequestBody body() {
        delArg("signature");
        convertWholeNumbers(getArgs());
        try {
            // If hashing throws, the error is logged and the body is built without a signature.
            String signature = JSONHasher.hash(asJSON());
            addArg("signature", signature);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return super.body();
    }

    /**
     * For example, 3.0 becomes 3L while 3.5 stays a Double, so a whole number serializes the same
     * way whether it was added as int, long or 3.0.
     */
    private void convertWholeNumbers(Map<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value != null && value instanceof Number) {
                Number valNumber = (Number) value;
                Long convert = valNumber.longValue();
                if (valNumber.doubleValue() == convert.longValue()) {
                    addArg(entry.getKey(), convert);
                }
            }
        }
    }
}
