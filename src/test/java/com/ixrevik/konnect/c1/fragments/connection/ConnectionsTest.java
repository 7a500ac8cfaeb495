/*
 * Both tests sign in, seed the server with ServerFixture.create and member, open the connections
 * list from the dashboard through a NavigationHelper connection URI, and then take the started
 * screen with AppHost.follow. The first test checks which of three groups the user's Groups list
 * shows, and that tapping one starts GroupDashboardActivity with the group's dashboard URI. The
 * second test sends the same hasAdd=true URI for two schools. It expects the "Add Group" row only
 * where the user is an admin, and the empty-list placeholder where the user is only a member.
 */
package com.ixrevik.konnect.c1.fragments.connection;

import static com.ixrevik.konnect.c1.Screens.tap;
import static com.ixrevik.konnect.c1.Screens.texts;
import static com.ixrevik.konnect.c1.Screens.waitForText;
import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.activities.connection.show_connections.ConnectionActivity;
import com.ixrevik.konnect.c1.activities.group.group_create.GroupCreateActivity;
import com.ixrevik.konnect.c1.activities.group.group_dashboard.GroupDashboardActivity;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The connections list (ConnectionActivity hosting ConnectionsFragment), reached from the app's screens. */
@RunWith(AppTestRunner.class)
public class ConnectionsTest {

    @Test
    public void optionsGroupsListsTheUsersGroupsAndOpensOne() throws Exception {
        String me = Screens.logIn("Asha Rao");
        String other = Screens.user("Vikram Das");
        // The user created this group and it sits in the user's own context, and no membership row
        // is added for it, yet the list must still show it.
        String mine = create("Group", new JSONObject().put("entityName", "Book Club").put("ctxType", "user")
                .put("ctxId", me).put("createdBy", me));
        // This group belongs to the other user and shows only because of the member row added
        // below.
        String joined = create("Group", new JSONObject().put("entityName", "Cycling Parents").put("ctxType", "user")
                .put("ctxId", other).put("createdBy", other));
        // No membership ties this group to the signed-in user, so it must stay out of the list.
        create("Group", new JSONObject().put("entityName", "Not Mine").put("ctxType", "user").put("ctxId", other)
                .put("createdBy", other));
        member(me, "group", joined, "member");

        Activity dashboard = Screens.dashboard();
        // the Options tab's "Groups" row (UserOptionsFragment.getGroupActionItem)
        NavigationHelper.navigateToUri(dashboard, NavigationHelper.getConnectionUri("user", me, "user", me, "groups"));
        Activity groups = AppHost.follow(dashboard);
        assertTrue(groups instanceof ConnectionActivity);
        assertEquals("Groups", groups.getTitle().toString());

        // Waits for a loaded row before reading all texts, so the asserts below see the filled
        // list rather than an empty one.
        waitForText(groups, "Cycling Parents");
        List<String> shown = texts(groups.findViewById(R.id.main_content));
        assertTrue(shown.contains("Book Club"));
        // The other user's name must be among the shown texts too.
        assertTrue(shown.contains("Vikram Das"));
        assertFalse(shown.contains("Not Mine"));
        // This URI carries no hasAdd param, so no add row may appear here even though the user
        // owns a group.
        assertFalse(shown.contains("Add Group"));

        tap(waitForText(groups, "Cycling Parents"));
        // The tap only records the intent and does not launch the activity, so the target class
        // and URI are checked on the intent itself.
        Intent opened = shadowOf(groups).getNextStartedActivity();
        assertEquals(GroupDashboardActivity.class.getName(), opened.getComponent().getClassName());
        // The data is the dashboard URI seen from the signed-in user toward the joined group, not
        // toward its creator.
        assertEquals(NavigationHelper.getDashboardUri("user", me, "group", joined), opened.getData());
    }

    @Test
    public void addRowOnlyForAnAdminWhereAllowedElseThePlaceholder() throws Exception {
        String me = Screens.logIn("Asha Rao");
        String mySchool = create("School", new JSONObject().put("entityName", "Riverside School"));
        String theirSchool = create("School", new JSONObject().put("entityName", "Hill School"));
        // An admin of one school and a plain member of the other, so the two URIs below differ
        // only in the role behind them.
        member(me, "school", mySchool, "admin");
        member(me, "school", theirSchool, "member");
        Activity dashboard = Screens.dashboard();

        // the school options' "Groups" row (SchoolOptionsModel.getGroupActionItem)
        NavigationHelper.navigateToUri(dashboard, NavigationHelper.addParam(
                NavigationHelper.getConnectionUri("user", me, "school", mySchool, "groups"), "hasAdd", "true"));
        // hasAdd=true here allows the row, and the admin role is what makes it appear.
        Activity adminView = AppHost.follow(dashboard);
        tap(waitForText(adminView, "Add Group"));
        // The add row takes the place of the placeholder, so both must never show together.
        assertFalse(texts(adminView.findViewById(R.id.main_content)).contains("No data to show yet"));
        assertEquals(GroupCreateActivity.class.getName(),
                shadowOf(adminView).getNextStartedActivity().getComponent().getClassName());

        // Same hasAdd=true URI, now for the school where the user is only a member.
        NavigationHelper.navigateToUri(dashboard, NavigationHelper.addParam(
                NavigationHelper.getConnectionUri("user", me, "school", theirSchool, "groups"), "hasAdd", "true"));
        Activity memberView = AppHost.follow(dashboard);
        // Without an add row and with no groups, the list falls back to the placeholder text.
        waitForText(memberView, "No data to show yet");
        assertFalse(texts(memberView.findViewById(R.id.main_content)).contains("Add Group"));
    }
}
