package com.alrarel.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alrarel.browser.helpers.UserIdHelper;
import com.alrarel.browser.managers.PointBoostManager;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.models.point_boost.PointBoost;
import com.alrarel.browser.utilities.ApiClient;
import com.ralvonix.ewallet.sdk.BrowserUserTestSupport;

import org.chromium.base.ContextUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;

/**
 * The start: runs the app as Android would from its launcher icon, under Robolectric, against the
 * API stand-in on this machine. Each screen the launcher flow opens is started in turn; its view
 * tree is printed and a PNG of it saved under target/start/ (or -Dstart.out=DIR).
 *
 *     mvn -B test -Dtest=AppLauncher                          a new user: first run, then login
 *     mvn -B test -Dtest=AppLauncher -Dstart.registered=true  a registered user: the tabbed browser
 *
 * Not named *Test, so the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {
    private static final int MAX_SCREENS = 8;
    /** How long each screen is given for its background work (API calls) to come back. */
    private static final long SETTLE_MS = Long.getLong("start.settle.ms", 3000);

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private File outDir;
    private int shot;
    private int toastsSeen;

    @Test
    public void start() throws Exception {
        outDir = new File(System.getProperty("start.out", "target/start"));
        outDir.mkdirs();
        ArtEventBus.install();
        Application app = RuntimeEnvironment.getApplication();
        ApiServer server = Boolean.getBoolean("start.registered") ? registerUser(app) : ApiServer.start();
        server.pointAppHere();
        System.out.println("START: API stand-in at " + server.baseUrl() + " (wallet "
                + server.walletUrl() + ")");
        try {
            // Android creates the manifest's content providers when the process starts (the
            // Facebook SDK starts from its provider); Robolectric leaves that to the host.
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(
                        Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("START: launcher " + intent.getComponent().getClassName());
            for (int screen = 0; intent != null && screen < MAX_SCREENS; screen++) {
                Activity activity;
                try {
                    activity = launch(intent);
                } catch (RuntimeException e) {
                    // The screen's failure ends the run; the screens before it are saved.
                    System.out.println("START: " + intent.getComponent().getClassName()
                            + " failed: " + e);
                    throw e;
                }
                intent = nextStartedActivity(app);
                if (activity == null) {
                    break;
                }
            }
        } finally {
            for (ActivityController<?> controller : controllers) {
                try {
                    controller.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // Already finished.
                }
            }
            server.stop();
        }
    }

    /** Starts the intent's activity, lets it settle, then prints and saves what it shows. */
    private Activity launch(Intent intent) throws Exception {
        String className = intent.getComponent().getClassName();
        Class<? extends Activity> type;
        try {
            type = Class.forName(className).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("START: " + className + " is not in the build");
            return null;
        }
        System.out.println();
        System.out.println("START: ==== " + className + " " + extrasOf(intent));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        Activity activity = controller.setup().get();
        settle();
        if (activity.isFinishing()) {
            System.out.println("START: " + type.getSimpleName() + " finished");
        }
        View decor = activity.getWindow().getDecorView();
        print(decor, "");
        save(decor, type.getSimpleName());

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogDecor = dialog.getWindow().getDecorView();
            System.out.println("START: dialog over " + type.getSimpleName());
            print(dialogDecor, "  ");
            save(dialogDecor, type.getSimpleName() + "-dialog");
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null) {
            View popupView = popup.getContentView().getRootView();
            System.out.println("START: popup over " + type.getSimpleName());
            print(popupView, "  ");
            save(popupView, type.getSimpleName() + "-popup");
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.size() > toastsSeen) {
            toastsSeen = toasts.size();
            System.out.println("START: toast \"" + ShadowToast.getTextOfLatestToast() + '"');
        }
        return activity;
    }

    /** Runs the main looper while background threads finish their work and post back. */
    private void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + SETTLE_MS;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity of this app that was started; others (the store, a browser) are listed. */
    private Intent nextStartedActivity(Application app) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && app.getPackageName().equals(next.getComponent().getPackageName())) {
                return next;
            }
            System.out.println("START: started outside the app: " + next);
        }
        return null;
    }

    private static String extrasOf(Intent intent) {
        return intent.getExtras() == null ? "" : intent.getExtras().keySet().toString();
    }

    private void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        line.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE
                ? " GONE" : " INVISIBLE");
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) line.append(" \"").append(text).append('"');
            if (hint != null && hint.length() > 0) line.append(" hint=\"").append(hint).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private void save(View view, String name) throws Exception {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            System.out.println("START: " + name + " has no size, no picture");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(outDir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START: saved " + file.getPath());
    }

    /**
     * A user who signed up earlier: the wallet login and v2/register go to the API stand-in as the
     * first run sends them, the welcome bonus is redeemed as the rewards page does (so the user has
     * points) and the first run is marked done. The app then starts as a new process would.
     */
    private static ApiServer registerUser(Application app) throws Exception {
        ContextUtils.initApplicationContext(app);
        ApiServer server = BrowserUserTestSupport.startServerAndRegister(app, "919800000001");
        PointBoostManager.syncPointBoostsBlocking();
        AtomicReference<PointBoost> welcome = new AtomicReference<>();
        PointBoostManager.getBoostForType(PointBoost.WELCOME, welcome::set);
        StartJobsTest.idleUntil(() -> welcome.get() != null);
        PointBoostManager.activateBoost(welcome.get(), null);
        StartJobsTest.idleUntil(() -> PointsManager.getPoints() > 0);
        System.out.println("START: registered user " + UserIdHelper.getUserId() + " with "
                + PointsManager.getPoints() + " points");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("first_run_flow", true)
                .commit();
        BrowserUserTestSupport.newProcess();
        StartJobsTest.newProcess();
        ApiClient.setInstance(null);
        return server;
    }
}
