package com.ixrevik.konnect.c1.activities.curriculum;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared setup of the curriculum and website tests: a school with a class and a kid, the school's admin
 * and the kid's guardian (stored as stubs/server/README.md describes), sign-in as the login screen leaves
 * it, and what a test does on a screen (find texts, tap rows, type, use the menu and dialogs).
 */
public final class CurriculumWorld {
    public static final String PASSWORD = "secret-123";

    public final String schoolId;
    public final String classId;
    public final String kidId;
    public final String adminEmail;
    public final String guardianEmail;

    public CurriculumWorld() throws Exception {
        schoolId = create("School", new JSONObject().put("entityName", "Green Park School"));
        classId = create("Class", new JSONObject().put("entityName", "Nursery A").put("schoolId", schoolId));
        kidId = create("Student", new JSONObject().put("entityName", "Asha Rao").put("schoolId", schoolId)
                .put("classIds", new JSONArray().put(classId)));
        adminEmail = ServerFixture.uniqueEmail("cur-admin");
        member(ServerFixture.createUser(adminEmail, PASSWORD, true, "+919800000011", "Meera Admin"),
                "school", schoolId, "admin");
        guardianEmail = ServerFixture.uniqueEmail("cur-parent");
        member(ServerFixture.createUser(guardianEmail, PASSWORD, true, "+919800000012", "Ravi Rao"),
                "student", kidId, "guardian");
    }

    public static String create(String className, JSONObject fields) throws Exception {
        return ServerFixture.rest("POST", "classes/" + className, fields).getString("objectId");
    }

    public static JSONObject get(String className, String id) throws Exception {
        return ServerFixture.rest("GET", "classes/" + className + "/" + id, null);
    }

    public static JSONArray find(String className, JSONObject where) throws Exception {
        return ServerFixture.rest("GET", "classes/" + className + "?where=" + Uri.encode(where.toString()), null)
                .getJSONArray("results");
    }

    static void member(String userId, String entityType, String entityId, String role) throws Exception {
        create("Membership", new JSONObject().put("userId", userId).put("entityType", entityType)
                .put("entityId", entityId).put("role", role));
    }

    /** A topic as the curriculum form posts it. */
    static JSONObject topic(String id, String name, String status, String... notes) throws Exception {
        JSONArray noteList = new JSONArray();
        for (int i = 0; i < notes.length; i++) {
            noteList.put(new JSONObject().put("id", "note_" + i).put("note", notes[i]).put("timestamp", 1700000000000L));
        }
        return new JSONObject().put("topicId", id).put("topic", name).put("learningSkill", "Counting")
                .put("description", "About " + name).put("status", status).put("timestamp", 1700000000000L)
                .put("notes", noteList);
    }

    /** A stored curriculum of the class, as the stand-in stores a saved one. */
    String curriculum(String title, int days, String status, JSONObject... topics) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject t : topics) {
            list.put(t);
        }
        JSONObject c = new JSONObject().put("ctxType", "class").put("ctxId", classId).put("title", title)
                .put("completionTime", days).put("timestamp", 1700000000000L).put("topics", list);
        if (status != null) {
            c.put("status", status);
        }
        return create("Curriculum", c);
    }

    /** Signs in as the login screen leaves it, starts the app and waits for the user dashboard. */
    public static Activity signInAndLaunch(String email) throws Exception {
        ParseUser.logIn(email, PASSWORD);
        return AppHost.follow(AppHost.launch());
    }

    /** Opens an app address the way a row's click does, and waits for the screen it starts. */
    public static Activity open(Activity from, Uri uri) throws Exception {
        NavigationHelper.navigateToUri(from, uri);
        return AppHost.follow(from);
    }

    /** The class options' "Curriculum" row. */
    Activity classCurriculum(String email) throws Exception {
        return open(signInAndLaunch(email), NavigationHelper.getCurriculumDashboardUri("class", classId));
    }

    public static TextView waitForText(Activity activity, String text) throws Exception {
        return waitForText(activity.getWindow().getDecorView(), text);
    }

    public static TextView waitForText(View root, String text) throws Exception {
        return AppHost.waitFor(() -> findText(root, text));
    }

    public static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every shown text below the view, in view order. */
    public static List<String> texts(View view) {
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
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The list row (a direct child of a RecyclerView) holding this view. */
    public static View rowOf(View view) {
        View row = view;
        ViewParent parent = row.getParent();
        while (!(parent instanceof RecyclerView)) {
            row = (View) parent;
            parent = row.getParent();
        }
        return row;
    }

    /** Taps the list row that shows this text. */
    public static void tapRow(Activity activity, String text) throws Exception {
        rowOf(waitForText(activity, text)).performClick();
        idle();
    }

    /** Types into the text field whose hint (or floating label) is this. */
    public static void type(Activity activity, String hint, String text) throws Exception {
        EditText field = AppHost.waitFor(() -> withHint(activity.getWindow().getDecorView(), hint));
        field.setText(text);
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

    /** Picks a toolbar menu item. */
    public static void menu(Activity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar_actionbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
        idle();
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
