/*
 * Swaps in a different above-the-fold layout for the new tab page recycler view by overriding the
 * parent's layout hook; the constructor just passes the context through.
 */
package com.alrarel.browser.ntp.cards;

import android.content.Context;

import com.alrarel.browser.R;

import org.chromium.chrome.browser.ntp.cards.NewTabPageRecyclerView;

public class AlraRelNewTabPageRecyclerView extends NewTabPageRecyclerView {

    public AlraRelNewTabPageRecyclerView(Context context) {
        super(context);
    }

    @Override
    protected int getAboveTheFoldLayoutResource() {
        return R.layout.alrarel_new_tab_page_layout;
    }
}
