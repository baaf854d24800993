// Stand-in for Chromium's org.chromium.ui.text.SpanApplier (Chromium is the browser host this app is
// built on and is not in the tree): replaces each start/end tag pair in a text by a span over the
// text between them.
package org.chromium.ui.text;

import android.text.SpannableString;
import android.text.Spanned;

public class SpanApplier {
    private SpanApplier() {}

    /** A tag pair and the span to put over the text it encloses. */
    public static final class SpanInfo {
        final String mStartTag;
        final String mEndTag;
        final Object mSpan;

        public SpanInfo(String startTag, String endTag, Object span) {
            mStartTag = startTag;
            mEndTag = endTag;
            mSpan = span;
        }
    }

    /** Throws IllegalArgumentException if a tag pair is missing from the input. */
    public static SpannableString applySpans(String input, SpanInfo... spans) {
        StringBuilder text = new StringBuilder(input);
        int[] starts = new int[spans.length];
        int[] ends = new int[spans.length];
        for (int i = 0; i < spans.length; i++) {
            int start = text.indexOf(spans[i].mStartTag);
            if (start < 0) throw new IllegalArgumentException("Missing " + spans[i].mStartTag);
            text.delete(start, start + spans[i].mStartTag.length());
            int end = text.indexOf(spans[i].mEndTag, start);
            if (end < 0) throw new IllegalArgumentException("Missing " + spans[i].mEndTag);
            text.delete(end, end + spans[i].mEndTag.length());
            // Earlier spans after this one's tags move left by the removed lengths.
            for (int j = 0; j < i; j++) {
                starts[j] = shift(starts[j], start, spans[i].mStartTag.length(), end,
                        spans[i].mEndTag.length());
                ends[j] = shift(ends[j], start, spans[i].mStartTag.length(), end,
                        spans[i].mEndTag.length());
            }
            starts[i] = start;
            ends[i] = end;
        }
        SpannableString result = new SpannableString(text.toString());
        for (int i = 0; i < spans.length; i++) {
            result.setSpan(spans[i].mSpan, starts[i], ends[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    private static int shift(int pos, int start, int startLen, int end, int endLen) {
        if (pos > start) pos -= startLen;
        if (pos > end) pos -= endLen;
        return pos;
    }
}
