package com.appnext.actionssdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * One app action offered by the actions SDK: its name and its icon.
 */
public class ActionData {

    private final String actionName;
    private final Bitmap actionIcon;

    public ActionData(String actionName, Bitmap actionIcon) {
        this.actionName = actionName;
        this.actionIcon = actionIcon;
    }

    public String getActionName() {
        return actionName;
    }

    /**
     * The icon as a drawable for the context's resources.
     */
    public Drawable getActionIcon(Context context) {
        return new BitmapDrawable(context.getResources(), actionIcon);
    }
}
