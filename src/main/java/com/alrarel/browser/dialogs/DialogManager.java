package com.alrarel.browser.dialogs;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.dialogs.myaccount.TopupConfirmationDialog;
import com.alrarel.browser.events.DisbursementEvent;
import com.alrarel.browser.utilities.CollectionUtils;
import com.alrarel.browser.utilities.WalletWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.chromium.base.ContextUtils;

/**
 * Static gate for showing ZenDialogs. It tracks at most one dialog per tag and makes
 * lower-priority dialogs give way to higher ones. All state is static, so it is shared across
 * activities.
 */
public class DialogManager {

    public static final String TAG = DialogManager.class.getSimpleName();

    /**
     * List of the tags of ZenDialogs that should be allowed to show,
     * in the order that they should be allowed to show over other dialogs.
     * The smaller the index of the tag, the greater its display priority.
     */
    private static final List<String> dialogPriorities;

    static {
        // Order matters: index 0 wins. BasicDialogTag values go last, in the order
        // getTagsDescendingPriority returns them, and are stored by their enum toString value. A
        // ZenDialog's tag must equal that string to be ranked.
        dialogPriorities = new ArrayList<>();
        dialogPriorities.add(WelcomeModalDialog.TAG);               // Top tier priority
        dialogPriorities.add(UnsetDefaultBrowserDialog.TAG);
        dialogPriorities.add(PointsInfoDialog.TAG);
        dialogPriorities.add(TopupConfirmationDialog.TAG);
        dialogPriorities.addAll(CollectionUtils.map(BasicDialogTag.getTagsDescendingPriority(), Enum::toString));       // Lowest priority
    }

    /** Map from a String tag to ZenDialog. Contains currently showing ZenDialogs */
    private static HashMap<String, ZenDialog> currentDialogs = new HashMap<>();

    /** Indicates if a ZenDialog matching tag is already showing. */
    private static boolean isShowing(String tag) {
        return currentDialogs.containsKey(tag);
    }

    /**
     * Attempt to show a ZenDialog.
     * Dialogs are prioritized by tag. Dialogs with low priority are
     * blocked while dialogs of higher priority are visible.
     * @param activity activity to show the ZenDialog in.
     * @param dialog the ZenDialog to permit showing.
     */
    public static void showDialog(Activity activity, ZenDialog dialog) {
        showDialog(activity, dialog, false);
    }

    /**
     * Attempt to show a ZenDialog.
     * Dialogs are prioritized by tag. Dialogs with low priority are
     * blocked while dialogs of higher priority are visible.
     * @param activity activity to show the ZenDialog in.
     * @param dialog the ZenDialog to permit showing.
     */
    public static void showDialog(Activity activity, ZenDialog dialog,
                                  boolean allowStateLoss) {
        // Log to track which dialogs are not yet prioritized
        // but are being called to be displayed by showDialog()
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String dialogTag = dialog.getDialogTag();
        String sourceActivity = activity.getClass().getSimpleName();
        // An unlisted tag is only counted here, not rejected. It never matches in the loop below,
        // so currentDialogsPriority stays at Integer.MAX_VALUE, every showing listed dialog is
        // dismissed, and the new dialog is shown.
        if (!dialogPriorities.contains(dialogTag)) {
            CounterClient.count(TrackingStrings.DIALOG_MANAGER.value(),
                    TrackingStrings.DIALOG_NOT_PRIORITIZED.value(),
                    sourceActivity,
                    dialogTag);
        }

        // If another ZenDialog matching this tag is already showing, don't start a new one.
        if (!isShowing(dialogTag)) {
            // Logic to decide whether a dialog should be allowed to show based on the priority
            // specified by dialogPriorities List and the number of preexisting dialogs.
            /**
             * Iterate backwards through {@code dialogPriorities},
             * determine if {@code dialog} should be shown now or not at all.
             *
             * @param priority The number of elements from the end of the list up to and
             *                 including the current tag.
             *                 The greater the priority of a tag, the greater the number.
             * @param currentDialogsPriority the priority of {@code dialogTag}, counted the same way
             */
            ListIterator<String> iter = dialogPriorities.listIterator(dialogPriorities.size());
            // Priority counts from the end of the list. With five tags listed, the last gets 1 and
            // WelcomeModalDialog gets 5.
            int priority = 0;
            int currentDialogsPriority = Integer.MAX_VALUE;

            /**
             * Iterate from right to left, dismissing showing dialogs of lower priority
             * than {@code dialog}, and stop if one of equal or higher priority is showing.
             */
            while (iter.hasPrevious()) {

                // The priority of the element priority places from right.
                String currentTag = iter.previous();
                priority++;

                /**
                 * Check if the tag of the current item in {@code dialogPriorities}
                 * corresponds with a dialog in {@code currentDialogs}
                 */
                ZenDialog currentDialog = currentDialogs.get(currentTag);

                // If the current tag matches {@code dialogTag}, cache its priority.
                if (dialogTag.equals(currentTag)) {
                    if (currentDialog != null) {
                        currentDialogsPriority = priority;
                        dialog = currentDialog;
                    } else {
                        currentDialogsPriority = priority;
                    }
                }

                // Once {@code dialog} has been reached, any showing dialog
                // keeps it from being shown.
                if (priority >= currentDialogsPriority) {
                    // {@code currentDialog} takes priority.
                    if (currentDialog != null) {
                        return;
                    }
                }
                // Showing dialog of lower priority than {@code dialog}.
                // Dismiss and continue iterating.
                if(currentDialog != null){
                    // Only the dialog is dismissed here; its map entry stays until clearDialog
                    // runs for it.
                    currentDialog.dismissAllowingStateLoss();
                }
            }

            // Add and show the new dialog
            currentDialogs.put(dialogTag, dialog);
            dialog.showDialog(activity, dialogTag);
            CounterClient.count(TrackingStrings.DIALOG_MANAGER.value(),
                    TrackingStrings.DIALOG_SHOWN.value(),
                    sourceActivity, dialogTag);
        }
    }

