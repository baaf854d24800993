/*
 * Shared base for each login UI block: it looks up a root view by resource ID in the activity.
 * initialize runs the subclass's initViews and then updateUI, which shows the block when isActive
 * is true and hides it with GONE otherwise. The activity's layout must already contain that ID, or
 * rootView is null and show or hide throw NullPointerException.
 */
package com.ralvonix.ewallet.sdk.ui.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

/**
 * Base class for all login methods
 */
public abstract class BaseLogin {

    private Context appContext;
    protected View rootView;

    public BaseLogin(Activity activity, int loginResourceId) {
        this.appContext = activity.getApplicationContext();
        rootView = activity.findViewById(loginResourceId);
    }

    public BaseLogin(Fragment fragment, int loginResourceId) {
        // The fragment must be attached, since its activity supplies both the context and the view
        // lookup.
        this(fragment.getActivity(), loginResourceId);
    }

    public void initialize() {
        initViews();
        updateUI();
    }

    protected Context getContext() {
        return appContext;
    }

    protected abstract void initViews();

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void updateUI() {
        if (isActive()) {
            show();
        } else {
            hide();
        }
    }

    public abstract boolean isActive();

    public void onDestroy() { }

}
