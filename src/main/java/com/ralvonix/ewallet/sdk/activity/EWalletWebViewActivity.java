/*
 * Shows the page named by the "webview_url" intent extra in a WebView under a toolbar, and
 * TitleWebViewClient replaces the title when each page finishes loading. The back key steps back
 * through the web history and finishes the activity once none is left. The toolbar's up arrow
 * finishes the activity at once. Without the extra, no page is loaded.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;

import com.ralvonix.ewallet.sdk.R;

public class EWalletWebViewActivity extends AppCompatActivity {

  private WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ewallet_activity_web_view);
    this.setupToolbar();

    webView = findViewById(R.id.webview);
    webView.setWebViewClient(new TitleWebViewClient(this));
    // When the extra is missing, nothing is loaded and the WebView stays empty.
    String url = getIntent().getStringExtra("webview_url");
    if (url != null) {
      webView.loadUrl(url);
    }
  }

  private void setupToolbar() {
    // The title starts empty until a loaded page supplies its own.
    setTitle("");
    // Set a Toolbar to replace the ActionBar.
    Toolbar toolbar = findViewById(R.id.activity_webview_toolbar);
    setSupportActionBar(toolbar);

    // Get the support ActionBar for this toolbar
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only key-down events for the back key are consumed here; every other key goes to the
    // superclass.
    if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
        case android.view.KeyEvent.KEYCODE_BACK:
          if (webView.canGoBack()) {
            webView.goBack();
          } else {
            finish();
          }
          return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    // The toolbar's up arrow arrives as android.R.id.home because setupToolbar enables home-as-up.
    if (item.getItemId() == android.R.id.home) {
      finish();
      handled = true;
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

}
