package com.ixrevik.konnect.c1.activities.connection;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared setup of the connection and conversation tests: users and entities stored on the server stand-in,
 * a user signed in as the login screen leaves it, the app started from its launcher up to the user
 * dashboard, and lookups of what the screens show.
 */
public final class Screens {
    public static final String PASSWORD = "secret123";

    private Screens() {
    }

    /** A verified user with a phone; answers its objectId. */
    public static String user(String name) throws Exception {
        return ServerFixture.createUser(email(name), PASSWORD, true, "+919876543210", name);
    }

    /** A verified user with a phone, signed in; answers its objectId. */
    public static String signIn(String name) throws Exception {
        String email = email(name);
        String id = ServerFixture.createUser(email, PASSWORD, true, "+919876543210", name);
        ParseUser.logIn(email, PASSWORD);
        return id;
    }

    private static String email(String name) {
        return ServerFixture.uniqueEmail(name.toLowerCase().replace(' ', '-'));
    }

    /** The app started from its launcher with the signed-in user: the user dashboard. */
    public static Activity dashboard() throws Exception {
        return AppHost.follow(AppHost.launch());
    }

    /** Stores an object of a Parse class with the master key; answers its objectId. */
    public static String create(String className, JSONObject fields) throws Exception {
        return ServerFixture.rest("POST", "classes/" + className, fields).getString("objectId");
    }

    /** The stored objects of a class that match {@code where}. */
    public static JSONArray find(String className, JSONObject where) throws Exception {
        String query = java.net.URLEncoder.encode(where.toString(), "UTF-8");
        return ServerFixture.rest("GET", "classes/" + className + "?where=" + query, null).getJSONArray("results");
    }

    /** Makes the user a member of an entity in a role (admin, member, guardian). */
    public static void join(String userId, String entityType, String entityId, String role) throws Exception {
        create("Membership", new JSONObject().put("userId", userId).put("entityType", entityType)
                .put("entityId", entityId).put("role", role));
    }

    /**
     * Subscribes this device to the signed-in user's channels, as the app's services do after a fresh sign-in
     * (AppApplication.startFreshLoginServices), so that pushes to them reach it.
     */
    public static void subscribeAsAtSignIn() {
        com.ixrevik.konnect.c1.datalayer.synchandlers.ProfileHandler.updateUserChannelInformation();
    }

    /** Texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString().trim());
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
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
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

    /** Waits until a view with {@code text} shows in the activity. */
    public static TextView waitForText(Activity activity, String text) throws Exception {
        return AppHost.waitFor(() -> withText(activity.getWindow().getDecorView(), text));
    }

    /** Taps a view as a finger would: on the nearest clickable view that holds it. */
    public static void tap(View view) {
        View v = view;
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        (v != null ? v : view).performClick();
    }

    /** The menu a row of a list offers (its settings button), picked as a finger would pick {@code itemId}. */
    public static void pickFromRowMenu(TextView rowTitle, int itemId) {
        View row = rowTitle;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        ViewHolderBase holder = (ViewHolderBase) ((RecyclerView) row.getParent()).getChildViewHolder(row);
        PopupMenu menu = holder.createPopUpMenu(row.findViewById(R.id.settings_button), holder);
        if (menu.getMenu().findItem(itemId) == null) {
            throw new AssertionError("the row's menu has no item " + itemId);
        }
        menu.getMenu().performIdentifierAction(itemId, 0);
    }

    /** The titles of the menu a row offers. */
    public static List<String> rowMenu(TextView rowTitle) {
        View row = rowTitle;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        ViewHolderBase holder = (ViewHolderBase) ((RecyclerView) row.getParent()).getChildViewHolder(row);
        PopupMenu menu = holder.createPopUpMenu(row.findViewById(R.id.settings_button), holder);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            titles.add(menu.getMenu().getItem(i).getTitle().toString());
        }
        return titles;
    }

    /** A user with a phone as {@link #user}, answering its e-mail for {@link #sessionOf}. */
    public static String userWithEmail(String name, String[] idOut) throws Exception {
        String email = email(name);
        idOut[0] = ServerFixture.createUser(email, PASSWORD, true, "+919812345678", name);
        return email;
    }

    /** The session token of a user logged in on another device (REST login). */
    public static String sessionOf(String email) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(ServerFixture.URL + "login?username="
                + java.net.URLEncoder.encode(email, "UTF-8") + "&password=" + PASSWORD).openConnection();
        c.setRequestProperty("X-Parse-Application-Id", "konnect-c1-local");
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next()).getString("sessionToken");
        }
    }

    /** A cloud function called by a user from another device; answers its result. */
    public static Object callAs(String sessionToken, String function, JSONObject params) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(ServerFixture.URL + "functions/"
                + function).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Parse-Application-Id", "konnect-c1-local");
        c.setRequestProperty("X-Parse-Session-Token", sessionToken);
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(params.toString().getBytes("UTF-8"));
        }
        if (c.getResponseCode() >= 400) {
            throw new IllegalStateException(function + ": " + c.getResponseCode());
        }
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next()).get("result");
        }
    }

    /**
     * Delivers to the app, as Parse's push router would, each push the stand-in recorded whose data match
     * {@code key}={@code value}; answers how many.
     */
    public static int deliverPushes(String key, String value) throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        int n = 0;
        for (JSONObject push : ServerFixture.recorded("push")) {
            JSONObject data = push.getJSONObject("data");
            if (value.equals(data.optString(key))) {
                app.sendBroadcast(new android.content.Intent("com.parse.push.intent.RECEIVE")
                        .setPackage(app.getPackageName())
                        .putExtra("com.parse.Data", data.toString())
                        .putExtra("com.parse.Channel", push.getJSONArray("channels").optString(0)));
                n++;
            }
        }
        return n;
    }

    /** Waits until the stand-in has recorded pushes whose data match, and delivers them to the app. */
    public static int awaitPushesAndDeliver(String key, String value) throws Exception {
        return AppHost.waitFor(() -> {
            int n = deliverPushes(key, value);
            return n > 0 ? n : null;
        });
    }

    /** A small JPEG photo, as a camera would leave in the gallery. */
    public static byte[] jpeg(int width, int height) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x40);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Stores a file on the stand-in as another device's upload would; answers its URL. */
    public static String uploadFile(String name, byte[] bytes, String contentType) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(ServerFixture.URL + "files/"
                + name).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Parse-Application-Id", "konnect-c1-local");
        c.setRequestProperty("X-Parse-Master-Key", "konnect-c1-local-master");
        c.setRequestProperty("Content-Type", contentType);
        c.setDoOutput(true);
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(bytes);
        }
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next()).getString("url");
        }
    }

    /** The bytes at a URL (a file the stand-in serves). */
    public static byte[] download(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        }
    }
}
