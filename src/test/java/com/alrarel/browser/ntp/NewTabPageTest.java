package com.alrarel.browser.ntp;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.AlraRelBrowserApplication;
import com.alrarel.browser.StartJobsTest;
import com.alrarel.browser.contentfeed.ContentFeedAdapter;
import com.alrarel.browser.contentfeed.view.NewsCardFullImageViewHolder;
import com.alrarel.browser.managers.ContentFeedManager;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.SharedPrefs;

import java.time.Duration;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.content_public.browser.LoadUrlParams;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import apiserver.ApiServer;

/**
 * The new tab page opens in the browser's tab, its blended feed fills from the API
 * stand-in, and a tap on a news card opens the story in the tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", application = AlraRelBrowserApplication.class)
public class NewTabPageTest {
    private ApiServer server;
    private ActivityController<AlraRelBrowserActivity> controller;

    @Before
    public void setUp() throws Exception {
        // a new process (MoPub, which the browser starts, reaches no ad server)
        StartJobsTest.newProcess();
        server = ApiServer.start();
        server.pointAppHere();
        Application app = RuntimeEnvironment.getApplication();
        ContextUtils.initApplicationContext(app);
        app.getSharedPreferences("com.ralvonix.ewallet.sdk", 0).edit()
                .putString("com.ralvonix.ewallet.sdk.SESSION_TOKEN", "wallet-session")
                .putString("com.ralvonix.ewallet.sdk.USER_ID", "wallet-user")
                .commit();
        SharedPrefs.putString("reg_status", "REGISTERED");
        SharedPrefs.putString("session_token", "browser-session");
        SharedPrefs.putString("browser_user_id", "browser-user");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_run_flow", true).commit();
        // the blended feed is shown to registered users in India
        LocaleHelper.setCountry(LocaleHelper.INDIA_COUNTRY_CODE);
    }

    @After
    public void tearDown() {
        // closing the browser detaches the page, which stops its feed's event handler
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void feedFillsFromTheServerAndATapOpensTheStory() throws Exception {
        controller = Robolectric.buildActivity(AlraRelBrowserActivity.class).setup();
        AlraRelBrowserActivity activity = controller.get();
        Tab tab = activity.getActivityTab();
        assertTrue(tab.getNativePage() instanceof AlraRelNewTabPage);
        AlraRelNewTabPageView page = ((AlraRelNewTabPage) tab.getNativePage()).getAlraRelNewTabPageView();
        ViewPager pager = page.findViewById(com.alrarel.browser.R.id.alrarel_new_tab_viewpager);
        assertEquals(page.getRecyclerView(), pager.getChildAt(0));

        ContentFeedAdapter feed = (ContentFeedAdapter) page.getRecyclerView().getAdapter();
        int news = -1;
        for (long end = System.currentTimeMillis() + 10000; news < 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            for (int i = 0; i < feed.getItemCount() && news < 0; i++) {
                if (feed.getItemViewType(i) == 16) news = i;
            }
        }
        assertTrue("a full-image news card from the stand-in's first page", news >= 0);
        // the feed's settings card (language) heads the stories
        assertEquals(22, feed.getItemViewType(news - 1));

        RecyclerView list = page.getRecyclerView();
        NewTabPageViewHolder holder = feed.onCreateViewHolder(list, 16);
        feed.onBindViewHolder(holder, news);
        NewsCardFullImageViewHolder card = (NewsCardFullImageViewHolder) holder;
        assertTrue(card.headline.getText().toString().startsWith("Story 1 about "));
        holder.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab.getUrl(), tab.getUrl().startsWith("https://www.wikipedia.org/wiki/"));
    }

    /** The feed's news partner card shows the partner's item in the user's language; a tap opens its link. */
    @Test
    public void newsPartnerCardShowsAnItemInTheUsersLanguage() throws Exception {
        // Hindi chosen, as the language dialog stores it and starts the partner's feed anew
        SharedPrefs.putInt("content_language_selection_index", 1);
        ContentFeedManager.getInstance().getDailyHuntNewsRepository().startNewFeed();
        controller = Robolectric.buildActivity(AlraRelBrowserActivity.class).setup();
        Tab tab = controller.get().getActivityTab();
        RecyclerView list = ((AlraRelNewTabPage) tab.getNativePage()).getAlraRelNewTabPageView().getRecyclerView();
        ContentFeedAdapter feed = (ContentFeedAdapter) list.getAdapter();
        NewTabPageViewHolder holder = feed.onCreateViewHolder(list, 27);
        TextView headline = holder.itemView.findViewById(com.alrarel.browser.R.id.content_card_news_small_headline);
        // the card shows its item once the item has arrived from the partner's API
        for (long end = System.currentTimeMillis() + 10000; headline.getText().length() == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            for (int i = 0; i < feed.getItemCount(); i++) {
                if (feed.getItemViewType(i) == 27) feed.onBindViewHolder(holder, i);
            }
        }
        assertEquals(View.VISIBLE, headline.getVisibility());
        holder.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab.getUrl(), tab.getUrl().contains("lang=hi") && tab.getUrl().contains("puid="));
    }

    /** Back from a story shows the feed where it was, past its first page. */
    @Test
    public void backFromAStoryReturnsToTheFeedPosition() throws Exception {
        for (int i = 0; i < 10; i++) {
            server.addContentEntry("news", "en", "More news " + i, "", "https://news.example/" + i);
        }
        controller = Robolectric.buildActivity(AlraRelBrowserActivity.class).setup();
        Tab tab = controller.get().getActivityTab();
        AlraRelNewTabPageView page = ((AlraRelNewTabPage) tab.getNativePage()).getAlraRelNewTabPageView();
        ContentFeedAdapter feed = (ContentFeedAdapter) page.getRecyclerView().getAdapter();
        idleUntil(() -> feed.getContentFeedItemCount() > 0);
        int firstPage = feed.getContentFeedItemCount();
        for (int pages = 2; pages <= 3; pages++) {
            int loaded = feed.getContentFeedItemCount();
            // asked again while an earlier request is still running (the repository drops it)
            idleUntil(() -> {
                ContentFeedManager.getInstance().loadNextPage();
                return feed.getContentFeedItemCount() > loaded;
            });
        }
        page.getRecyclerView().scrollToPosition(feed.getItemCount() - 1);
        idleUntil(() -> false);
        int saved = page.getScrollPosition();
        assertTrue(saved > feed.getContentPositionOffset() + firstPage);

        tab.loadUrl(new LoadUrlParams("https://www.wikipedia.org/wiki/Story", 0));
        tab.goBack();
        // the page restores its position once its cached cards are in (UPDATE_DELAY_MILLIS on)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ContentFeedAdapter.UPDATE_DELAY_MILLIS));
        LinearLayoutManager back = ((AlraRelNewTabPage) tab.getNativePage()).getAlraRelNewTabPageView()
                .getRecyclerView().getLinearLayoutManager();
        idleUntil(() -> back.findLastVisibleItemPosition() >= saved);
        assertTrue(back.findFirstVisibleItemPosition() <= saved && saved <= back.findLastVisibleItemPosition());
    }
}
