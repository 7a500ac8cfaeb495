/*
 * Robolectric test of adding a school's students to a class. Classroom seeds Aarav already in
 * Tulips and Diya and Kabir in no class; the teacher opens Add New from the class dashboard, picks
 * the two, and saves from the toolbar menu. The test then checks the toast, the finished screen
 * and the stored classIds, and that reopening the same screen finds no one left.
 */
package com.ixrevik.konnect.c1.activities.classroom.add_students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.classroom.Classroom;

import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Adding a school's students to a class, from the class dashboard's "Add New". */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Classroom.TALL_SCREEN)
public class AddStudentsTest {

    @Test
    public void addNewAddsTheChosenSchoolStudentsToTheClass() throws Exception {
        Classroom room = Classroom.withTeacher("Meera Rao");
        // Only Diya and Kabir are outside the class, so only they should be offered.
        room.student("Aarav", room.classId);
        String diya = room.student("Diya");
        String kabir = room.student("Kabir");

        Activity dashboard = Classroom.classDashboard();
        Screens.tap(Screens.waitForText(dashboard, "Add New"));
        Activity add = AppHost.follow(dashboard);
        assertTrue(add instanceof AddStudentsActivity);
        Screens.tap(Screens.waitForText(add, "Diya"));
        Screens.tap(Screens.waitForText(add, "Kabir"));
        // A student already in the class is not listed.
        assertTrue(Classroom.texts(add, "Aarav").isEmpty());
        Screens.menu(add, R.id.student_selection_menu);

        Screens.waitForToast("Students added successfully");
        assertTrue(add.isFinishing());
        for (String id : new String[] {diya, kabir}) {
            assertEquals(room.classId, ServerFixture.get("Student", id).getJSONArray("classIds").getString(0));
        }

        // Restarting with a copy of the finished screen's intent reopens the same class's picker,
        // now with every school student in the class.
        Activity again = AppHost.start(new android.content.Intent(add.getIntent()));
        Screens.waitForText(again, "No more students to add");
    }
}
