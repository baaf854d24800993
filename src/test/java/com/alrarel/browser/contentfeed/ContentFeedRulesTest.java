package com.alrarel.browser.contentfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarel.browser.contentfeed.model.ContentFeedCardModel;
import com.alrarel.browser.contentfeed.model.ContentFeedCardModelFactory;
import com.alrarel.browser.contentfeed.model.DailyHuntCardModel;
import com.alrarel.browser.contentfeed.model.DiscoveryBonusCardModel;
import com.alrarel.browser.contentfeed.model.VideoCardModel;
import com.alrarel.browser.StartJobsTest;
import com.alrarel.browser.api.blendedcontentfeed.GetContentFeedRequest;
import com.alrarel.browser.contentfeed.repository.ContentFeedRepository;
import com.alrarel.browser.utilities.ApiClient;
import com.ralvonix.ewallet.sdk.BrowserUserTestSupport;

import org.chromium.base.ContextUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import apiserver.ApiServer;

/** The blended feed's card rules: which JSON makes which card, and what is dropped. */
@RunWith(RobolectricTestRunner.class)
public class ContentFeedRulesTest {
    private static final String NEWS = "{'uuid':'n1','tag':'sports','title':'T','published_at':5,"
            + "'link':'https://example.org/a','source':'example.org'";

    @Before
    public void setUp() {
        ContextUtils.initApplicationContext(RuntimeEnvironment.getApplication());
    }

    private static ContentFeedCardModel card(String json) throws Exception {
        return ContentFeedCardModelFactory.getInstance().createModelFromJSON(new JSONObject(json));
    }

    @Test
    public void cardTypesFollowContentTypeAndView() throws Exception {
        assertEquals(16, card(NEWS + ",'content_type':'news_content','view':'full_image'}").getItemViewType());
        assertEquals(17, card(NEWS + ",'content_type':'news_content','view':'small_image'}").getItemViewType());
        // a video is always the small-image card, with or without a view in the JSON
        ContentFeedCardModel video = card(NEWS + ",'content_type':'video_content'}");
        assertTrue(video instanceof VideoCardModel);
        assertEquals(23, video.getItemViewType());
        // any HTML view is type 15
        assertEquals(15, card("{'content_type':'html_content','view':'other','html':'<b>x</b>','uuid':'h'}").getItemViewType());
        assertTrue(card("{'content_type':'dailyhunt_content','view':'v'}") instanceof DailyHuntCardModel);
        DiscoveryBonusCardModel bonus = (DiscoveryBonusCardModel) card(
                "{'content_type':'discovery_bonus_content','view':'v','point_value':50,'uuid':'b1'}");
        assertEquals(24, bonus.getItemViewType());
        assertEquals(DiscoveryBonusCardModel.STATE.NEW, bonus.getState());
        // Native ad cards by provider, their ad requested as they are parsed
        assertEquals(29, card("{'content_type':'ad_content','view':'v','ad_provider':'small_native_ad','placement_id':'p'}").getItemViewType());
        assertEquals(28, card("{'content_type':'ad_content','view':'v','ad_provider':'large_native_ad','placement_id':'p'}").getItemViewType());
    }

    @Test
    public void unknownOrIncompleteCardsAreDropped() throws Exception {
        assertNull(card("{'content_type':'poll','view':'v'}"));
        assertNull(card("{'view':'v'}"));
        // a news card without its link
        assertNull(card("{'uuid':'n','tag':'t','title':'T','published_at':1,'source':'s','content_type':'news_content','view':'small_image'}"));
        // only the two native ad providers make an ad card
        assertNull(card("{'content_type':'ad_content','view':'v','ad_provider':'banner','placement_id':'p'}"));
    }

    /** Reaches the repository's parser as the repository itself does. */
    static class Parser extends ContentFeedRepository {
        List<ContentFeedCardModel> parse(String json) {
            return parseContentFeedJSON(json, false);
        }

        GetContentFeedRequest.GetContentFeedResponse request(boolean firstPage) {
            return executeRequestBlocking(firstPage);
        }
    }

    /**
     * The stand-in's feed carries each card type the app parses, and a second new tab page
     * (the cached first page) pages on from the cards it holds, not from where the first one went.
     */
    @Test
    public void feedCarriesEachCardTypeAndPagesOnFromTheCardsHeld() throws Exception {
        StartJobsTest.newProcess();
        ApiServer server = BrowserUserTestSupport.startServerAndRegister(RuntimeEnvironment.getApplication(), "919800002301");
        try {
            Parser shown = new Parser();
            shown.handleContentFeedResponse(false, shown.request(true));
            String secondPage = shown.request(false).getRawResponseData();
            Parser again = new Parser();
            List<ContentFeedCardModel> cards = new ArrayList<>(again.loadFromCache().get());
            String next = again.request(false).getRawResponseData();
            assertEquals(secondPage, next);
            cards.addAll(again.parse(next));
            Set<Integer> types = new HashSet<>();
            for (ContentFeedCardModel card : cards) types.add(card.getItemViewType());
            assertEquals(new HashSet<>(Arrays.asList(15, 16, 17, 23, 24, 27, 28, 29)), types);
        } finally {
            ApiClient.setInstance(null);
            server.stop();
        }
    }

    /** A first page that can't be parsed leaves the cached feed as it was. */
    @Test
    public void unparsableFirstPageKeepsTheCachedFeed() {
        Parser repository = new Parser();
        repository.storeContentFeedRawJSON("{'feed_entries':[" + NEWS + ",'content_type':'news_content','view':'small_image'}]}");
        repository.handleContentFeedResponse(false, new GetContentFeedRequest.GetContentFeedResponse(null) {
            @Override
            public String getRawResponseData() {
                return "{'entries':[]}";
            }
        });
        assertEquals(1, repository.loadFromCache().get().size());
    }

    @Test
    public void badFeedItemsAreSkippedAndABadFeedIsNull() {
        String feed = "{'feed_entries':[" + NEWS + ",'content_type':'news_content','view':'small_image'},"
                + "{'content_type':'poll'}, 7]}";
        List<ContentFeedCardModel> models = new Parser().parse(feed);
        assertEquals(1, models.size());
        assertEquals("n1", ((com.alrarel.browser.contentfeed.model.NewsCardModel) models.get(0)).getUuid());
        assertNull(new Parser().parse("{'entries':[]}"));
    }
}
