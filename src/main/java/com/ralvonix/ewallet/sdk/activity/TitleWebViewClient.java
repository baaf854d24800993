/*
 * Sets the activity's title to the page's own title whenever a page finishes loading.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class TitleWebViewClient extends WebViewClient {
  final EWalletWebViewActivity activity;

  TitleWebViewClient(EWalletWebViewActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    activity.setTitle(view.getTitle());
  }
}
