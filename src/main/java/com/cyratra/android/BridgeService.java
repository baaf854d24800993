package com.cyratra.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Link to the SDK monitor app (installed on test devices only): widgets register with it, report
 * their properties and placement changes, and every log line is forwarded to it. The monitor
 * answers a widget through the Messenger the widget registered (e.g. to highlight it).
 * Messages sent before the monitor's service is bound wait in a queue.
 */
public class BridgeService {

    private static final String MONITOR_PACKAGE = "com.cyratra.taboolasdkmonitor";
    private static final String MONITOR_ACTION = "com.cyratra.taboolasdkmonitor.BRIDGE";

    static final int MSG_REGISTER_APP = 100;
    static final int MSG_REGISTER_WIDGET = 201;
    static final int MSG_WIDGET_ATTACHED = 202;
    static final int MSG_WIDGET_DETACHED = 203;
    static final int MSG_UPDATE_PLACEMENT = 204;
    static final int MSG_REPORT_PROPERTIES = 205;
    static final int MSG_LOG = 300;

    private static BridgeService instance;

    private final String appData;
    private final List<Message> pending = new ArrayList<>();
    private Messenger monitor;
    private boolean binding = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (pending) {
                monitor = new Messenger(service);
                for (Message message : pending) {
                    deliver(message);
                }
                pending.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (pending) {
                monitor = null;
                binding = false;
            }
        }
    };

    private BridgeService(String appData) {
        this.appData = appData;
    }

    public static synchronized BridgeService getInstance(String appData) {
        if (instance == null) {
            instance = new BridgeService(appData);
        }
        return instance;
    }

    /**
     * Binds the monitor's service once; the app description is the first message it gets.
     */
    public void connect(Context context) {
        synchronized (pending) {
            if (binding) {
                return;
            }
            binding = true;
        }
        Bundle data = new Bundle();
        data.putString("appData", appData);
        send(MSG_REGISTER_APP, data, null);
        Intent intent = new Intent(MONITOR_ACTION);
        intent.setPackage(MONITOR_PACKAGE);
        context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void registerWidget(String widgetId, String placement, Messenger replyTo) {
        Bundle data = new Bundle();
        data.putString("widgetId", widgetId);
        data.putString("placement", placement);
        send(MSG_REGISTER_WIDGET, data, replyTo);
    }

    public void onWidgetAttached(String widgetId) {
        Bundle data = new Bundle();
        data.putString("widgetId", widgetId);
        send(MSG_WIDGET_ATTACHED, data, null);
    }

    public void onWidgetDetached(String widgetId) {
        Bundle data = new Bundle();
        data.putString("widgetId", widgetId);
        send(MSG_WIDGET_DETACHED, data, null);
    }

    public void updatePlacement(String widgetId, String placement) {
        Bundle data = new Bundle();
        data.putString("widgetId", widgetId);
        data.putString("placement", placement);
        send(MSG_UPDATE_PLACEMENT, data, null);
    }

    public void reportProperties(String widgetId, TreeMap<String, String> properties) {
        Bundle data = new Bundle();
        data.putString("widgetId", widgetId);
        Bundle props = new Bundle();
        for (Map.Entry<String, String> property : properties.entrySet()) {
            props.putString(property.getKey(), property.getValue());
        }
        data.putBundle("properties", props);
        send(MSG_REPORT_PROPERTIES, data, null);
    }

    public void sendLog(String logMessage) {
        Bundle data = new Bundle();
        data.putString("log", logMessage);
        send(MSG_LOG, data, null);
    }

    private void send(int what, Bundle data, Messenger replyTo) {
        Message message = Message.obtain(null, what);
        message.setData(data);
        message.replyTo = replyTo;
        synchronized (pending) {
            if (monitor == null) {
                pending.add(message);
            } else {
                deliver(message);
            }
        }
    }

    private void deliver(Message message) {
        try {
            monitor.send(message);
        } catch (RemoteException e) {
            // The monitor went away; the disconnect callback clears it.
        }
    }
}
