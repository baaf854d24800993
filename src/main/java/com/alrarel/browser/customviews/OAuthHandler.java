/*
 * Declares two hooks for handing an activity result's request code, result code and intent to an
 * implementer.
 */
package com.alrarel.browser.customviews;

import android.content.Intent;

public interface OAuthHandler {
  boolean handleActivityResult(int requestCode, int resultCode, Intent data);

  void onActivityResult(int requestCode, int resultCode, Intent data);
}
