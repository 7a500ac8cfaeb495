package com.ixrevik.konnect.c1.activities.fee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared setup of the fee tests: a school with one class of two kids, the school's admin and a
 * guardian of the first kid (stored as stubs/server/README.md describes), bills stored as the
 * stand-in stores them, sign-in as the login screen leaves it, and lookups of what a screen shows.
 */
final class FeeWorld {
    static final String PASSWORD = "secret-123";
    static final long DAY = 24L * 60 * 60 * 1000;

    final String schoolId;
    final String classId;
    final String kidId;
    final String otherKidId;
    final String adminEmail;
    final String adminId;
    final String guardianEmail;
    final String guardianId;

    FeeWorld() throws Exception {
        schoolId = create("School", new JSONObject().put("entityName", "Green Park School").put("area", "Sector 5"));
        classId = create("Class", new JSONObject().put("entityName", "Nursery A").put("classType", "nursery")
                .put("schoolId", schoolId));
        kidId = create("Student", new JSONObject().put("entityName", "Asha Rao").put("schoolId", schoolId)
                .put("classIds", new JSONArray().put(classId)));
        otherKidId = create("Student", new JSONObject().put("entityName", "Vikram Das").put("schoolId", schoolId)
                .put("classIds", new JSONArray().put(classId)));
        adminEmail = ServerFixture.uniqueEmail("fee-admin");
        adminId = ServerFixture.createUser(adminEmail, PASSWORD, true, "+919800000001", "Meera Admin");
        member(adminId, "school", schoolId, "admin");
        guardianEmail = ServerFixture.uniqueEmail("fee-parent");
        guardianId = ServerFixture.createUser(guardianEmail, PASSWORD, true, "+919800000002", "Ravi Rao");
        member(guardianId, "student", kidId, "guardian");
    }

    static String create(String className, JSONObject fields) throws Exception {
        return ServerFixture.rest("POST", "classes/" + className, fields).getString("objectId");
    }

    static void member(String userId, String entityType, String entityId, String role) throws Exception {
        create("Membership", new JSONObject().put("userId", userId).put("entityType", entityType)
                .put("entityId", entityId).put("role", role));
    }

    /** A stored bill of one kid of the class, as the stand-in stores a created one. */
    String bill(String studentId, String title, long amount, long dueDate, boolean paid) throws Exception {
        long now = System.currentTimeMillis();
        JSONObject fee = new JSONObject().put("studentId", studentId).put("classId", classId)
                .put("schoolId", schoolId).put("description", title).put("amount", amount)
                .put("componentList", new JSONArray().put(new JSONObject().put("itemTitle", title)
                        .put("feeAmount", 0).put("discount", 0).put("lateFee", 0).put("total", amount)))
                .put("feeDate", now - 30 * DAY).put("dueDate", dueDate).put("isPaid", paid)
                .put("seenBy", new JSONArray())
                .put("logMetaList", new JSONArray().put(new JSONObject().put("timestamp", now)
                        .put("message", "Bill created by Meera Admin")));
        if (paid) {
            fee.put("paidDate", now - DAY).put("paidBy", "cash");
        }
        return create("Fee", fee);
    }

    static JSONObject fee(String id) throws Exception {
        return ServerFixture.rest("GET", "classes/Fee/" + id, null);
    }

    static JSONArray feesOf(String studentId) throws Exception {
        String where = Uri.encode(new JSONObject().put("studentId", studentId).toString());
        return ServerFixture.rest("GET", "classes/Fee?where=" + where, null).getJSONArray("results");
    }

    /** Signs in as the login screen leaves it, starts the app and waits for the user dashboard. */
    static Activity signInAndLaunch(String email) throws Exception {
        ParseUser.logIn(email, PASSWORD);
        Activity splash = AppHost.launch();
        return AppHost.follow(splash);
    }

    /** Opens an app address the way a row's click does, and waits for the screen it starts. */
    static Activity open(Activity from, Uri uri) throws Exception {
        NavigationHelper.navigateToUri(from, uri);
        return AppHost.follow(from);
    }

    static Activity schoolFeeDashboard(Activity from, String schoolId) throws Exception {
        return open(from, NavigationHelper.getFeeUri("school", schoolId, "get"));
    }

    /** Waits until the screen (or a dialog) shows a view with this text. */
    static TextView waitForText(View root, String text) throws Exception {
        return AppHost.waitFor(() -> findText(root, text));
    }

    static TextView waitForText(Activity activity, String text) throws Exception {
        return waitForText(activity.getWindow().getDecorView(), text);
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every shown text of the screen, in view order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The list row (a direct child of a RecyclerView) holding this view. */
    static View rowOf(View view) {
        View row = view;
        ViewParent parent = row.getParent();
        while (!(parent instanceof RecyclerView)) {
            row = (View) parent;
            parent = row.getParent();
        }
        return row;
    }

    /** Taps the list row that shows this text. */
    static void tapRow(Activity activity, String text) throws Exception {
        rowOf(waitForText(activity, text)).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View decor(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }
}
