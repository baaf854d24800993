/*
 * Posted by postErrorCode: shows the toast for errorId, where -1 means the generic message, clears
 * processing, and then reports the failed login to LoginStatusNotifier.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.ewallet.sdk.LoginMethod;
import com.ralvonix.ewallet.sdk.LoginStatusNotifier;

class LoginFailureRunnable implements Runnable {
  final BaseLoginActivity activity;
  final int errorId;

  LoginFailureRunnable(BaseLoginActivity activity, int errorId) {
    this.activity = activity;
    this.errorId = errorId;
  }

  @Override
  public void run() {
    activity.showError(errorId);
    LoginMethod method = activity.getLoginMethod();
    // The notifier is skipped when the subclass returns no login method.
    if (method != null) {
      LoginStatusNotifier.loginFailed(method);
    }
  }
}
