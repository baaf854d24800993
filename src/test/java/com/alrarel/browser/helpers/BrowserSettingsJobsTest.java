package com.alrarel.browser.helpers;

import static com.alrarel.browser.AppUnderTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.R;
import com.alrarel.browser.customviews.BasementRecyclerView;
import com.alrarel.browser.events.NightModeToggleEvent;
import com.alrarel.browser.managers.PreferencesManager;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.models.basement.BasementItem;

import java.util.ArrayList;
import java.util.List;

import org.chromium.chrome.browser.document.ChromeLauncherActivity;
import org.chromium.chrome.browser.preferences.Preferences;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The browser's own settings a registered user reaches from the browser screen: night mode
 * and full screen from the basement, and the default-browser flow.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserSettingsJobsTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.registered("919800000401");

    @Before
    public void setUp() throws Exception {
        AppUnderTest.startExperiments();
    }

    private static void findRecyclers(View view, List<BasementRecyclerView> found) {
        if (view instanceof BasementRecyclerView) found.add((BasementRecyclerView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findRecyclers(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Opens the basement from the bottom nav and taps the item's row. */
    public static void tapBasementItem(AlraRelBrowserActivity activity, BasementItem item) throws Exception {
        activity.findViewById(R.id.alrarel_bottom_nav_bar_hamburger).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<BasementRecyclerView> recyclers = new ArrayList<>();
        findRecyclers(activity.getWindow().getDecorView(), recyclers);
        for (BasementRecyclerView recycler : recyclers) {
            int position = recycler.getAdapter().getPosition(item);
            if (position < 0) continue;
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
            assertNotNull(item + " row not shown", holder);
            holder.itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        throw new AssertionError(item + " not in the basement");
    }

    /** The basement's night mode item dims the screen, and again turns it back. */
    @Test
    public void nightModeToggleDimsTheScreen() throws Exception {
        AlraRelBrowserActivity activity = test.openBrowser();
        View overlay = activity.findViewById(NightModeHelper.getNightModeId());
        assertEquals(View.GONE, overlay.getVisibility());

        tapBasementItem(activity, BasementItem.NIGHT_MODE);
        assertTrue(NightModeHelper.isNightModeOn());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(EventBus.getDefault().getStickyEvent(NightModeToggleEvent.class).isNightModeOn());

        tapBasementItem(activity, BasementItem.NIGHT_MODE);
        assertFalse(NightModeHelper.isNightModeOn());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    /** The basement's share item with no tab left open shares nothing and closes the basement. */
    @Test
    public void shareWithNoTabClosesTheBasement() throws Exception {
        AlraRelBrowserActivity activity = test.openBrowser();
        activity.getTabModelSelector().closeTab(activity.getActivityTab());
        tapBasementItem(activity, BasementItem.SHARE);
        assertFalse(activity.isPartialVisible());
    }

    /**
     * The basement's full screen item hides the system bars, and again shows them; focus
     * leaving the URL bar in full screen applies it again.
     */
    @Test
    public void fullScreenToggleSetsSystemUiFlags() throws Exception {
        AlraRelBrowserActivity activity = test.openBrowser();
        View decor = activity.getWindow().getDecorView();
        tapBasementItem(activity, BasementItem.FULLSCREEN);
        assertTrue(FullScreenHelper.isFullScreen());
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());

        decor.setSystemUiVisibility(0);
        FullScreenHelper.setIsUrlGainingFocus(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());

        tapBasementItem(activity, BasementItem.FULLSCREEN);
        assertFalse(FullScreenHelper.isFullScreen());
        assertEquals(0, decor.getSystemUiVisibility());
    }

    /**
     * Coming back from setting the default browser closes the settings tab, says whether it
     * worked, reopens settings and syncs the rewards (which report the default-browser state).
     */
    @Test
    public void returnFromSettingDefaultBrowser() throws Exception {
        // Android lists the manifest's launcher among the browsers, and the user picks it.
        ComponentName launcher = new ComponentName(test.app, ChromeLauncherActivity.class);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertTrue(test.app.getPackageManager().queryIntentActivities(view, PackageManager.MATCH_DEFAULT_ONLY)
                .stream().anyMatch(info -> launcher.getClassName().equals(info.activityInfo.name)));
        assertFalse(DefaultBrowserHelper.isDefaultBrowser());
        test.app.getPackageManager().addPreferredActivity(AppUnderTest.webFilter(), IntentFilter.MATCH_CATEGORY_SCHEME, null, launcher);
        assertTrue(DefaultBrowserHelper.isDefaultBrowser());

        Intent back = new Intent(test.app, AlraRelBrowserActivity.class).putExtra("setting_default_browser", true);
        AlraRelBrowserActivity activity = test.openBrowser(back);
        assertEquals(activity.getString(R.string.default_browser_set_to_alrarel), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getIntent().hasExtra("setting_default_browser"));
        Intent next = shadowOf(test.app).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), next.getComponent().getClassName());
        await(() -> ReferralManager.getReferralValue() == 200);
    }

    /**
     * The default-browser prompt comes once, when the app comes to the foreground on
     * the third day it is opened on.
     */
    @Test
    public void appOpenPromptOnTheThirdDayOnce() throws Exception {
        PreferencesManager.setUniqueDaysSeenInApp(2);
        PreferencesManager.setLastDaySeenInApp("yesterday");
        assertFalse(DefaultBrowserHelper.shouldShowAppOpenPrompt());

        test.openBrowser();
        assertEquals(3, PreferencesManager.getUniqueDaysSeenInApp());
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(DefaultBrowserHelper.shouldShowAppOpenPrompt());
    }
}
