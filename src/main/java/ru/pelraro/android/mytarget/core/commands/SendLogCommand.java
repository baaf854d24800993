/*
 * Sends a log body as an HTTP POST with a custom auth header, catching and logging every failure;
 * its Void result stays null.
 */
package ru.pelraro.android.mytarget.core.commands;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.pelraro.android.mytarget.MyTargetLog;

public final class SendLogCommand extends AsyncCommand<Void> {
    private String authHeader;
    private String body;
    private String url;

    public SendLogCommand(String url, String authHeader, String body, Context context) {
        super(context);
        this.url = url;
        this.authHeader = authHeader;
        this.body = body;
    }

    @Override
    protected final void performWork() {
        MyTargetLog.log("send log");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(this.url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Five-second connect and read timeouts bound how long this command blocks its
            // single-thread queue.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("X-Sentry-Auth", this.authHeader);
            connection.setRequestProperty("connection", "close");
            connection.connect();
            OutputStream out = connection.getOutputStream();
            // No charset is given, so the body is encoded with the platform default.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
            writer.write(this.body);
            writer.flush();
            writer.close();
            out.close();
            // Opening the input stream completes the request and fetches the response; for an
            // error status HttpURLConnection throws here, which lands in the catch block.
            connection.getInputStream().close();
            connection.disconnect();
        } catch (Throwable t) {
            MyTargetLog.log(t.toString());
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
