package com.cyratra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The recommendations widget. */
@RunWith(RobolectricTestRunner.class)
public class TaboolaWidgetTest {
    /** A widget for an article page, set up as a publisher's page sets it. */
    private static TaboolaWidget articleWidget(Activity activity) {
        return new TaboolaWidget(activity).setPublisher("alrarel-browser").setMode("thumbnails-a")
                .setPlacement("Below Article").setPageType("article").setPageUrl("https://news.example/today");
    }

    /** The article widget as the activity's content, with its page loaded. */
    private static TaboolaWidget shownWidget(Activity activity) {
        TaboolaWidget widget = articleWidget(activity);
        activity.setContentView(widget);
        widget.reload();
        return widget;
    }

    /** The widget's WebView, its last child. */
    private static WebView webView(TaboolaWidget widget) {
        return (WebView) widget.getChildAt(widget.getChildCount() - 1);
    }

    /** Its WebView loads the page built from assets/template.html with the widget's request in it. */
    @Test
    public void reloadLoadsThePageBuiltFromTheTemplate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The advertising id a previous start cached.
        activity.getSharedPreferences("com.cyratra.android.SHARED_PREFERENCES_KEY", Context.MODE_PRIVATE).edit()
                .putString("com.cyratra.android.ADVERTISING_ID_SHARED_PREFERENCES_KEY", "ad-id-1").commit();
        TaboolaWidget widget = articleWidget(activity);
        HashMap<String, String> command = new HashMap<>();
        command.put("category", "news");
        widget.addCommand(command);
        activity.setContentView(widget);
        widget.reload();

        WebView webView = webView(widget);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("https://cdn.cyratra.com/mobile-sdk/init/", page.baseUrl);
        assertTrue(page.data, page.data.contains("_taboola.push({category:'news'});_taboola.push({device:'ad-id-1'});"));
        assertTrue(page.data, page.data.contains("_taboola.push({'article': '' || 'auto', url: 'https://news.example/today'});"));
        assertTrue(page.data, page.data.contains("mode: 'thumbnails-a', container: 'taboola-widget', placement: 'Below Article', framework: 'mobile-sdk', target_type: 'mix'"));
        assertTrue(page.data, page.data.contains("<script async src=\"alrarel-browser.js\"></script>"));
    }

    /** A popup link that the popup handler declines (its screen is closing) opens in the browser once. */
    @Test
    public void declinedPopupLinkOpensOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaboolaWidget widget = shownWidget(activity);
        WebView webView = webView(widget);
        activity.finish();

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://popup.cyratra.com/about");
        assertEquals("https://popup.cyratra.com/about", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A rendered ad sets the widget's height, also before the largest drawable height is known. */
    @Test
    public void renderedAdSetsTheWidgetsHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaboolaWidget widget = shownWidget(activity);
        WebView webView = webView(widget);

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tbla://onRender?success=true&height=200");
        assertEquals(Math.round(200 * activity.getResources().getDisplayMetrics().density), widget.getLayoutParams().height);
    }

    /** Put back on screen, the widget tells its page once that it shows, and once more on a scroll. */
    @Test
    public void reattachedWidgetReportsThatItShowsOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaboolaWidget widget = shownWidget(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.setContentView(new View(activity));
        activity.setContentView(widget);

        ShadowLog.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, visibleReports());
        ShadowLog.clear();
        // What the window does on a scroll.
        ReflectionHelpers.callInstanceMethod(widget.getViewTreeObserver(), "dispatchOnScrollChanged");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, visibleReports());
    }

    private static long visibleReports() {
        return ShadowLog.getLogsForTag("TaboolaSDK").stream().filter(log -> log.msg.equals("Taboola visible")).count();
    }
}
