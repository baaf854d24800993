package com.alrarel.browser.contentfeed.repository;

import static org.junit.Assert.assertEquals;

import com.alrarel.browser.api.dailyhunt.DailyHuntNewsModel;
import com.alrarel.browser.utilities.SharedPrefs;
import com.ralvonix.apiclient.util.Clock;

import org.chromium.base.ContextUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * DailyHunt stories reach the feed's cards from the repository; a recent first page is
 * served from its cache, and rows without a deep link are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyHuntNewsRepositoryTest {

    @Before
    public void setUp() {
        ContextUtils.initApplicationContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void recentCachedPageServesStoriesWithDeepLinksInOrder() {
        SharedPrefs.putString("dailyhunt_snapshot", "{'data':{'nextPageUrl':'https://feed.example/next','rows':["
                + "{'id':'1','title':'First','deepLinkUrl':'dailyhunt://1'},"
                + "{'id':'2','title':'No link'},"
                + "{'id':'3','title':'Third','deepLinkUrl':'dailyhunt://3'}]}}");
        SharedPrefs.putLong("dailyhunt_first_page_fetch_time", Clock.getInstance().getTime());

        DailyHuntNewsRepository repository = new DailyHuntNewsRepository();
        repository.initialize();
        List<String> titles = new ArrayList<>();
        DailyHuntNewsRepository.DailyHuntArticleCallback collect =
                (DailyHuntNewsModel model) -> titles.add(model.getTitle());
        repository.popNextArticleAsync(collect);
        repository.popNextArticleAsync(collect);
        assertEquals(2, titles.size());
        assertEquals("First", titles.get(0));
        assertEquals("Third", titles.get(1));
    }
}
