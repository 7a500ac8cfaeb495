/*
 * Drives class creation the way the school dashboard's add-class action reaches it: a create URI
 * for a class under the teacher's school is navigated to, and the started screen must be
 * ClassCreateActivity. A save with only a typed name must be refused with a toast and keep the
 * screen open. After the Nursery template is picked, a second save must finish the screen. The
 * test then checks the server fixture for one nursery class named after the template, an admin
 * membership for the teacher, and the class on a freshly opened dashboard.
 */
package com.ixrevik.konnect.c1.activities.classroom.class_create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.classroom.Classroom;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Creating a class in a school, opened as the school dashboard's "Add Class" opens it. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Classroom.TALL_SCREEN)
public class ClassCreateTest {

    @Test
    public void createsAClassOfTheChosenTypeInTheSchool() throws Exception {
        Classroom room = Classroom.withTeacher("Meera Rao");
        Activity home = Screens.dashboard();
        NavigationHelper.navigateToUri(home,
                NavigationHelper.getCreateUri("user", room.teacherId, "school", room.schoolId, "class"));
        Activity create = AppHost.follow(home);
        assertTrue(create instanceof ClassCreateActivity);

        EditText name = (EditText) AppHost.waitFor(() -> Classroom.shown(create, R.id.edit_text));
        name.setText("Sunflowers");
        Screens.menu(create, R.id.create_menu);
        Screens.waitForToast("Please Choose a Template");
        // Clearing the recorded toasts here means the later waitForToast can match only a toast
        // shown after this point, not the rejection just seen.
        ShadowToast.reset();

        Screens.tap(Screens.waitForText(create, "Nursery"));
        // The wait ends when an EditText shows "Nursery": picking the template fills the name
        // field, replacing the typed name, which is why the stored entityName below is "Nursery".
        AppHost.waitFor(() -> Classroom.texts(create, "Nursery").stream().filter(v -> v instanceof EditText)
                .findFirst().orElse(null));
        Screens.menu(create, R.id.create_menu);
        Screens.waitForToast("Created successfully");
        assertTrue(create.isFinishing());

        // The lookup matches on the school id and the lowercase classType "nursery" that the
        // chosen template gives the class.
        JSONArray stored = ServerFixture.find("Class", new JSONObject().put("schoolId", room.schoolId)
                .put("classType", "nursery"));
        assertEquals(1, stored.length());
        assertEquals("Nursery", stored.getJSONObject(0).getString("entityName"));
        String classId = stored.getJSONObject(0).getString("objectId");
        // The creator must become admin of the new class through exactly one Membership record
        // that ties the teacher's user id to the new class id.
        assertEquals(1, ServerFixture.find("Membership", new JSONObject().put("userId", room.teacherId)
                .put("entityType", "class").put("entityId", classId).put("role", "admin")).length());

        // A newly opened dashboard, not the one used earlier, must list the class, so the check
        // depends on data that was really stored.
        Screens.waitForText(Screens.dashboard(), "Nursery");
    }
}
