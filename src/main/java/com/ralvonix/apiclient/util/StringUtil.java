package com.ralvonix.apiclient.util;

public class StringUtil {

  /**
   * @return true for null or a string of length zero
   */
  public static boolean isEmpty(String value) {
    return value == null || value.length() == 0;
  }
}
