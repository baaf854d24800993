package com.alrarel.browser.contentfeed.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.R;
import com.alrarel.browser.api.shortcuts.ShortcutsRequest;
import com.alrarel.browser.contentfeed.ContentFeedAdapter;
import com.alrarel.browser.contentfeed.view.QuicklinksVisitedCardViewHolder;
import com.alrarel.browser.managers.PopularSitesManager;
import com.alrarel.browser.models.shortcut.Shortcut;
import com.alrarel.browser.models.website.WebsiteResource;
import com.alrarel.browser.ntp.AlraRelNewTabPage;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.SharedPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The feed's popular websites card shows once the popular sites came from the server, and
 * the server is asked at most once in ten minutes; the shortcut folders carry readable names.
 */
@RunWith(RobolectricTestRunner.class)
public class QuicklinksCardTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.registered("919800000901");

    @Before
    public void setUp() throws Exception {
        SharedPrefs.putString("reg_status", "REGISTERED");
    }

    @Test
    public void popularSitesFromTheServerShowTheCard() {
        assertFalse(new PopularWebsitesCardModel().shouldShowCard());
        List<WebsiteResource> sites = PopularSitesManager.refreshPopularSitesBlocking();
        assertFalse(sites.isEmpty());
        assertTrue(sites.get(0).getWebsiteUrl().startsWith("http"));
        assertTrue(new PopularWebsitesCardModel().shouldShowCard());
        // a second refresh within ten minutes asks nothing
        assertNull(PopularSitesManager.refreshPopularSitesBlocking());
    }

    @Test
    public void shortcutFoldersAreNamedByTheirCategory() {
        List<Shortcut> shortcuts = ApiClient.doRequest(new ShortcutsRequest("IN")).getResponse().getShortcutList();
        assertEquals("Wikipedia", shortcuts.get(0).getTitle());
        assertEquals("Education", shortcuts.get(0).getCategory());
    }

    /** The curated + visited quicklinks variant opens, its visited card bound before any most-visited answer. */
    @Test
    public void curatedAndVisitedVariantBindsTheVisitedCard() throws Exception {
        test.server.setExperiment("browser_quicklinks_cards_ff", 2, 1, null);
        test.server.setExperiment("browser_quicklinks_cards", 4, 0, null);
        AppUnderTest.updateExperiments();
        RecyclerView list = ((AlraRelNewTabPage) test.openBrowser().getActivityTab().getNativePage())
                .getAlraRelNewTabPageView().getRecyclerView();
        ContentFeedAdapter feed = (ContentFeedAdapter) list.getAdapter();
        int visited = -1;
        for (int i = 0; i < feed.getItemCount(); i++) {
            if (feed.getItemViewType(i) == 32) visited = i;
        }
        assertTrue("a visited quicklinks card", visited >= 0);
        list.scrollToPosition(visited);
        shadowOf(Looper.getMainLooper()).idle();
        QuicklinksVisitedCardViewHolder card = (QuicklinksVisitedCardViewHolder) list.findViewHolderForAdapterPosition(visited);
        assertEquals(View.VISIBLE, card.itemView.getVisibility());
        assertTrue(((RecyclerView) card.itemView.findViewById(R.id.homepage_quicklinks_grid)).getAdapter() != null);
    }
}
