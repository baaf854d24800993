// Stand-in for Chromium's org.chromium.ui.widget.TextViewWithClickableSpans (Chromium is the browser
// host this app is built on and is not in the tree): a TextView that the app fills with clickable
// spans.
package org.chromium.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewWithClickableSpans extends TextView {
    public TextViewWithClickableSpans(Context context) {
        super(context);
    }

    public TextViewWithClickableSpans(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
