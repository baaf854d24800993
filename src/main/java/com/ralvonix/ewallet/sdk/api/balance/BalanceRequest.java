/*
 * A signed session request for the user's balance in one currency. parseResponse turns the HTTP
 * response into a BalanceResponse, which builds a Balance from the response data.
 */
package com.ralvonix.ewallet.sdk.api.balance;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.api.SessionRequest;
import com.ralvonix.ewallet.sdk.database.model.Balance;

import okhttp3.Response;

public class BalanceRequest extends SessionRequest {

    @Override
    public JanaApiResponse parseResponse(Response response) {
        // The raw return type is used here, so callers cast the result to BalanceResponse to reach
        // getBalance.
        return createResponse(response);
    }

    public BalanceRequest(String sessionToken, String currencyCode) {
        setSessionToken(sessionToken);
        addArg("currency_code", currencyCode);
    }

    @Override
    protected String endpoint() {
        return "user/get_balance";
    }

    public BalanceResponse createResponse(Response response) {
        return new BalanceResponse(response);
    }

    public static class BalanceResponse extends JanaApiResponse {

        private Balance balance;

        public BalanceResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            super.parseExtra();
            balance = Balance.fromMap(responseData);
            // A missing or unparseable balance marks the whole response unsuccessful, so callers
            // should check isSuccessful before getBalance, which can then return null.
            if (balance == null) {
                setSuccessful(false);
            }
        }

        public Balance getBalance() {
            return balance;
        }
    }
}
