package com.ixrevik.konnect.c1.activities;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.user_dashboard.UserDashboardActivity;
import com.ixrevik.konnect.c1.common.AppApplication;
import com.parse.ParseUser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared setup of the signed-in user's screens: a user made on the server stand-in and signed in as the
 * login screen leaves it, the app started from its launcher up to the user dashboard, and lookups of what
 * the screens show.
 */
public final class UserScreens {
    public static final String PASSWORD = "secret123";

    private UserScreens() {
    }

    /**
     * A verified user with a phone, signed in as the login screen leaves it: logged in, and the login
     * services run (installation channels, search suggestions). Answers its objectId.
     */
    public static String signIn(String name) throws Exception {
        return signIn(name, new JSONObject());
    }

    /**
     * As {@link #signIn(String)}, with other fields of the user set first.
     */
    public static String signIn(String name, JSONObject fields) throws Exception {
        String email = ServerFixture.uniqueEmail(name.toLowerCase().replace(' ', '-'));
        String id = ServerFixture.createUser(email, PASSWORD, true, "+919876543210", name);
        ServerFixture.rest("PUT", "users/" + id, fields);
        signInAs(email);
        return id;
    }

    public static void signInAs(String email) throws Exception {
        Application app = AppHost.prepareDevice();
        ParseUser.logIn(email, PASSWORD);
        AtomicBoolean done = new AtomicBoolean();
        AppApplication.startFreshLoginServices(app, () -> done.set(true));
        AppHost.waitFor(() -> done.get() ? true : null);
    }

    /** The app started from its launcher with the signed-in user: the user dashboard. */
    public static UserDashboardActivity dashboard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = AppHost.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return (UserDashboardActivity) AppHost.follow(splash);
    }

    /** Stores an object of a Parse class with the master key; answers its objectId. */
    public static String create(String className, JSONObject fields) throws Exception {
        return ServerFixture.rest("POST", "classes/" + className, fields).getString("objectId");
    }

    public static JSONObject get(String className, String id) throws Exception {
        return ServerFixture.rest("GET", "classes/" + className + "/" + id, null);
    }

    /** Calls a cloud function as another user of the app would (logged in with {@link #PASSWORD}). */
    public static JSONObject callAs(String email, String function, JSONObject params) throws Exception {
        JSONObject login = http("GET", "login?username=" + URLEncoder.encode(email, "UTF-8") + "&password="
                + PASSWORD, null, null);
        return http("POST", "functions/" + function, params, login.getString("sessionToken"));
    }

    private static JSONObject http(String method, String path, JSONObject body, String session) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ServerFixture.URL + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "konnect-c1-local");
        c.setRequestProperty("X-Parse-Revocable-Session", "1");
        if (session != null) {
            c.setRequestProperty("X-Parse-Session-Token", session);
        }
        if (body != null) {
            c.setRequestProperty("Content-Type", "application/json");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        try (Scanner in = new Scanner(code < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8")) {
            String text = in.useDelimiter("\\A").next();
            if (code >= 400) {
                throw new IllegalStateException(method + " " + path + ": " + code + " " + text);
            }
            return new JSONObject(text);
        }
    }

    /** Makes the user a member of an entity. */
    public static void join(String userId, String entityType, String entityId, String role) throws Exception {
        create("Membership", new JSONObject().put("userId", userId).put("entityType", entityType)
                .put("entityId", entityId).put("role", role));
    }

    /** Non-empty texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The shown view whose text is {@code text}, or null. */
    public static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = withText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view that holds {@code view} (a list row, a button). */
    public static void clickRow(View view) {
        View v = view;
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Waits until a view with {@code text} shows in the activity. */
    public static TextView waitForText(Activity activity, String text) throws Exception {
        return AppHost.waitFor(() -> withText(activity.getWindow().getDecorView(), text));
    }
}
