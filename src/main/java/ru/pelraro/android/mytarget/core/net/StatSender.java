package ru.pelraro.android.mytarget.core.net;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.mytarget.MyTargetLog;

/**
 * Calls the tracking URLs a section has for an event type.
 */
public final class StatSender {

    /**
     * Fires each URL of that type with a GET on a background thread; failures are only logged.
     */
    public static void send(Map<String, List<String>> stats, String type, Context context) {
        final List<String> urls = stats.get(type);
        if (urls == null || urls.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        connection.getResponseCode();
                    } catch (Exception e) {
                        MyTargetLog.log("stat not sent: " + e);
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            }
        }).start();
    }
}
