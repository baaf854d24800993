package com.cyratra.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the attribution popup ("popup.cyratra.com") in a dialog over the activity instead of
 * leaving the app.
 */
public class PopupHandler {

    /**
     * @return true when the popup is shown; false when the context is no running activity, so
     *         the caller opens the URL elsewhere.
     */
    public static boolean handlePopup(Context context, String url) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return false;
        }
        WebView popupView = new WebView(context);
        popupView.setWebViewClient(new WebViewClient());
        popupView.loadUrl(url);
        new AlertDialog.Builder(context)
                .setView(popupView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }
}
