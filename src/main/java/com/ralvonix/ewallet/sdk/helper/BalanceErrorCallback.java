package com.ralvonix.ewallet.sdk.helper;

import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiResponse;

/**
 * A balance request that got no response: logged only, the stored balance is kept.
 */
final class BalanceErrorCallback implements JanaApiResponse.FailureCallback {

    @Override
    public void onFailure() {
        Log.w(BalanceHelper.TAG, "Failed to fetch balance");
    }
}
