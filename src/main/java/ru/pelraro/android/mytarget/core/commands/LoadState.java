package ru.pelraro.android.mytarget.core.commands;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.pelraro.android.mytarget.MyTargetLog;

/**
 * Loads one URL at a time: after load, success tells whether it answered 2xx and data holds
 * the body (null on failure).
 */
final class LoadState {
    boolean success;
    String data;

    void load(String url) {
        success = false;
        data = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                MyTargetLog.log("load " + url + " failed: HTTP " + status);
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            data = out.toString("UTF-8");
            success = true;
        } catch (Exception e) {
            MyTargetLog.log("load " + url + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