    /**
     * Indicates that a ZenDialog is done showing and
     * no longer in {@code currentDialogs}
     */
    public static void clearDialog(ZenDialog dialog) {
        String dialogTag = dialog.getDialogTag();
        currentDialogs.remove(dialogTag);
    }

    /**
     * Attempt to dismiss a showing ZenDialog matching a given tag
     * @param tag tag of the ZenDialog to dismiss.
     */
    public static void dismissDialogMatchingTag(String tag) {
        // Unlike the dismissals in showDialog, this also drops the map entry right away.
        if (currentDialogs.containsKey(tag)){
            currentDialogs.get(tag).dismissAllowingStateLoss();
            currentDialogs.remove(tag);
        }
    }

    /**
     * Returns early while a disbursement dialog is tracked, so neither a second disbursement
     * request nor the add-number dialog is started.
     */
    public static void showDisbursementDialog(FragmentActivity activity, DisbursementEvent event) {
        if (isShowing(EWalletDisbursementDialog.TAG)) {
            return;
        }
        if (shouldShowAddPhoneDialog(event.getStatus())) {
            showAddPhoneDialog(activity, event);
        } else {
            showDialog(activity, EWalletDisbursementDialog.getInstance(event));
        }
    }

    /**
     * Pending events change nothing. When the add-number dialog is needed, it replaces this
     * dialog; otherwise the dialog redraws for the new status.
     */
    public static void updateDisbursementDialog(EWalletDisbursementDialog dialog, DisbursementEvent event) {
        if (event.isPending()) {
            // Do nothing
        } else if (shouldShowAddPhoneDialog(event.getStatus())) {
            showAddPhoneDialog(dialog.getActivity(), event);
            dialog.dismiss();
        } else {
            dialog.updateDisbursementDialog(event);
        }
    }

    public static void showAddPhoneDialog(FragmentActivity activity, DisbursementEvent event) {
        WalletWrapper.getInstance().showAddNumberDialog(activity,
                event.getAmountDisplay(),
                activity.getSupportFragmentManager());
    }

    /**
     * True only for a PENDING status while the wallet reports no active phone. With no active
     * phone, a null status throws NullPointerException from the enum switch.
     */
    private static boolean shouldShowAddPhoneDialog(DisbursementEvent.Status status) {
        Context context = ContextUtils.getApplicationContext();
        if (!WalletWrapper.getInstance().hasActivePhone(context)) {
            switch (status) {
                case PENDING:
                    return true;
            }
        }

        return false;
    }

}
