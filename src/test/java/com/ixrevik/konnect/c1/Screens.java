package com.ixrevik.konnect.c1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.ixrevik.konnect.c1.activities.user_dashboard.UserDashboardActivity;
import com.ixrevik.konnect.c1.common.AppApplication;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests do on the app's screens: users signed in as the login screen leaves them, the app started
 * from its launcher up to the user dashboard, and finding, reading and tapping what a screen shows.
 */
public final class Screens {
    private Screens() {
    }

    private static String email(String name) {
        return ServerFixture.uniqueEmail(name.toLowerCase().replace(' ', '-'));
    }

    /** A user made as sign-up would leave it, e-mail and phone verified. Answers its objectId. */
    public static String user(String name) throws Exception {
        String phone = "+919" + String.format("%09d", (long) (Math.random() * 1e9));
        return ServerFixture.createUser(email(name), ServerFixture.PASSWORD, true, phone, name);
    }

    /**
     * A verified user with a phone, signed in as the login screen leaves it: logged in, and the login
     * services run (installation channels, search suggestions). Answers its objectId.
     */
    public static String signIn(String name) throws Exception {
        return signIn(name, new JSONObject());
    }

    /** As {@link #signIn(String)}, with other fields of the user set first. */
    public static String signIn(String name, JSONObject fields) throws Exception {
        String email = email(name);
        String id = ServerFixture.createUser(email, ServerFixture.PASSWORD, true, "+919876543210", name);
        ServerFixture.rest("PUT", "users/" + id, fields);
        signInAs(email);
        return id;
    }

    /** Signs the user in as the login screen does: logged in, and the login services run. */
    public static void signInAs(String email) throws Exception {
        Application app = AppHost.prepareDevice();
        ParseUser.logIn(email, ServerFixture.PASSWORD);
        AtomicBoolean done = new AtomicBoolean();
        AppApplication.startFreshLoginServices(app, () -> done.set(true));
        AppHost.waitFor(() -> done.get() ? true : null);
    }

    /** A verified user with a phone, logged in only (the login services not run); answers its objectId. */
    public static String logIn(String name) throws Exception {
        String email = email(name);
        String id = ServerFixture.createUser(email, ServerFixture.PASSWORD, true, "+919876543210", name);
        ParseUser.logIn(email, ServerFixture.PASSWORD);
        return id;
    }

    /** The app started from its launcher with the signed-in user: the user dashboard. */
    public static UserDashboardActivity dashboard() throws Exception {
        return (UserDashboardActivity) AppHost.follow(AppHost.launch());
    }

    /** Logs in as the login screen leaves it, starts the app and waits for the user dashboard. */
    public static UserDashboardActivity signInAndLaunch(String email) throws Exception {
        ParseUser.logIn(email, ServerFixture.PASSWORD);
        return dashboard();
    }

    /** Opens an app address the way a row's click does, and waits for the screen it starts. */
    public static Activity open(Activity from, Uri uri) throws Exception {
        NavigationHelper.navigateToUri(from, uri);
        return AppHost.follow(from);
    }

    /** Runs what the main looper has posted. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Non-empty texts of the shown TextViews under root, trimmed, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            out.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The shown view whose text is {@code text} (but for white space around it), or null. */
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
        return waitForText(activity.getWindow().getDecorView(), text);
    }

    /** Waits until a view with {@code text} shows under root (a screen or a dialog). */
    public static TextView waitForText(View root, String text) throws Exception {
        return AppHost.waitFor(() -> withText(root, text));
    }

    /** Taps a view as a finger would: the nearest ancestor that listens for clicks gets the click. */
    public static void tap(View view) {
        View target = view;
        while (!target.hasOnClickListeners()) {
            target = (View) target.getParent();
        }
        target.performClick();
        idle();
    }

    /** The list row (a direct child of a RecyclerView) holding this view. */
    public static View rowOf(View view) {
        View row = view;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the list row that shows this text. */
    public static void tapRow(Activity activity, String text) throws Exception {
        rowOf(waitForText(activity, text)).performClick();
        idle();
    }

    /** Scrolls the list to {@code pos} and lays it out, as a frame would; answers the holder there, or null. */
    public static RecyclerView.ViewHolder scrollTo(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(pos);
    }

    /** Waits for the list row (a RecyclerView item) that shows {@code text}, scrolling to it. */
    public static View row(Activity activity, String text) throws Exception {
        return row(activity.getWindow().getDecorView(), text);
    }

    /** Waits for the list row under {@code root} that shows {@code text}. */
    public static View row(View root, String text) throws Exception {
        return AppHost.waitFor(() -> findRow(root, text));
    }

    private static View findRow(View view, String text) {
        if (view instanceof RecyclerView && view.isShown()) {
            RecyclerView list = (RecyclerView) view;
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            for (int pos = 0; pos < count; pos++) {
                RecyclerView.ViewHolder holder = scrollTo(list, pos);
                if (holder != null && texts(holder.itemView).contains(text)) {
                    return holder.itemView;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findRow(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks a toolbar menu item, once the toolbar offers it. */
    public static void menu(Activity activity, int itemId) throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar_actionbar);
        AppHost.waitFor(() -> toolbar.getMenu().findItem(itemId));
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
        idle();
    }

    /** Waits for the text field whose hint (or floating label) is {@code hint}. */
    public static EditText field(View root, String hint) throws Exception {
        return AppHost.waitFor(() -> withHint(root, hint));
    }

    /** Waits for the activity's text field whose hint (or floating label) is {@code hint}. */
    public static EditText field(Activity activity, String hint) throws Exception {
        return field(activity.getWindow().getDecorView(), hint);
    }

    /** Types into the activity's text field whose hint (or floating label) is this. */
    public static void type(Activity activity, String hint, String text) throws Exception {
        type(activity.getWindow().getDecorView(), hint, text);
    }

    /** Types into the text field under root whose hint (or floating label) is this. */
    public static void type(View root, String hint, String text) throws Exception {
        field(root, hint).setText(text);
        idle();
    }

    private static EditText withHint(View view, String hint) {
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getHint() != null
                && hint.contentEquals(((TextInputLayout) view).getHint())) {
            return ((TextInputLayout) view).getEditText();
        }
        if (view instanceof EditText && ((EditText) view).getHint() != null
                && hint.contentEquals(((EditText) view).getHint())) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = withHint(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the button with this text of the showing dialog. */
    public static void answer(String button) throws Exception {
        Dialog dialog = AppHost.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? d : null;
        });
        View view = waitForText(dialog.getWindow().getDecorView(), button);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Waits until the screen has finished (a save or delete that succeeded). */
    public static void waitForFinish(Activity activity) throws Exception {
        AppHost.waitFor(() -> activity.isFinishing() ? true : null);
    }

    /** Waits for a toast with this text. */
    public static String waitForToast(String text) throws Exception {
        return AppHost.waitFor(() -> ShadowToast.showedToast(text) ? text : null);
    }

    /** A small JPEG photo, as a camera would leave in the gallery. */
    public static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x40);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Delivers to the app, as Parse's push router would, each push the stand-in recorded whose data match
     * {@code key}={@code value} and that reached this device's installation; answers how many.
     */
    public static int deliverPushes(String key, String value) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String device = ParseInstallation.getCurrentInstallation().getObjectId();
        int n = 0;
        for (JSONObject push : ServerFixture.recorded("push")) {
            JSONObject data = push.getJSONObject("data");
            if (value.equals(data.optString(key)) && push.getJSONArray("installations").toString()
                    .contains("\"" + device + "\"")) {
                app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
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
}
