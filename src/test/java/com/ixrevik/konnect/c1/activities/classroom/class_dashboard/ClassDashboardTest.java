/*
 * Covers the class dashboard opened from the teacher's dashboard. One test checks the HOME tab as
 * an admin sees it, then opens each remaining tab and waits until the matching fragment owns the
 * visible page. Another signs in a plain member with today's attendance seeded and checks the
 * counts, the date line and that the admin rows are absent. The last test taps the edit button and
 * each OPTIONS row and compares the started intent's activity class and URI path with the expected
 * route.
 */
package com.ixrevik.konnect.c1.activities.classroom.class_dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.classroom.Classroom;
import com.ixrevik.konnect.c1.activities.classroom.diary.class_diary.ClassDiaryFragment;
import com.ixrevik.konnect.c1.activities.classroom.edit_students.EditClassStudentsActivity;
import com.ixrevik.konnect.c1.activities.classroom.parents.ParentsFragment;
import com.ixrevik.konnect.c1.activities.classroom.view_attendance.ViewAttendanceActivity;
import com.ixrevik.konnect.c1.activities.connection.edit_connections.ConnectionEditActivity;
import com.ixrevik.konnect.c1.activities.curriculum.dashboard.CurriculumDashboardActivity;
import com.ixrevik.konnect.c1.activities.edit_object.EditObjectActivity;
import com.ixrevik.konnect.c1.activities.feed.dashboard.FeedsFragment;
import com.ixrevik.konnect.c1.activities.school.templates.template_select.TemplateSelectActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The class dashboard (HOME and its other tabs) and its OPTIONS tab, from the class card of the
 * teacher's dashboard. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Classroom.TALL_SCREEN)
public class ClassDashboardTest {

    @Test
    public void homeTabShowsClassAttendanceChatAndStudents() throws Exception {
        Classroom room = Classroom.withTeacher("Meera Rao");
        room.student("Aarav", room.classId);
        room.student("Diya", room.classId);
        // This student is created without the class id, so it is not in the class and must not be
        // listed, while the other two are.
        room.student("Kabir");

        Activity dashboard = Classroom.classDashboard();
        assertTrue(dashboard instanceof ClassDashboardActivity);
        Screens.waitForText(dashboard, "Aarav");
        // the toolbar's title and subtitle, and the page's
        assertEquals("Tulips", String.valueOf(((AppCompatActivity) dashboard).getSupportActionBar().getTitle()));
        assertEquals("Sunrise School", String.valueOf(((AppCompatActivity) dashboard).getSupportActionBar().getSubtitle()));
        assertEquals(2, Classroom.texts(dashboard, "Tulips").size());
        assertEquals(2, Classroom.texts(dashboard, "Sunrise School").size());
        assertEquals(1, Classroom.texts(dashboard, "Take Attendance").size());
        assertEquals(1, Classroom.texts(dashboard, "Teachers - Parents Chat").size());
        assertEquals(1, Classroom.texts(dashboard, "Add New").size());
        assertEquals(1, Classroom.texts(dashboard, "Diya").size());
        assertTrue(Classroom.texts(dashboard, "Kabir").isEmpty());

        // The labels and the fragment types are paired by index, so the two arrays must keep the
        // same order and length.
        String[] tabs = {"ANNOUNCEMENTS", "DIARY", "PARENTS", "OPTIONS"};
        Class<?>[] fragments = {FeedsFragment.class, ClassDiaryFragment.class, ParentsFragment.class,
                ClassOptionsFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            Classroom.openTab(dashboard, tabs[i]);
            Class<?> fragment = fragments[i];
            // A tab counts as open only when a fragment of the expected type owns the view that is
            // the current page; a fragment of that type that is merely attached, with its view
            // elsewhere, does not end the wait.
            AppHost.waitFor(() -> {
                for (android.app.Fragment f : dashboard.getFragmentManager().getFragments()) {
                    if (fragment.isInstance(f) && f.getView() == Classroom.currentPage(dashboard)) {
                        return f;
                    }
                }
                return null;
            });
        }
    }

