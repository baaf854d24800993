/*
 * Extends the inherited UrlConstants with this browser's URL patterns and special prefixes, and
 * exposes the prefix list only through a copying getter.
 */
package com.alrarel.browser.constants;

import java.util.regex.Pattern;

import org.chromium.chrome.browser.UrlConstants;

public class AlraRelUrlConstants extends UrlConstants {
  /**
   * Matches alrarel, mcents, http or https, with or without one trailing slash, and nothing before
   * or after.
   */
  public static final Pattern ALRAREL_SETTINGS_PATTERN =
      Pattern.compile("^(mcent|http)s?://settings/?$");
  public static final Pattern ALRAREL_DEFAULT_BROWSER_PATTERN =
      Pattern.compile("^(mcent|http)s?://defaultbrowser/?$");
  public static final String DEFAULT = "about:blank";
  public static final String FOLDER_URL_PREFIX = "folder://";
  public static final String ABOUT = "about://";
  public static final String MCENTS_SCHEME = "mcents";
  public static final String ALRAREL_SCHEME = "alrarel";
  public static final String ALRAREL_URL = ALRAREL_SCHEME + "://";
  private static final String[] SPECIAL_URL_PREFIXES =
      {"file://", FOLDER_URL_PREFIX, ABOUT, DEFAULT, ALRAREL_URL};

  /**
   * Returns a fresh shallow copy, so callers cannot reorder or replace entries in the private
   * array.
   */
  public static String[] getSpecialUrlPrefixes() {
    return SPECIAL_URL_PREFIXES.clone();
  }
}
