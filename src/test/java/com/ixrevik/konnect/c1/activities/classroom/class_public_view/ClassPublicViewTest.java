/*
 * Opens a class's public view through its public-view URI from the user dashboard, checks that
 * ClassPublicViewActivity starts, and checks what it shows. The screen must show a Feed post
 * seeded for the class, the class name once, the "Class Teacher" label twice and the teacher's
 * phone number. Tapping the number must start an intent whose data is a tel: URI for it.
 */
package com.ixrevik.konnect.c1.activities.classroom.class_public_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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

/** The public view of a class. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Classroom.TALL_SCREEN)
public class ClassPublicViewTest {

    @Test
    public void publicViewShowsTheClassTeacherAndStoryBoard() throws Exception {
        Classroom room = Classroom.withTeacher("Meera Rao");
        // The post is written straight into the server fixture as a Feed owned by the class, with
        // an empty itemsList, and its subject is the text awaited first on the screen.
        ServerFixture.create("Feed", new JSONObject().put("ownerType", "class").put("ownerId", room.classId)
                .put("senderName", "Meera Rao").put("subject", "Sports day").put("message", "Races at 10")
                .put("itemsList", new JSONArray()));

        Activity home = Screens.dashboard();
        NavigationHelper.navigateToUri(home, NavigationHelper.getPublicViewUri("class", room.classId));
        // follow returns the activity that the navigation call started from the dashboard.
        Activity view = AppHost.follow(home);
        assertTrue(view instanceof ClassPublicViewActivity);

        Screens.waitForText(view, "Sports day");
        assertEquals(1, Classroom.texts(view, "Tulips").size());
        assertEquals(2, Classroom.texts(view, "Class Teacher").size());
        assertEquals(1, Classroom.texts(view, "+919800000001").size());
        Screens.tap(Screens.waitForText(view, "+919800000001"));
        Intent dial = shadowOf(view).getNextStartedActivity();
        // The dial intent carries the number exactly as displayed, prefixed only by the tel:
        // scheme.
        assertEquals("tel:+919800000001", dial.getDataString());
    }
}
