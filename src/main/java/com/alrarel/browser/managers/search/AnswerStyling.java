/*
 * Bolds the leading label of a description, meaning the text up to and including the first
 * middle-dot character, inside a SpannableStringBuilder that holds that description starting at a
 * given offset.
 */
package com.alrarel.browser.managers.search;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

public class AnswerStyling {

  private static String END_OF_AD_CHAR = "\u00b7";

  public static int findEndOfAd(String description) {
    int adLabelEndIndex = description.indexOf(END_OF_AD_CHAR);
    // The result points one past the dot, so the dot itself falls inside the bold span; "Ad · x"
    // gives 3 + 1 = 4, and a description with no dot gives 0.
    return adLabelEndIndex > -1 ? adLabelEndIndex + 1 : 0;
  }

  public static void addAdStyling(
      SpannableStringBuilder builder,
      int startingIndex,
      int endOfLine,
      String description) {
    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
    int adEndIndex = findEndOfAd(description) + startingIndex;
    // Clamps the span so it never runs past the end of the current line.
    int endOfAdTag = adEndIndex > endOfLine ? endOfLine : adEndIndex;
    builder.setSpan(boldSpan, startingIndex, endOfAdTag, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  }
}
