package com.alrarel.browser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.alrarel.browser.activities.TopupDetailsActivity;
import com.ralvonix.ewallet.sdk.activity.account.EWalletEditNumberActivity;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A check that no screen fails for want of a resource or a view: each layout of
 * src/main/res inflates in the browser's theme, and each activity of the manifest opens once from a
 * plain intent (or the extras its caller always passes).
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesPassTest {
    @Rule
    public final AppUnderTest test = new AppUnderTest();

    @Before
    public void startProviders() throws Exception {
        // As Android does when the process starts (the Facebook SDK starts from its provider).
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(
                    Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }

    @Test
    public void everyLayoutInflates() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        activity.setTheme(R.style.BrowserTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        for (File dir : new File("src/main/res").listFiles((d, name) -> name.startsWith("layout"))) {
            for (String file : dir.list()) {
                String name = file.replaceFirst("\\.xml$", "");
                try {
                    inflater.inflate(activity.getResources().getIdentifier(name, "layout",
                            activity.getPackageName()), new FrameLayout(activity), true);
                } catch (Throwable e) {
                    failed.add(dir.getName() + "/" + name + ": " + rootCause(e));
                }
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }

    @Test
    public void everyActivityOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            try {
                Class<? extends Activity> type =
                        Class.forName(info.name).asSubclass(Activity.class);
                Intent intent = new Intent(app, type);
                if (type == TopupDetailsActivity.class) {
                    // As the account page's recharge list opens it.
                    intent = TopupDetailsActivity.getIntentForProduct(app, new TopupProduct(
                            "pulsa-10", 10000, 0, "IDR", 0, 0, "airtime", "Pulsa 10.000", null),
                            "+6281234567890", "Telkomsel", "Mine");
                } else if (type == EWalletEditNumberActivity.class) {
                    // As the account page's SIM list opens it, for a number the wallet stores.
                    AccountsDao.getInstance(app).insertPhoneNumber(new PhoneNumber("+6281234567890"));
                    intent.putExtra("phone_number", "+6281234567890");
                }
                ActivityController<? extends Activity> controller =
                        Robolectric.buildActivity(type, intent).setup();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                controller.pause().stop().destroy();
            } catch (Throwable e) {
                failed.add(info.name + ": " + rootCause(e));
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }

    /** The exception and its causes, with the deepest cause's first frame in the project. */
    private static String rootCause(Throwable e) {
        StringBuilder out = new StringBuilder(e.toString());
        Throwable deepest = e;
        for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
            out.append(" <- ").append(cause);
            deepest = cause;
        }
        for (StackTraceElement frame : deepest.getStackTrace()) {
            if (frame.getClassName().startsWith("com.alrarel")
                    || frame.getClassName().startsWith("com.ralvonix")) {
                return out.append(" at ").append(frame).toString();
            }
        }
        return out.toString();
    }
}
