/*
 * Tests the user dashboard's HOME list for a signed-in user, on a 1600dp-tall screen set by the
 * qualifier for every test here. The first test seeds a school, a class and a group with
 * memberships in each. It checks how the entities are grouped under headers, that tapping the
 * class opens its dashboard, and that the search menu opens SearchActivity. The second test checks
 * that a user with no entities gets a welcome card instead.
 */
package com.ixrevik.konnect.c1.activities.user_dashboard;

import static com.ixrevik.konnect.c1.Screens.tap;
import static com.ixrevik.konnect.c1.Screens.texts;
import static com.ixrevik.konnect.c1.Screens.waitForText;
import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.activities.search.SearchActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The user dashboard's HOME tab, reached from the launcher by a signed-in user. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class UserDashboardTest {

    @Test
    public void homeTabListsTheUsersEntitiesAndOpensTheirDashboards() throws Exception {
        String me = Screens.signIn("Asha Rao");
        String school = create("School", new JSONObject().put("entityName", "Riverside School")
                .put("area", "Kothrud").put("cityName", "Pune"));
        String klass = create("Class", new JSONObject().put("entityName", "Nursery A").put("schoolId", school)
                .put("classType", "nursery"));
        String group = create("Group", new JSONObject().put("entityName", "Parents Circle")
                .put("ctxType", "school").put("ctxId", school));
        member(me, "school", school, "admin");
        member(me, "class", klass, "member");
        member(me, "group", group, "member");

        UserDashboardActivity dashboard = Screens.dashboard();
        View home = dashboard.findViewById(R.id.user_dashboard_list);
        // The group is waited for before the texts are read.
        waitForText(dashboard, "Parents Circle");
        List<String> shown = texts(home);
        // A difference of 1 means "Nursery A" comes right after the first "Class" header.
        assertEquals(shown.toString(), 1, shown.indexOf("Nursery A") - shown.indexOf("Class"));
        // The last "Riverside School" text must sit directly after the "School" header.
        assertEquals(shown.indexOf("School") + 1, shown.lastIndexOf("Riverside School"));
        assertTrue(shown.contains("Kothrud, Pune"));
        assertTrue(shown.contains("School, Riverside School"));
        // The help contact is expected among the list texts.
        assertTrue(shown.toString(), shown.contains("support@helpdesk.example"));

        tap(waitForText(dashboard, "Nursery A"));
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        // The class row's address puts the school id before the class id:
        // dashboard/school/s1/class/c1.
        assertEquals("app://com.ixrevik.konnect.c1/dashboard/school/" + school + "/class/" + klass,
                opened.getData().toString());

        // Cleared so the next started activity is the one from the search menu, not the class
        // dashboard.
        shadowOf(dashboard).clearNextStartedActivities();
        Toolbar toolbar = dashboard.findViewById(R.id.toolbar_actionbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_search, 0);
        assertEquals(SearchActivity.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserWithNoEntitiesGetsTheWelcomeCard() throws Exception {
        Screens.signIn("Ravi Kumar");
        UserDashboardActivity dashboard = Screens.dashboard();
        // "Enter code" marks the welcome card shown when the user belongs to nothing.
        waitForText(dashboard, "Enter code");
        List<String> shown = texts(dashboard.findViewById(R.id.user_dashboard_list));
        // The welcome card also carries a phone number and the help text.
        assertTrue(shown.toString(), shown.contains("+10000000001"));
        assertTrue(shown.contains("Please contact us if you are facing issues while using the app."));
    }
}
