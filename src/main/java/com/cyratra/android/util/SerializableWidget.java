package com.cyratra.android.util;

import com.cyratra.android.TaboolaWidget;

import java.io.Serializable;

/**
 * Carries a widget in a local broadcast's extras, so receivers of the global notifications can
 * tell which widget a notification is about. The widget itself is not serialized: local
 * broadcasts hand the same object over within the process.
 */
public class SerializableWidget implements Serializable {

    private transient TaboolaWidget widget;

    public void setWidget(TaboolaWidget widget) {
        this.widget = widget;
    }

    public TaboolaWidget getWidget() {
        return widget;
    }
}
