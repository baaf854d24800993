/*
 * Keeps a static map from dialog tag to the dialog last shown under it, so a tag is not shown
 * again while it is tracked. show returns without doing anything when the fragment manager is
 * destroyed, when the tag is tracked, or when the manager already holds a fragment with that tag.
 * BaseDialogFragment.onDetach calls untrack to free the tag.
 */
package com.ralvonix.ewallet.sdk.dialog;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

public class DialogManager {
    private static final Map<String, BaseDialogFragment> dialogs = new HashMap<>();

    public static boolean isAlreadyShowing(BaseDialogFragment dialog) {
        String tag = dialog.getDialogTag();

        // isSameDialog compares only tags, so this is true whenever the tag is in the map.
        return dialogs.containsKey(tag) && dialogs.get(tag).isSameDialog(dialog);
    }

    public static void show(Context context, FragmentManager fm) {
        show(fm, SmsPermissionDialog.newInstance(context));
    }

    public static void show(FragmentManager fm, BaseDialogFragment dialog) {
        show(fm, dialog, true);
    }

    public static void show(FragmentManager fm, BaseDialogFragment dialog, boolean cancelable) {
        // Nothing to show once the fragment manager has been destroyed
        if (fm.isDestroyed()) {
            return;
        }

        String tag = dialog.getDialogTag();

        // A dialog restored after a rotation is no longer tracked, but its manager still holds it.
        if (!isAlreadyShowing(dialog) && fm.findFragmentByTag(tag) == null) {
            dialog.show(fm, tag);
            dialog.setCancelable(cancelable);
            // Tracked only after show succeeds; the entry stays until onDetach untracks it.
            dialogs.put(tag, dialog);
        }
    }

    public static void untrack(BaseDialogFragment dialog) {
        if (dialogs.containsKey(dialog.getDialogTag())) {
            dialogs.remove(dialog.getDialogTag());
        }
    }
}
