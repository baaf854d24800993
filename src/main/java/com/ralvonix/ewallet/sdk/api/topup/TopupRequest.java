/*
 * Requests a top-up of a product for a phone number on behalf of a source app, sending an
 * idempotency key with the session token. TopupResponse reads the resulting Balance from the
 * response data.
 */
package com.ralvonix.ewallet.sdk.api.topup;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.api.SessionRequest;
import com.ralvonix.ewallet.sdk.api.WalletApiResponse;
import com.ralvonix.ewallet.sdk.database.model.Balance;

import okhttp3.Response;

public class TopupRequest extends SessionRequest {
    public TopupRequest(String sessionToken, String productCode, String phoneNumber, String sourceApp, String idempotencyKey) {
        super();
        setSessionToken(sessionToken);
        addArg("phone_number", phoneNumber);
        addArg("product_code", productCode);
        addArg("source_app", sourceApp);
        // The key is sent as given; this request object does not generate one.
        addArg("idempotency_key", idempotencyKey);
    }

    @Override
    protected String endpoint() {
        return "topup/request_topup";
    }

    @Override
    public JanaApiResponse parseResponse(Response response) {
        return createResponse(response);
    }

    public TopupResponse createResponse(Response response) {
        return new TopupResponse(response);
    }

    public static class TopupResponse extends WalletApiResponse {
        private Balance balance;

        public TopupResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // Unlike most responses here, this neither calls super.parseExtra() nor checks
            // isSuccessful(). Balance.fromMap receives the whole response data map rather than a
            // nested item.
            balance = Balance.fromMap(this.responseData);
        }

        public Balance getBalance() {
            return balance;
        }
    }
}
