package com.alrarel.browser.ntp.shortcuts;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.GridLayoutManager;

import com.alrarel.browser.R;
import com.alrarel.browser.customviews.shortcuts.ShortcutRecyclerView;
import com.alrarel.browser.managers.ShortcutsManager;
import com.alrarel.browser.models.shortcut.Shortcut;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The shortcuts page lists the shortcuts grouped by category, in first-seen order, each
 * group under a header that takes a whole row of the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsPageTest {

    private static Shortcut link(String title, String category) {
        return new Shortcut(title, "", "https://" + title + ".example/", "", category, false, 0);
    }

    @Test
    public void shortcutsAreGroupedUnderFullWidthHeaders() {
        List<Shortcut> grouped = ShortcutsManager.getInstance().generateCategoryGroups(
                Arrays.asList(link("a1", "A"), link("b1", "B"), link("a2", "A")));
        ShortcutsAdapter adapter = new ShortcutsAdapter(null, R.layout.shortcut_speed_dial_item);
        adapter.setShortcuts(grouped);
        ShortcutRecyclerView grid = new ShortcutRecyclerView(RuntimeEnvironment.getApplication());
        grid.setUpShortcutsAdapter(adapter);

        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        int row = ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
        String[] expected = {"A", "a1", "a2", "B", "b1"};
        assertEquals(expected.length, adapter.getItemCount());
        for (int i = 0; i < expected.length; i++) {
            boolean header = expected[i].length() == 1;
            assertEquals(header ? ShortcutType.HEADER : ShortcutType.LINK, adapter.getItemViewType(i));
            assertEquals(expected[i], header ? grouped.get(i).getCategory() : grouped.get(i).getTitle());
            assertEquals(header ? row : 1, spans.getSpanSize(i));
        }
    }
}
