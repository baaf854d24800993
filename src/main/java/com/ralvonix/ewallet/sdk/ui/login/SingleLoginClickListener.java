/*
 * Click handler for the mobile login button: it starts the registration flow with the default
 * login method and any preset credential from the SingleLogin, then counts a registration start
 * for that method.
 */
package com.ralvonix.ewallet.sdk.ui.login;

import android.view.View;

import com.ralvonix.ewallet.sdk.LoginMethod;
import com.ralvonix.ewallet.sdk.WalletSDK;

class SingleLoginClickListener implements View.OnClickListener {

    final SingleLogin login;

    SingleLoginClickListener(SingleLogin dis) {
        login = dis;
    }

    @Override
    public void onClick(View view) {
        // getContext is protected in BaseLogin and is reachable here because this class shares its
        // package.
        WalletSDK.startRegistrationFlow(login.getContext(), LoginMethod.getDefault(), login.defaultCredential);
        WalletSDK.countRegistrationStart(login.getContext(), LoginMethod.getDefault());
    }

}