    @Test
    public void memberSeesTodaysAttendanceWithoutAdminActions() throws Exception {
        // A member, unlike the teacher in the other tests, is expected to see attendance but none
        // of the admin rows.
        Classroom room = Classroom.withMember("Anil Das");
        String aarav = room.student("Aarav", room.classId);
        String diya = room.student("Diya", room.classId);
        Calendar today = Calendar.getInstance();
        // The record is keyed to today's local date. The month is taken straight from
        // Calendar.MONTH, which is zero-based. timeZoneOffset is in minutes with the sign flipped:
        // at UTC+5:30, getOffset gives 19 800 000 ms, which is 330 minutes, so -330 is stored.
        ServerFixture.create("Attendance", new JSONObject().put("classId", room.classId).put("schoolId", room.schoolId)
                .put("year", today.get(Calendar.YEAR)).put("month", today.get(Calendar.MONTH))
                .put("day", today.get(Calendar.DAY_OF_MONTH))
                .put("timeZoneOffset", -today.getTimeZone().getOffset(today.getTimeInMillis()) / 60000)
                .put("studentAttendanceMetaList", new JSONArray()
                        .put(new JSONObject().put("entityId", aarav).put("name", "Aarav").put("isPresent", true))
                        .put(new JSONObject().put("entityId", diya).put("name", "Diya").put("isPresent", false))));

        Activity dashboard = Classroom.classDashboard();
        Screens.waitForText(dashboard, "Diya");
        assertEquals(1, Classroom.texts(dashboard, "Attendance").size());
        // Two "1" labels are expected: one for the single student marked present and one for the
        // single student marked absent.
        assertEquals(2, Classroom.texts(dashboard, "1").size());
        assertTrue(Classroom.texts(dashboard, "Take Attendance").isEmpty());
        assertTrue(Classroom.texts(dashboard, "Add New").isEmpty());
        // The date line is today formatted with the default locale as a short weekday, full month
        // name, day and year, so this check follows the JVM's locale.
        assertEquals(1, Classroom.texts(dashboard,
                new SimpleDateFormat("E, MMMM d, y").format(today.getTime())).size());
    }

    @Test
    public void optionsTabRowsOpenTheirScreens() throws Exception {
        Classroom room = Classroom.withTeacher("Meera Rao");
        Activity dashboard = Classroom.classDashboard();
        Classroom.openTab(dashboard, "OPTIONS");
        Screens.waitForText(dashboard, "Favorites");

        // This is called before the edit tap and again before each row tap, so each intent read
        // from the shadow afterwards is meant to be the one caused by that tap.
        Classroom.forgetStarted(dashboard);
        Screens.tap(AppHost.waitFor(() -> Classroom.shown(dashboard, R.id.edit_button)));
        Intent edit = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(EditObjectActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("/editobject/class/" + room.classId, edit.getData().getPath());

        // Each row holds the label to tap, the activity class the tap must start, and the exact
        // URI path it must carry.
        String[][] rows = {
                {"Attendance", ViewAttendanceActivity.class.getName(), "/add/school/" + room.schoolId + "/class/" + room.classId + "/attendance"},
                {"Members", ConnectionEditActivity.class.getName(), "/manage/class/" + room.classId + "/class/" + room.classId + "/user"},
                {"Students", EditClassStudentsActivity.class.getName(), "/manage/school/" + room.schoolId + "/class/" + room.classId + "/students"},
                {"Templates", TemplateSelectActivity.class.getName(), "/template/school/" + room.schoolId + "/null/null/select"},
                {"Curriculum", CurriculumDashboardActivity.class.getName(), "/curriculumdashboard/class/" + room.classId},
        };
        for (String[] row : rows) {
            Classroom.forgetStarted(dashboard);
            // The text is looked up in the current page through Classroom's page-scoped wait, not
            // through the plain screen-wide Screens.waitForText used elsewhere.
            Screens.tap(Classroom.waitForTextInPage(dashboard, row[0]));
            Intent opened = shadowOf(dashboard).getNextStartedActivity();
            // The row label is the assertion message, so a failure names the row whose route
            // changed.
            assertEquals(row[0], row[1], opened.getComponent().getClassName());
            assertEquals(row[0], row[2], opened.getData().getPath());
        }
    }
}
