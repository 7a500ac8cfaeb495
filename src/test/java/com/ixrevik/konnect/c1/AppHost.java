package com.ixrevik.konnect.c1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import bolts.Task;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What a device gives an installed app and Robolectric does not: a signed package, an ANDROID_ID, and the
 * manifest's content providers created at start. Tests start the app through {@link #launch()} as the
 * launcher does and go on with {@link #follow(Activity)} as the system does.
 */
public final class AppHost {
    private static final long WAIT_MS = 20000;
    private static final List<Activity> STARTED = new ArrayList<>();

    private AppHost() {
    }

    public static Application prepareDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0123456789abcdef")};
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        // no Google Play services here: the Facebook SDK's advertising-id lookup would wait for it forever
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
        return app;
    }

    /** Starts the manifest's launcher activity. */
    public static Activity launch() throws Exception {
        Application app = prepareDevice();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch);
    }

    /** Starts an activity of the app from an intent, as the system would. */
    public static Activity start(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        STARTED.add(activity);
        return activity;
    }

    /**
     * Waits (running the main looper) until {@code from} starts an activity of the app, and starts it. Screens of
     * the system (such as a permission request, which has no component here) are passed over.
     */
    public static Activity follow(Activity from) throws Exception {
        Intent next = waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            while (i != null && i.getComponent() == null) {
                i = shadowOf(from).getNextStartedActivity();
            }
            return i;
        });
        return start(next);
    }

    /**
     * Lets the test's background work end, then stops what the test started, as leaving the app would: each
     * BaseActivity pings the server every 2 s until it stops, and would otherwise go on into the next tests. Called
     * after each test by AppTestRunner.
     */
    static void stopStarted() throws Exception {
        settle();
        for (Activity activity : STARTED) {
            if (!activity.isDestroyed()) {
                new Instrumentation().callActivityOnStop(activity);
            }
        }
        STARTED.clear();
    }

    /**
     * Runs the main looper until the loaders and AsyncTasks (the framework's pool) and the Parse calls that the test
     * set off have ended, so that no answer of theirs lands in the next test (where nobody may be signed in and
     * Parse is initialized anew).
     */
    public static void settle() throws Exception {
        List<Executor> pools = new ArrayList<>();
        pools.add(AsyncTask.THREAD_POOL_EXECUTOR);
        pools.add(Task.BACKGROUND_EXECUTOR);
        Field network = Class.forName("com.parse.ParseRequest").getDeclaredField("NETWORK_EXECUTOR");
        network.setAccessible(true);
        pools.add((Executor) network.get(null));
        long end = System.currentTimeMillis() + WAIT_MS;
        int quiet = 0;
        while (quiet < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Executor pool : pools) {
                ThreadPoolExecutor threads = (ThreadPoolExecutor) pool;
                busy |= threads.getActiveCount() > 0 || !threads.getQueue().isEmpty();
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until {@code probe} answers non-null (background work posts back to it). */
    public static <T> T waitFor(Probe<T> probe) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.get();
            if (value != null) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("nothing came within " + WAIT_MS + " ms");
            }
            Thread.sleep(50);
        }
    }

    public interface Probe<T> {
        T get() throws Exception;
    }
}
