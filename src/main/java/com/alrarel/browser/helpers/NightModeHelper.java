/*
 * Shows or hides a night-mode overlay view, found by the night_mode_overlay id, according to a
 * boolean stored in shared preferences, and injects that overlay into activity content, dialog
 * content or an app menu's parent. toggleNightMode flips the stored flag, posts a sticky
 * NightModeToggleEvent carrying the new value and then updates the activity's status bar.
 * Injection inflates a wrapper layout into the target group only once, applies the current
 * preference to it and brings the overlay forward. The dialog helpers then set the overlay's
 * height to match the dialog content, either at injection or by re-measuring later.
 */
package com.alrarel.browser.helpers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.customviews.bottomnav.AlraRelBottomNav;
import com.alrarel.browser.dialogs.BaseAlrarelDialogFragment;
import com.alrarel.browser.events.NightModeToggleEvent;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.SharedPrefs;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.toolbar.Toolbar;
import org.greenrobot.eventbus.EventBus;

public class NightModeHelper {
  private static final String LOG_TAG = NightModeHelper.class.getSimpleName();
  private static final int NIGHT_MODE_OVERLAY_ID = R.id.night_mode_overlay;

  /**
   * GONE rather than INVISIBLE, so a hidden overlay takes no layout space.
   */
  public static void showHideNightModeOverlay(View overlay, boolean isNightModeOn) {
    overlay.setVisibility(isNightModeOn ? View.VISIBLE : View.GONE);
  }

  public static void showHideNightModeOverlay(Activity activity, boolean isNightModeOn) {
    // The lookup searches the whole activity hierarchy, so the overlay must already have been
    // injected.
    showHideNightModeOverlay(activity.findViewById(NIGHT_MODE_OVERLAY_ID), isNightModeOn);
  }

  public static void showHideNightModeOverlay(Activity activity) {
    showHideNightModeOverlay(activity, isNightModeOn());
  }

  /**
   * Unlike the Activity overload, this searches only the given view's subtree and reads the stored
   * preference.
   */
  public static void showHideNightModeOverlay(View dropdown) {
    showHideNightModeOverlay(dropdown.findViewById(NIGHT_MODE_OVERLAY_ID), isNightModeOn());
  }

  public static boolean isNightModeOn() {
    // Defaults to off when the flag has never been written.
    return SharedPrefs.getBoolean("night_mode_enabled", false);
  }

  public static void toggleNightMode(AlraRelBrowserActivity activity) {
    // The new state is the inverse of the stored one: stored false writes true and posts an event
    // with true. Because the event is sticky, EventBus also delivers the latest value to
    // subscribers that register later.
    boolean isNightModeOn = !NightModeHelper.isNightModeOn();
    SharedPrefs.putBoolean("night_mode_enabled", isNightModeOn);
    EventBus.getDefault().postSticky(new NightModeToggleEvent(isNightModeOn));
    // Runs only after the preference is written and the event is posted.
    activity.setStatusBarColor();
  }

  public static void injectNightModeOverlayForDialog(BaseAlrarelDialogFragment dialog) {
    // Returns silently when either the fragment or its Dialog does not exist yet.
    if (dialog == null || dialog.getDialog() == null) {
      return;
    }

    View dialogContent = dialog.getDialog().findViewById(android.R.id.content);
    // The height is read before injection adds a child, and is given to the new overlay. When the
    // overlay already exists, injection returns empty and no height is set.
    int height = dialogContent.getHeight();
    Optional<View> overlayOpt = injectNightModeOverlay((ViewGroup) dialogContent);
    if (overlayOpt.isPresent()) {
      View overlay = overlayOpt.get();
      ViewGroup.LayoutParams params = overlay.getLayoutParams();
      params.height = height;
      overlay.setLayoutParams(params);
    }
  }

  public static void injectNightModeOverlayForActivity(Activity activity) {
    injectNightModeOverlay((ViewGroup) activity.findViewById(android.R.id.content));
  }

  // Resizes the night mode overlay to the measured height of the dialog content
  public static void remeasureDialog(BaseAlrarelDialogFragment dialog) {
    // No null check here, so the fragment must already have a Dialog.
    View content = dialog.getDialog().findViewById(android.R.id.content);
    View overlay = dialog.getDialog().findViewById(NIGHT_MODE_OVERLAY_ID);
    if (overlay != null) {
      // shrink the night mode overlay height to 1
      ViewGroup.LayoutParams overlayParams = overlay.getLayoutParams();
      // The overlay is a child of the content, so its old height would keep a wrap_content
      // measurement at least that tall. It is shrunk first so the content can report its natural
      // height.
      overlayParams.height = 1;
      overlay.setLayoutParams(overlayParams);

      // let the content wrap its children
      ViewGroup.LayoutParams contentParams = content.getLayoutParams();
      contentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      content.setLayoutParams(contentParams);
      content.invalidate();

      // Width is fixed to the current width, and height is UNSPECIFIED, so getMeasuredHeight
      // returns the height the children need.
      content.measure(View.MeasureSpec.makeMeasureSpec(content.getWidth(), View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

      // The overlay now covers exactly the measured content, and requestLayout applies both
      // changes.
      overlayParams.height = content.getMeasuredHeight();
      overlay.setLayoutParams(overlayParams);
      content.requestLayout();
    }
  }

  private static Optional<View> injectNightModeOverlay(ViewGroup wrapper) {
    // Guards against stacking a second overlay; the empty result tells dialog callers to skip
    // sizing.
    if (wrapper.findViewById(NIGHT_MODE_OVERLAY_ID) != null) {
      return Optional.empty();
    }
    // With a non-null root, View.inflate attaches the layout to wrapper and returns wrapper
    // itself. The overlay is therefore searched for inside the whole wrapper.
    View mainNightModeWrapper = View.inflate(ContextUtils.getApplicationContext(),
        R.layout.night_mode_overlay_wrapper, wrapper);
    // Sets the new overlay's visibility from the stored preference right away.
    NightModeHelper.showHideNightModeOverlay(wrapper);
    View overlay = mainNightModeWrapper.findViewById(NIGHT_MODE_OVERLAY_ID);
    // Reorders the overlay within its parent so it is drawn above its siblings.
    overlay.bringToFront();
    return Optional.of(overlay);
  }

  /**
   * The overlay must have FrameLayout.LayoutParams, or the cast fails. For example, a toolbar of
   * 56, a nav of 48 and a menu of 200 give a top margin of 56 and a bottom margin of 248. Views
   * that are not laid out yet report 0.
   */
  public static void fitOverlayWithNav(Toolbar toolbar, AlraRelBottomNav bottomToolbarNav, View overlay, View menuRecyclerView) {
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.getLayoutParams();
    params.topMargin = toolbar.getHeight();
    params.bottomMargin = bottomToolbarNav.getHeight() + menuRecyclerView.getHeight();
    overlay.setLayoutParams(params);
  }

  public static void injectNightModeOverlayForAppMenu(ListView listView) {
    // AdapterView does not accept direct addView calls, so the overlay goes into the list's parent
    // and sits beside the list.
    injectNightModeOverlay((ViewGroup) listView.getParent());
  }

  public static int getNightModeId() {
    return NIGHT_MODE_OVERLAY_ID;
  }
}
