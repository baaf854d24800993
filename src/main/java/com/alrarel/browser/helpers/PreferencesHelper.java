/*
 * Maps a preference value to the ENABLE or DISABLE tracking string; the value must be a non-null
 * Boolean, since the cast or the unboxing fails otherwise.
 */
package com.alrarel.browser.helpers;

import com.alrarel.browser.counter.TrackingStrings;

public class PreferencesHelper {

  public static TrackingStrings getEnabledDisabledTrackingString(Object isEnabled) {
    return ((Boolean) isEnabled) ? TrackingStrings.ENABLE : TrackingStrings.DISABLE;
  }

}
