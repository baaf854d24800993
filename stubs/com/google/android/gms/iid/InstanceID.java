// Stand-in for Play services' InstanceID (GCM registration tokens), whose tokens come from Google's
// servers. Here a token is made on this device the first time one is asked for a sender and scope,
// and kept in the app's preferences, so the same token comes back until deleteToken.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String PREFS = "com.google.android.gms.iid.stand-in";

    private static InstanceID instance;

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new InstanceID(app != null ? app : context);
        }
        return instance;
    }

    public synchronized String getId() {
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras)
            throws IOException {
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
