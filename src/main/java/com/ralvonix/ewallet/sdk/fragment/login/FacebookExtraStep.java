/*
 * Country confirmation step of the Facebook login flow. It reuses the view binding, setup and
 * refresh of CountrySelectFragment unchanged, and supplies only its own layout, title, description
 * and step kind. The next button is enabled only while hasCountry() reports a chosen country, and
 * only while this step is the current one.
 */
package com.ralvonix.ewallet.sdk.fragment.login;

import android.view.View;

import com.ralvonix.ewallet.sdk.R;

public class FacebookExtraStep extends CountrySelectFragment {
    private static final String TAG = FacebookExtraStep.class.getSimpleName();

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override public void bindViews(View rootView) {
        super.bindViews(rootView);
    }

    @Override public int getTitleResId() {
        return R.string.almost_done;
    }

    @Override public int getDescriptionResId() {
        return R.string.confirm_your_country;
    }

    @Override public void setupViews() {
        super.setupViews();
    }

    @Override
    public void refreshViews() {
        super.refreshViews();
    }

    @Override public int getLayoutResId() {
        return R.layout.ewallet_fragment_fb_login_extra;
    }

    public int getDoneButtonText() {
        return R.string.done;
    }

    @Override public Step getStep() {
        return Step.FACEBOOK_EXTRA;
    }

    @Override public void validateInput() {
        if (canHandleStep()) {
            setProgressVisible(hasCountry());
        }
    }
}
