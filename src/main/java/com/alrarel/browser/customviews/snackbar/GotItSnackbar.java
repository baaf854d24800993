package com.alrarel.browser.customviews.snackbar;

import android.view.View;
import android.view.ViewGroup;

import com.alrarel.browser.R;

/**
 * A message that stays until the user taps "Got it".
 */
public class GotItSnackbar extends AlraRelSnackbar<GotItSnackbar> {

    private GotItSnackbar(ViewGroup parent, View content) {
        super(parent, content);
    }

    public static GotItSnackbar make(ViewGroup parent, String message) {
        GotItSnackbar snackbar = new GotItSnackbar(parent, inflateContent(parent));
        snackbar.setText(message);
        snackbar.setAction(parent.getContext().getString(R.string.snackbar_got_it), null);
        snackbar.setDuration(LENGTH_INDEFINITE);
        return snackbar;
    }
}
