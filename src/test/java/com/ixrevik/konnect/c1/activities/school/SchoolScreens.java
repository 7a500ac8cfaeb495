package com.ixrevik.konnect.c1.activities.school;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.ServerFixture;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shared setup of the school tests: a signed-in user, schools and memberships stored on the server
 * stand-in, the app started to the user's dashboard, and finding and tapping the rows of the app's lists.
 */
public final class SchoolScreens {
    private SchoolScreens() {
    }

    /** A user with a verified e-mail and phone, signed in as the login screen leaves it. */
    public static String signIn(String name) throws Exception {
        String email = ServerFixture.uniqueEmail("school");
        String id = ServerFixture.createUser(email, "secret123", true, "+919876543210", name);
        ParseUser.logIn(email, "secret123");
        return id;
    }

    public static String create(String className, JSONObject fields) throws Exception {
        return ServerFixture.rest("POST", "classes/" + className, fields).getString("objectId");
    }

    public static String school(String name, String area, String city) throws Exception {
        return create("School", new JSONObject().put("entityName", name).put("area", area).put("cityName", city));
    }

    public static void member(String userId, String entityType, String entityId, String role) throws Exception {
        create("Membership", new JSONObject().put("userId", userId).put("entityType", entityType)
                .put("entityId", entityId).put("role", role));
    }

    /** The app started from its launcher, as far as the user dashboard. */
    public static Activity userDashboard() throws Exception {
        return AppHost.follow(AppHost.launch());
    }

    /** Opens the school's dashboard from its card on the user dashboard, as a tap does. */
    public static Activity openSchool(Activity userDashboard, String schoolName) throws Exception {
        row(userDashboard, schoolName).performClick();
        return AppHost.follow(userDashboard);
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
                list.scrollToPosition(pos);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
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

    /** Taps the item of the shown popup menu (the newest window) that reads {@code text}. */
    @SuppressWarnings("unchecked")
    public static void pickFromPopup(String text) throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global);
        ListView list = AppHost.waitFor(() -> listIn(roots.get(roots.size() - 1)));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no popup item " + text);
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView && ((ListView) view).getChildCount() > 0) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the form field labelled {@code hint} (its TextInputLayout's hint). */
    public static EditText field(Activity form, String hint) throws Exception {
        return AppHost.waitFor(() -> withHint(form.getWindow().getDecorView(), hint));
    }

    private static EditText withHint(View view, String hint) {
        if (view instanceof TextInputLayout && hint.equals(String.valueOf(((TextInputLayout) view).getHint()))) {
            return ((TextInputLayout) view).getEditText();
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

    /** Taps the toolbar's menu item {@code id}, as a tap on it does. */
    public static void toolbarAction(Activity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar_actionbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    /** The texts of the shown TextViews under {@code view}. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** The texts of every row of the shown lists of the activity, scrolled through in order. */
    public static List<String> listTexts(Activity activity) {
        return listTexts(activity.getWindow().getDecorView());
    }

    public static List<String> listTexts(View root) {
        List<String> out = new ArrayList<>();
        collectRows(root, out);
        return out;
    }

    private static void collectRows(View view, List<String> out) {
        if (view instanceof RecyclerView && view.isShown()) {
            RecyclerView list = (RecyclerView) view;
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            for (int pos = 0; pos < count; pos++) {
                list.scrollToPosition(pos);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
                if (holder != null) {
                    out.addAll(texts(holder.itemView));
                }
            }
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectRows(group.getChildAt(i), out);
            }
        }
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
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
}
