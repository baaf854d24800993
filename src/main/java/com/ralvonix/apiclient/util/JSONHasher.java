/*
 * Produces a SHA-1 hex string for a JSON object in a canonical order. Object keys are sorted, and
 * each key's UTF-8 bytes are fed to the digest followed by its value; nested objects and arrays
 * are handled the same way by recursion. An optional suffix is appended once, after the top-level
 * fields. Keys and values go in back to back with no separator, so any change to this byte
 * sequence changes every hash.
 */
package com.ralvonix.apiclient.util;

import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHasher {

  private static final String TAG = JSONHasher.class.getSimpleName();

  /**
   * Hashes the fields of the passed JSON object in sorted key order.
   *
   * @param json JSONObject containing fields that will be hashed
   * @return Hex string of the SHA-1 digest
   */
  public static String hash(JSONObject json) throws NoSuchAlgorithmException {

    return hashWithSuffix(json, "");
  }

  public static String hashWithSuffix(JSONObject json, String suffix)
      throws NoSuchAlgorithmException {

    MessageDigest digest = MessageDigest.getInstance("SHA1");

    try {
      // Hash all fields, sorted by key, then the suffix
      digestObjectWithSuffix(digest, json, suffix);
    } catch (JSONException e) {
      // A JSONException is only logged, and the digest of whatever was fed before it is still
      // returned.
      Log.e(TAG, e.getMessage(), e);
    }

    return toHex(digest.digest());
  }

  private static String toHex(byte[] bytes) {
    StringBuffer hex = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      // Masking with 0xff maps negative bytes to 0–255, and adding 0x100 forces three hex digits,
      // so dropping the first one keeps a leading zero: byte 0x0a gives "10a", then "0a".
      hex.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
    }

    return hex.toString();
  }

  private static void digestObject(MessageDigest digest, JSONObject json) throws JSONException {

    digestObjectWithSuffix(digest, json, "");
  }

  private static void digestObjectWithSuffix(MessageDigest digest, JSONObject json, String suffix)
      throws JSONException {

    JSONArray names = json.names();

    // For an object with no keys, names() returns null, so nothing is fed and even the suffix is
    // skipped; an empty top-level object therefore hashes like empty input.
    if (names != null) {
      List<String> names_list = new ArrayList<>();
      for (int index = 0; index < names.length(); ++index) {
        names_list.add(names.getString(index));
      }

      Collections.sort(names_list);

      for (String name : names_list) {
        digest.update(name.getBytes(Charset.forName("UTF-8")));

        Object obj = json.get(name);

        if (obj instanceof JSONObject) {
          // Nested objects are hashed without the suffix, which only the top level receives.
          digestObject(digest, (JSONObject) obj);
        } else if (obj instanceof JSONArray) {
          digestArray(digest, (JSONArray) obj);
        } else {
          // Scalars are hashed by their string form, so JSONObject.NULL contributes "null".
          digest.update(String.valueOf(obj).getBytes(Charset.forName("UTF-8")));
        }
      }

      if (suffix.length() > 0) {

        digest.update(suffix.getBytes(Charset.forName("UTF-8")));
      }
    }
  }

  /**
   * Elements are fed in index order, not sorted, so reordering an array changes the hash.
   */
  private static void digestArray(MessageDigest digest, JSONArray json) throws JSONException {
    for (int i = 0; i < json.length(); ++i) {
      Object obj = json.get(i);

      if (obj instanceof JSONObject) {
        digestObject(digest, (JSONObject) obj);
      } else if (obj instanceof JSONArray) {
        digestArray(digest, (JSONArray) obj);
      } else {
        digest.update(String.valueOf(obj).getBytes(Charset.forName("UTF-8")));
      }
    }
  }



}
