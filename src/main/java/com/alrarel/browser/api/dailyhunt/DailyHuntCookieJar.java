/*
 * Keeps the feed client's cookies in memory and mirrors them, as a JSON array, to a private
 * preferences file so they survive restarts. The list is loaded lazily from that file on the first
 * save or load. Each save from a response merges the new cookies in and rewrites the whole stored
 * array. Every request receives the full stored list, whatever its URL.
 */
package com.alrarel.browser.api.dailyhunt;

import android.content.SharedPreferences;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.alrarel.browser.utilities.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import org.chromium.base.ContextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyHuntCookieJar implements CookieJar {
    private static final String SHARED_PREFERENCES_NAMESPACE = "com.alrarel.browser:news_cookies";
    /**
     * Null until first use; loadCookiesFromDisk replaces it with a fresh list, and after that it
     * is never null again.
     */
    private List<Cookie> cookies = null;

    private final String KEY_COOKIES = "cookies";
    private final String KEY_NAME = "name";
    private final String KEY_VALUE = "value";
    private final String KEY_DOMAIN = "domain";
    private final String KEY_EXPIRES_AT = "expires_at";

    /**
     * Held weakly, so the preferences object is fetched again from the application context once it
     * has been collected.
     */
    private WeakReference<SharedPreferences> sharedPrefsFile =
            new WeakReference<SharedPreferences>(null);

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (cookies != null) {
            if (this.cookies == null) {
                loadCookiesFromDisk();
            }
            // A cookie replaces any stored one with the same name and domain, and later entries in
            // the incoming list replace earlier ones: storing a=1 for x.com, then receiving a=2
            // and a=3 for x.com, leaves only a=3.
            List<Cookie> merged = new ArrayList<Cookie>(this.cookies);
            for (Cookie c : cookies) {
                for (int i = merged.size() - 1; i >= 0; i--) {
                    Cookie old = merged.get(i);
                    if (old.name().equals(c.name()) && old.domain().equals(c.domain())) {
                        merged.remove(i);
                    }
                }
                merged.add(c);
            }
            this.cookies = merged;
            saveCookiesToDisk();
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        if (cookies == null) {
            loadCookiesFromDisk();
        }
        return cookies;
    }

    private SharedPreferences getSharedPrefsFile() {
        SharedPreferences prefs = sharedPrefsFile.get();
        if (prefs == null) {
            // Mode 0 is the private mode, so only this app reads the file.
            prefs = ContextUtils.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, 0);
            sharedPrefsFile = new WeakReference<SharedPreferences>(prefs);
        }
        return prefs;
    }

    private void saveCookiesToDisk() {
        try {
            JSONArray cookiesToJson = new JSONArray();
            // Only name, value, domain and expiry are written, so after a reload path and flags
            // come back as builder defaults.
            for (Cookie c : cookies) {
                JSONObject cookieJson = new JSONObject();
                cookieJson.put(KEY_NAME, c.name());
                cookieJson.put(KEY_VALUE, c.value());
                cookieJson.put(KEY_DOMAIN, c.domain());
                cookieJson.put(KEY_EXPIRES_AT, c.expiresAt());
                cookiesToJson.put(cookieJson);
            }
            SharedPreferences prefs = getSharedPrefsFile();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_COOKIES, cookiesToJson.toString());
            editor.apply();
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void loadCookiesFromDisk() {
        // Starts from an empty list, so a missing or blank entry yields no cookies, and a JSON
        // error partway through keeps the cookies parsed before it.
        cookies = new ArrayList<Cookie>();
        try {
            SharedPreferences prefs = getSharedPrefsFile();
            String jsonData = prefs.getString(KEY_COOKIES, null);
            if (!StringUtils.isBlank(jsonData)) {
                JSONArray cookiesFromPrefs = new JSONArray(jsonData);
                for (int i = 0; i < cookiesFromPrefs.length(); i++) {
                    JSONObject cookieInfo = cookiesFromPrefs.getJSONObject(i);
                    Cookie c = new Cookie.Builder()
                            .domain(cookieInfo.getString(KEY_DOMAIN))
                            .name(cookieInfo.getString(KEY_NAME))
                            .value(cookieInfo.getString(KEY_VALUE))
                            .expiresAt(cookieInfo.getLong(KEY_EXPIRES_AT))
                            .build();
                    cookies.add(c);
                }
            }
        } catch (JSONException e) {
        }
    }
}
