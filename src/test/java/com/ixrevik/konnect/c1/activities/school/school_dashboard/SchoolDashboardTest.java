/*
 * Drives the school dashboard under Robolectric against the server fixture. Each test logs a user
 * in, creates a school, gives the user a role in it and opens that school from the user dashboard.
 * The admin test also seeds one class with two students. It checks the HOME texts and the action
 * bar, selects tabs 1 to 3 to see which fragments they add, and follows "Add Class" to the class
 * creation screen. The member test checks that the add rows are replaced by empty-state texts.
 */
package com.ixrevik.konnect.c1.activities.school.school_dashboard;

import static com.ixrevik.konnect.c1.Screens.dashboard;
import static com.ixrevik.konnect.c1.Screens.logIn;
import static com.ixrevik.konnect.c1.Screens.row;
import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static com.ixrevik.konnect.c1.activities.school.SchoolScreens.listTexts;
import static com.ixrevik.konnect.c1.activities.school.SchoolScreens.openSchool;
import static com.ixrevik.konnect.c1.activities.school.SchoolScreens.school;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.classroom.class_create.ClassCreateActivity;
import com.ixrevik.konnect.c1.activities.feed.dashboard.FeedsFragment;
import com.ixrevik.konnect.c1.fragments.connection.ConnectionsFragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The school dashboard: its HOME tab and the tabs beside it. */
@RunWith(AppTestRunner.class)
public class SchoolDashboardTest {

    @Test
    public void homeTabShowsTheSchoolItsClassesAndOpensClassCreationAndTheOtherTabs() throws Exception {
        String me = logIn("Asha Admin");
        String sid = school("Little Stars", "Baner", "Pune");
        member(me, "school", sid, "admin");
        // The class is tied to the school by schoolId, and each student is tied to both the school
        // and this class through classIds. That is what makes the HOME row read "2 students", one
        // per name in the loop.
        String cid = create("Class", new JSONObject().put("entityName", "Nursery A").put("classType", "nursery")
                .put("schoolId", sid));
        for (String kid : new String[] {"Ria", "Dev"}) {
            create("Student", new JSONObject().put("entityName", kid).put("schoolId", sid)
                    .put("classIds", new JSONArray().put(cid)));
        }

        AppCompatActivity dashboard = (AppCompatActivity) openSchool(dashboard(), "Little Stars");
        // The class row is looked up before listTexts, so the texts are read only once the class
        // list can be found.
        row(dashboard, "Nursery A");
        List<String> texts = listTexts(dashboard);
        // The location is joined as "Baner, Pune" in the list, while the action bar subtitle below
        // expects "Baner . Pune".
        assertTrue(texts.toString(), texts.containsAll(List.of("Little Stars", "Baner, Pune", "Classes", "Add Class",
                "Nursery A", "2 students", "Groups", "Add Group")));
        assertEquals("Little Stars", dashboard.getSupportActionBar().getTitle());
        assertEquals("Baner . Pune", dashboard.getSupportActionBar().getSubtitle());

        TabLayout tabs = dashboard.findViewById(R.id.sliding_tabs);
        assertEquals(4, tabs.getTabCount());
        // Tab 0 is HOME. Selecting tabs 1 to 3 and idling the main looper after each lets that
        // tab's fragment be added before the fragment manager is read.
        for (int i = 1; i < 4; i++) {
            tabs.getTabAt(i).select();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        List<Fragment> fragments = dashboard.getFragmentManager().getFragments();
        assertTrue(fragments.stream().anyMatch(f -> f instanceof FeedsFragment));
        assertTrue(fragments.stream().anyMatch(f -> f instanceof ConnectionsFragment));
        assertTrue(fragments.stream().anyMatch(f -> f instanceof SchoolOptionsFragment));
        // Returning to HOME before the HOME list's "Add Class" row is clicked.
        tabs.getTabAt(0).select();

        row(dashboard, "Add Class").performClick();
        Activity classCreate = AppHost.follow(dashboard);
        assertTrue(classCreate instanceof ClassCreateActivity);
        assertEquals("app://com.ixrevik.konnect.c1/create/user/" + me + "/school/" + sid + "/class",
                classCreate.getIntent().getData().toString());
    }

    @Test
    public void aMemberSeesNoAddRowsButTheEmptyStates() throws Exception {
        String me = logIn("Mona Member");
        String sid = school("Sunrise", "Aundh", "Pune");
        member(me, "school", sid, "member");

        Activity dashboard = openSchool(dashboard(), "Sunrise");
        // With the "member" role and nothing seeded, both lists show empty states, and neither add
        // row may appear.
        row(dashboard, "No classes added yet");
        List<String> texts = listTexts(dashboard);
        assertTrue(texts.toString(), texts.contains("No groups added yet"));
        assertFalse(texts.contains("Add Class"));
        assertFalse(texts.contains("Add Group"));
    }
}
