// Stand-in for Firebase's FirebaseInstanceId, whose tokens come from Google's servers. Here a token is
// made on this device the first time one is asked for a sender and scope, and kept in the app's
// preferences (one set per FirebaseApp), so the same token comes back until deleteToken.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final Map<String, FirebaseInstanceId> instances = new HashMap<>();

    private final SharedPreferences prefs;

    private FirebaseInstanceId(FirebaseApp app) {
        prefs = app.getApplicationContext().getSharedPreferences(
                "com.google.firebase.iid.stand-in." + app.getName(), Context.MODE_PRIVATE);
    }

    public static FirebaseInstanceId getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        synchronized (instances) {
            FirebaseInstanceId instance = instances.get(app.getName());
            if (instance == null) {
                instance = new FirebaseInstanceId(app);
                instances.put(app.getName(), instance);
            }
            return instance;
        }
    }

    public synchronized String getId() {
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }

    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null || scope.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = getId() + ":" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, token).apply();
        }
        return token;
    }

    public synchronized void deleteToken(String authorizedEntity, String scope) {
        prefs.edit().remove("token|" + authorizedEntity + "|" + scope).apply();
    }
}
