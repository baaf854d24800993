package com.alrarel.browser.managers;

import com.appnext.actionssdk.ActionData;
import com.alrarel.browser.ntp.cards.categorizedquicklinks.CategorizedQuicklinksAdapter;
import com.ralvonix.ewallet.sdk.utility.Optional;

import org.chromium.base.Log;

/**
 * The "recommendations" row of the categorized quicklinks, which AppNext's actions SDK would
 * fill with app actions. That SDK is not bundled with this build (only its ActionData type is),
 * so there is no action source: the row is never shown and a request for actions hides it.
 */
public class AppNextActionsManager {
    private static final String TAG = AppNextActionsManager.class.getSimpleName();

    private static volatile AppNextActionsManager instance;

    public static AppNextActionsManager getInstance() {
        if (instance == null) {
            synchronized (AppNextActionsManager.class) {
                if (instance == null) {
                    instance = new AppNextActionsManager();
                }
            }
        }
        return instance;
    }

    /** The row is shown only when there is an SDK to fill it. */
    public static boolean shouldShowAppNextActions() {
        return getInstance().getActionSdk().isPresent();
    }

    /** The actions SDK, when one is bundled; empty in this build. */
    public Optional<Object> getActionSdk() {
        return Optional.empty();
    }

    public void initialize() {
        Log.i(TAG, "No AppNext actions SDK is bundled; the actions row stays hidden");
    }

    /**
     * Without an SDK there are no actions, so the row is taken away.
     */
    public void requestActions(CategorizedQuicklinksAdapter adapter) {
        adapter.hideActions();
    }

    public void onActionClicked(ActionData actionData) {
        Log.w(TAG, "Action clicked without an actions SDK: " + actionData.getActionName());
    }

    public void setActionDisplayed(ActionData actionData) {
    }

    public void onDestroy() {
    }
}
