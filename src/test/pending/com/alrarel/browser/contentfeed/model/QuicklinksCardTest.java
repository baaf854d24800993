package com.alrarel.browser.contentfeed.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarel.browser.managers.PopularSitesManager;
import com.alrarel.browser.models.website.WebsiteResource;
import com.alrarel.browser.utilities.SharedPrefs;

import org.chromium.base.ContextUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import apiserver.ApiServer;

/**
 * D4: the feed's popular websites card shows once the popular sites came from the server, and
 * the server is asked at most once in ten minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class QuicklinksCardTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        server.pointAppHere();
        ContextUtils.initApplicationContext(RuntimeEnvironment.getApplication());
        SharedPrefs.putString("reg_status", "REGISTERED");
    }

    @After
    public void tearDown() {
        server.stop();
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
}
