/*
 * A clickable text span drawn in fake bold with no underline; subclasses supply the click action.
 */
package com.alrarel.browser.customviews;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

abstract public class BoldNoUnderlineClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setFakeBoldText(true);
    }
}
