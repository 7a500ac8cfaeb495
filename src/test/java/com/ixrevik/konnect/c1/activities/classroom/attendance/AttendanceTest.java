/*
 * Robolectric tests of a class's attendance sheet, seeded by ClassroomTestSupport with three
 * students and the teacher as class admin. Each test builds an attendance URI for today's year,
 * month and day, navigates from the dashboard and follows to AttendanceActivity, whose list holds
 * a summary row and then one row per student. Saving goes through the toolbar's
 * student_selection_menu item, and presence reads a stored sheet's flag for one student. The first
 * test takes a sheet and updates it; the second demotes the teacher to member and checks that
 * saving fails and stores nothing.
 */
package com.ixrevik.konnect.c1.activities.classroom.attendance;

import static com.ixrevik.konnect.c1.Screens.waitForToast;
import static com.ixrevik.konnect.c1.ServerFixture.find;
import static com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport.itemAt;
import static com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport.textOf;
import static com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport.waitForItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ixrevik.konnect.c1.Screens;
import java.util.Calendar;

/** Taking a day's attendance, then opening the saved sheet again and updating it. */
@RunWith(AppTestRunner.class)
public class AttendanceTest {

    @Test
    public void takeAttendanceThenUpdateTheSavedSheet() throws Exception {
        ClassroomTestSupport s = ClassroomTestSupport.seedAndSignIn();
        Activity dashboard = Screens.dashboard();

        // the class dashboard's attendance card for today, with no sheet yet
        Calendar now = Calendar.getInstance();
        // Calendar months are zero-based and passed as strings, so March gives "2".
        Uri day = NavigationHelper.getAttendanceUri("school", s.schoolId, "class", s.classId,
                String.valueOf(now.get(Calendar.YEAR)), String.valueOf(now.get(Calendar.MONTH)),
                String.valueOf(now.get(Calendar.DAY_OF_MONTH)));
        NavigationHelper.navigateToUri(dashboard, day);
        Activity sheet = AppHost.follow(dashboard);
        assertTrue(sheet instanceof AttendanceActivity);

        // Four items: the summary at position 0, then the students in seeded order, Asha at 1,
        // Bala at 2 and Chitra at 3.
        RecyclerView list = waitForItems(sheet.findViewById(R.id.class_attendance_list), 4);
        assertEquals(4, list.getAdapter().getItemCount());
        // All three students count as present before any tap.
        assertEquals("3", textOf(itemAt(list, 0), R.id.presentCountTextView));
        assertEquals("Asha", textOf(itemAt(list, 1), R.id.title_view));

        itemAt(list, 2).performClick();
        waitForToast("Bala is marked absent.");
        // The summary updates after the tap, so the test polls until present reads 2 (3 minus
        // Bala), then checks absent reads 1.
        AppHost.waitFor(() -> "2".equals(textOf(itemAt(list, 0), R.id.presentCountTextView)) ? list : null);
        assertEquals("1", textOf(itemAt(list, 0), R.id.absentCountTextView));

        save(sheet);
        waitForToast("Attendance saved successfully");
        JSONArray stored = find("Attendance", new JSONObject().put("classId", s.classId));
        // Exactly one sheet is stored for the class.
        assertEquals(1, stored.length());
        JSONObject saved = stored.getJSONObject(0);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), saved.getInt("day"));
        assertEquals(s.teacherId, saved.getString("teacherId"));
        // Index 1 is Bala, marked absent; index 0 is Asha, still present.
        assertFalse(presence(saved, s.studentIds[1]));
        assertTrue(presence(saved, s.studentIds[0]));

        // the card again, now carrying the saved sheet's id
        NavigationHelper.navigateToUri(dashboard,
                NavigationHelper.addParam(day, "attendanceId", saved.getString("objectId")));
        Activity again = AppHost.follow(dashboard);
        RecyclerView list2 = waitForItems(again.findViewById(R.id.class_attendance_list), 4);
        assertEquals("2", textOf(itemAt(list2, 0), R.id.presentCountTextView));
        assertEquals("1", textOf(itemAt(list2, 0), R.id.absentCountTextView));

        // Position 3 is Chitra.
        itemAt(list2, 3).performClick();
        waitForToast("Chitra is marked absent.");
        save(again);
        // Waiting for one sheet with Chitra absent shows the update rewrote the existing record
        // instead of adding a second one.
        AppHost.waitFor(() -> {
            JSONArray now2 = find("Attendance", new JSONObject().put("classId", s.classId));
            return now2.length() == 1 && !presence(now2.getJSONObject(0), s.studentIds[2]) ? now2 : null;
        });
    }

    @Test
    public void aMemberWhoIsNotAnAdminCannotSave() throws Exception {
        ClassroomTestSupport s = ClassroomTestSupport.seedAndSignIn();
        // The teacher's only membership, created in seedAndSignIn, is changed from admin to member
        // through the REST path of that record.
        ServerFixture.rest("PUT", "classes/Membership/" + ServerFixture.find("Membership",
                new JSONObject().put("userId", s.teacherId)).getJSONObject(0).getString("objectId"),
                new JSONObject().put("role", "member"));
        Activity dashboard = Screens.dashboard();
        Calendar now = Calendar.getInstance();
        NavigationHelper.navigateToUri(dashboard, NavigationHelper.getAttendanceUri("school", s.schoolId, "class",
                s.classId, String.valueOf(now.get(Calendar.YEAR)), String.valueOf(now.get(Calendar.MONTH)),
                String.valueOf(now.get(Calendar.DAY_OF_MONTH))));
        Activity sheet = AppHost.follow(dashboard);
        waitForItems(sheet.findViewById(R.id.class_attendance_list), 4);

        save(sheet);
        waitForToast("Couldn't save attendance, please try later");
        Toolbar toolbar = sheet.findViewById(R.id.toolbar_actionbar);
        assertTrue(toolbar.getMenu().findItem(R.id.student_selection_menu).isEnabled());
        // The refused save leaves no sheet stored for the class.
        assertEquals(0, find("Attendance", new JSONObject().put("classId", s.classId)).length());
    }

    private static void save(Activity sheet) {
        Toolbar toolbar = sheet.findViewById(R.id.toolbar_actionbar);
        // performIdentifierAction returns true only when the menu has the item and handles it, so
        // the assertion fails if the save item is missing.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.student_selection_menu, 0));
    }

    /**
     * Looks the student up by entityId in the sheet's studentAttendanceMetaList and returns its
     * isPresent flag.
     */
    private static boolean presence(JSONObject sheet, String studentId) throws Exception {
        JSONArray metas = sheet.getJSONArray("studentAttendanceMetaList");
        for (int i = 0; i < metas.length(); i++) {
            if (metas.getJSONObject(i).getString("entityId").equals(studentId)) {
                return metas.getJSONObject(i).getBoolean("isPresent");
            }
        }
        // A student missing from the sheet fails the test instead of reading as absent.
        throw new AssertionError("no " + studentId);
    }
}
