// Stand-in for Play services' SafetyNetApi responses: the attestation's signed statement (JWS) and
// the reCAPTCHA token.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    class AttestationResponse {
        private final String jwsResult;

        AttestationResponse(String jwsResult) {
            this.jwsResult = jwsResult;
        }

        public String getJwsResult() {
            return jwsResult;
        }
    }

    class RecaptchaTokenResponse {
        private final String tokenResult;

        RecaptchaTokenResponse(String tokenResult) {
            this.tokenResult = tokenResult;
        }

        public String getTokenResult() {
            return tokenResult;
        }
    }
}
