// Stand-in for Chromium's org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView (Chromium is
// the browser host this app is built on and is not in the tree): the new tab page's list, laid out
// vertically, with touch that the context menus can turn off.
package org.chromium.chrome.browser.suggestions;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

public class SuggestionsRecyclerView extends RecyclerView {
    private final LinearLayoutManager mLayoutManager;
    private boolean mTouchEnabled = true;

    public SuggestionsRecyclerView(Context context) {
        super(context);
        mLayoutManager = new LinearLayoutManager(context);
        setLayoutManager(mLayoutManager);
    }

    public LinearLayoutManager getLinearLayoutManager() {
        return mLayoutManager;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return !mTouchEnabled || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return mTouchEnabled && super.onTouchEvent(e);
    }
}
