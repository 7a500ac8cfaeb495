/*
 * Robolectric test of unarchiving a student. The student is stored with archivedSchoolId and no
 * schoolId, and the archive screen is opened through the same manage URI the school options use.
 * The student's popup item and a typed YES confirmation unarchive it. Afterwards the stored record
 * must carry schoolId, lose archivedSchoolId and be the school's only student by schoolId.
 */
package com.ixrevik.konnect.c1.activities.classroom.archive_students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.activities.classroom.Classroom;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** A school's archived students: unarchiving. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Classroom.TALL_SCREEN)
public class ArchiveStudentsTest {

    @Test
    public void archivedStudentsUnarchiveBringsTheStudentBackToTheSchool() throws Exception {
        Classroom room = Classroom.withTeacher("Meera Rao");
        // With no schoolId and empty classIds, a find by schoolId returns no student before the
        // unarchive.
        String aarav = ServerFixture.create("Student", new JSONObject().put("entityName", "Aarav")
                .put("entityType", "student").put("archivedSchoolId", room.schoolId).put("classIds", new JSONArray())
                .put("allGuardianMetaList", new JSONArray().put(new JSONObject().put("phone", "+919800000003"))));

        // students_archive selects the archive screen, and true is passed as its hasAdd query
        // parameter.
        Activity archive = schoolScreen(room, "students_archive", "true");
        assertTrue(archive instanceof ArchiveStudentsActivity);
        Screens.tap(Screens.waitForText(archive, "Aarav"));
        Classroom.choose("Unarchive Aarav");
        // Types YES into the dialog's code box and taps its verify button.
        Classroom.confirm("YES");
        Screens.waitForToast("Aarav unarchived");
        Classroom.waitForGone(archive, "Aarav");

        JSONObject stored = ServerFixture.get("Student", aarav);
        assertEquals(room.schoolId, stored.getString("schoolId"));
        assertFalse(stored.has("archivedSchoolId"));
        // A find by schoolId now returns this one student.
        assertEquals(1, ServerFixture.find("Student", new JSONObject().put("schoolId", room.schoolId)).length());
    }

    /** A school's students screen, opened as the school options' rows open it. */
    private static Activity schoolScreen(Classroom room, String what, String hasAdd) throws Exception {
        Activity home = Screens.dashboard();
        Uri uri = NavigationHelper.getManageUri("user", room.teacherId, "school", room.schoolId, what);
        // addParam appends hasAdd to the manage URI before navigation, and follow returns the
        // started screen.
        NavigationHelper.navigateToUri(home, NavigationHelper.addParam(uri, "hasAdd", hasAdd));
        return AppHost.follow(home);
    }
}
