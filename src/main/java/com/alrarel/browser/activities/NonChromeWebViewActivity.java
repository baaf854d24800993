/*
 * Shows the page named by the "web_view_url" intent extra in the platform WebView and retitles the
 * activity with each loaded page's title. The back key walks the WebView history and finishes the
 * activity only when no earlier page remains, while the toolbar home item finishes at once.
 */
package com.alrarel.browser.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrarel.browser.R;

/**
 * An Activity dedicated to displaying content in a non-Chrome WebView.
 */
public class NonChromeWebViewActivity extends BaseAlraRelActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_non_chrome_web_view);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setTitle(view.getTitle());
            }
        });

        // Without the extra nothing is loaded and the WebView stays blank.
        String url = getIntent().getStringExtra("web_view_url");
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                    // return true so that onBackPressed() isn't called and the
                    // activity finish()'d by Android.
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Home skips the WebView history that the back key walks and closes the activity directly.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

}
