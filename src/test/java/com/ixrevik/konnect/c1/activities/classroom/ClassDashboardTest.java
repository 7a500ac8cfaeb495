package com.ixrevik.konnect.c1.activities.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.activities.classroom.class_dashboard.ClassDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The class dashboard and its tabs, reached from the teacher's class card on the user dashboard. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Classroom.TALL_SCREEN)
public class ClassDashboardTest {

    @Test
    public void homeTabShowsClassAttendanceChatAndStudents() throws Exception {
        Classroom room = Classroom.withTeacher("Meera Rao");
        room.student("Aarav", room.classId);
        room.student("Diya", room.classId);
        room.student("Kabir");

        Activity dashboard = Classroom.classDashboard();
        assertTrue(dashboard instanceof ClassDashboardActivity);
        Classroom.waitForText(dashboard, "Aarav");
        assertEquals(1, Classroom.texts(dashboard, "Tulips").size());
        assertEquals(1, Classroom.texts(dashboard, "Sunrise School").size());
        assertEquals(1, Classroom.texts(dashboard, "Take Attendance").size());
        assertEquals(1, Classroom.texts(dashboard, "Teachers - Parents Chat").size());
        assertEquals(1, Classroom.texts(dashboard, "Add New").size());
        assertEquals(1, Classroom.texts(dashboard, "Diya").size());
        assertTrue(Classroom.texts(dashboard, "Kabir").isEmpty());
    }
}
