package com.ixrevik.konnect.c1.activities.classroom;

import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared setup of the classroom tests: a school with a class and students stored through the server
 * stand-in, a signed-in teacher at the user dashboard, and what the classroom screens show beyond {@link Screens}
 * (tabs, pages, popup menus).
 */
public final class Classroom {
    /** A screen tall enough for a whole list to be laid out at once. */
    public static final String TALL_SCREEN = "w360dp-h2400dp";

    public final String teacherId;
    public final String schoolId;
    public final String classId;

    private Classroom(String teacherId, String schoolId, String classId) {
        this.teacherId = teacherId;
        this.schoolId = schoolId;
        this.classId = classId;
    }

    /** A school "Sunrise School" with class "Tulips" (preschool); the signed-in teacher is admin of both. */
    public static Classroom withTeacher(String teacherName) throws Exception {
        return withUser(teacherName, "admin");
    }

    /** The same school and class, with the signed-in user a plain member of the class. */
    public static Classroom withMember(String name) throws Exception {
        return withUser(name, "member");
    }

    private static Classroom withUser(String teacherName, String classRole) throws Exception {
        String email = ServerFixture.uniqueEmail("teacher");
        String teacherId = ServerFixture.createUser(email, ServerFixture.PASSWORD, true, "+919800000001", teacherName);
        ServerFixture.rest("PUT", "users/" + teacherId, new JSONObject().put("phone", "+919800000001"));
        String schoolId = create("School", new JSONObject().put("entityName", "Sunrise School")
                .put("area", "Park Road").put("cityName", "Pune"));
        String classId = create("Class", new JSONObject().put("entityName", "Tulips").put("classType", "preschool")
                .put("schoolId", schoolId));
        if (classRole.equals("admin")) {
            member(teacherId, "school", schoolId, "admin");
        }
        member(teacherId, "class", classId, classRole);
        ParseUser.logIn(email, ServerFixture.PASSWORD);
        return new Classroom(teacherId, schoolId, classId);
    }

    /** A student of the school, in the given classes. */
    public String student(String name, String... classIds) throws Exception {
        return create("Student", new JSONObject().put("entityName", name).put("entityType", "student")
                .put("schoolId", schoolId).put("classIds", new JSONArray(classIds)));
    }

    /** Opens the class dashboard by tapping the class card of the user dashboard. */
    public static Activity classDashboard() throws Exception {
        Activity home = Screens.dashboard();
        Screens.tap(Screens.waitForText(home, "Tulips"));
        return AppHost.follow(home);
    }

    /** Selects a tab of a dashboard by its title, as a tap on it would. */
    public static void openTab(Activity activity, String title) {
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        // the pager scrolls to the page over frames; each frame's draw would step its scroll
        ViewPager pager = activity.findViewById(R.id.view_pager);
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    /** The view of the dashboard page that is on screen (the pager's current page). */
    public static View currentPage(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        return null;
    }

    /** A shown text view of the pager's current page with this text, once it shows. */
    public static TextView waitForTextInPage(Activity activity, String text) throws Exception {
        return AppHost.waitFor(() -> {
            List<TextView> found = new ArrayList<>();
            View page = currentPage(activity);
            if (page != null) {
                collect(page, text, found);
            }
            return found.isEmpty() ? null : found.get(0);
        });
    }

    /** Forgets the activities that {@code activity} has started so far. */
    public static void forgetStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** The first shown view of the activity with this id. */
    public static View shown(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        collectId(activity.getWindow().getDecorView(), id, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collectId(View view, int id, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectId(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** The shown views of the activity whose text is {@code text}. */
    public static List<TextView> texts(Activity activity, String text) {
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text, found);
            }
        }
    }

    public static void waitForGone(Activity activity, String text) throws Exception {
        AppHost.waitFor(() -> texts(activity, text).isEmpty() ? true : null);
    }

    /** Taps the item with this title of the popup menu on screen. */
    public static void choose(String title) throws Exception {
        PopupWindow popup = AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        ListView list = (ListView) find(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                list.performItemClick(null, i, 0);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Types {@code word} into the confirmation dialog on screen and taps its button. */
    public static void confirm(String word) throws Exception {
        Dialog dialog = AppHost.waitFor(() -> ShadowDialog.getLatestDialog());
        ((EditText) dialog.findViewById(R.id.code)).setText(word);
        Screens.tap(dialog.findViewById(R.id.verify_button));
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
