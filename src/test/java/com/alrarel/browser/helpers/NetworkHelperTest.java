package com.alrarel.browser.helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.StartJobsTest;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.net.NetworkChangeNotifier;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Each change of a registered user's connection is reported to the server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.registered("919800000701");

    @Before
    public void setUp() throws Exception {
        // A new process: no notifier yet, and the helper not yet observing it.
        setStatic(NetworkChangeNotifier.class, "sInstance", null);
        setStatic(NetworkHelper.class, "instance", null);
        ((AtomicBoolean) getStatic(NetworkHelper.class, "initialized")).set(false);
    }

    private static Object getStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The device moves to a network, as Android tells the app. */
    private void connect(int type, int subtype, String typeName, String subtypeName)
            throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) test.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        shadowOf(cm).setActiveNetworkInfo(info);
        test.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectionChangesAreReported() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI, 0, "WIFI", "");
        NetworkChangeNotifier.init(test.app);
        NetworkHelper.init();
        assertEquals(NetworkHelper.NetworkState.WIFI, NetworkHelper.getInstance().getNetworkState());
        assertEquals("WIFI", NetworkHelper.getInstance().getConnectionDescription());

        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "MOBILE", "LTE");
        assertEquals(NetworkHelper.NetworkState.CELLULAR, NetworkHelper.getInstance().getNetworkState());
        assertEquals("MOBILE_LTE", NetworkHelper.getInstance().getConnectionDescription());

        StartJobsTest.idleUntil(() -> test.server.reports("v1/report_network_status").size() == 2);
        Set<Object> types = new HashSet<>();
        for (Map<String, Object> report : test.server.reports("v1/report_network_status")) {
            types.add(report.get("network_type"));
        }
        assertEquals(new HashSet<>(Arrays.asList("wifi", "4g")), types);
    }
}
