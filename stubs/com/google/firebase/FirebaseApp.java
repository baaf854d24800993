// Stand-in for Firebase's FirebaseApp: the app's handle on Firebase, by name.
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final Map<String, FirebaseApp> apps = new HashMap<>();

    private final Context applicationContext;
    private final String name;

    private FirebaseApp(Context applicationContext, String name) {
        this.applicationContext = applicationContext;
        this.name = name;
    }

    public static FirebaseApp initializeApp(Context context) {
        return initializeApp(context, DEFAULT_APP_NAME);
    }

    public static FirebaseApp initializeApp(Context context, String name) {
        synchronized (apps) {
            FirebaseApp app = apps.get(name);
            if (app == null) {
                Context appContext = context.getApplicationContext();
                app = new FirebaseApp(appContext != null ? appContext : context, name);
                apps.put(name, app);
            }
            return app;
        }
    }

    public static FirebaseApp getInstance() {
        return getInstance(DEFAULT_APP_NAME);
    }

    public static FirebaseApp getInstance(String name) {
        synchronized (apps) {
            FirebaseApp app = apps.get(name);
            if (app == null) {
                throw new IllegalStateException("FirebaseApp " + name + " is not initialized");
            }
            return app;
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getName() {
        return name;
    }
}
