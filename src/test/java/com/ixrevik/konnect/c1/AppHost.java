package com.ixrevik.konnect.c1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What a device gives an installed app and Robolectric does not: a signed package, an ANDROID_ID, and the
 * manifest's content providers created at start. Tests start the app through {@link #launch()} as the
 * launcher does and go on with {@link #follow(Activity)} as the system does.
 */
public final class AppHost {
    private static final long WAIT_MS = 20000;

    private AppHost() {
    }

    public static Application prepareDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0123456789abcdef")};
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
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
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Waits (running the main looper) until {@code from} starts an activity, and starts it. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = waitFor(() -> shadowOf(from).getNextStartedActivity());
        return start(next);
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
