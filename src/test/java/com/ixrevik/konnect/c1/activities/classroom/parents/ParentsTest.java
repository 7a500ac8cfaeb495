package com.ixrevik.konnect.c1.activities.classroom.parents;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.classroom.Classroom;
import com.ixrevik.konnect.c1.activities.kid.kid_guardians.KidGuardiansActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The class dashboard's PARENTS tab. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Classroom.TALL_SCREEN)
public class ParentsTest {

    @Test
    public void parentsTabCountsGuardiansAndOpensAKidsGuardians() throws Exception {
        Classroom room = Classroom.withTeacher("Meera Rao");
        String aarav = room.student("Aarav", room.classId);
        room.student("Diya", room.classId);
        String parentId = ServerFixture.createUser(ServerFixture.uniqueEmail("parent"), ServerFixture.PASSWORD, true,
                "+919800000002", "Ravi");
        ServerFixture.member(parentId, "student", aarav, "guardian");
        ServerFixture.rest("PUT", "classes/Student/" + aarav, new JSONObject().put("allGuardianMetaList",
                new JSONArray().put(new JSONObject().put("name", "Asha").put("phone", "+919800000003"))));

        Activity dashboard = Classroom.classDashboard();
        Classroom.openTab(dashboard, "PARENTS");
        Screens.waitForText(dashboard, "2 Guardians");
        assertEquals(1, Classroom.texts(dashboard, "1/2").size());
        assertEquals(1, Classroom.texts(dashboard, "0 Connected").size());
        assertEquals(1, Classroom.texts(dashboard, "0 Invited").size());
        assertEquals(1, Classroom.texts(dashboard, "1 Connected").size());
        assertEquals(1, Classroom.texts(dashboard, "1 Invited").size());

        Screens.tap(Classroom.texts(dashboard, "1 Connected").get(0));
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(KidGuardiansActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("/parents/class/" + room.classId + "/student/" + aarav + "/get", opened.getData().getPath());
    }
}
