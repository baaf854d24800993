package com.alrarel.browser.ntp.cards;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alrarel.browser.R;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older card set's spacing. Cards sit one gap apart: each carries the gap below and at
 * its sides, none above, whatever the host set before.
 */
@RunWith(RobolectricTestRunner.class)
public class AlraRelGapCardViewHolderTest {

    @Test
    public void cardsCarryTheGapBelowAndAtTheSidesOnly() {
        Context context = RuntimeEnvironment.getApplication();
        SuggestionsRecyclerView list = new SuggestionsRecyclerView(context);
        AlraRelGapCardViewHolder card = new AlraRelGapCardViewHolder(R.layout.new_tab_page_default_browser,
                list, new UiConfig(list), new ContextMenuManager(null, null, null));
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(10, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 99;
        card.itemView.setLayoutParams(params);

        card.onBindViewHolder();

        int gap = context.getResources().getDimensionPixelSize(R.dimen.alrarel_card_gap);
        assertEquals(0, params.topMargin);
        assertEquals(gap, params.bottomMargin);
        assertEquals(gap, params.leftMargin);
        assertEquals(gap, params.rightMargin);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
    }
}
