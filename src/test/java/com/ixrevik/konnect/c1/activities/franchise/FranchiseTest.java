/*
 * Drives the app's screens under AppTestRunner against server records seeded through
 * ServerFixture, then checks both what the screens show and what the server holds afterward. The
 * first test makes a user a super admin over REST, goes from the user dashboard's options tab into
 * the create screen, submits a name, city and logo, and reads back the Franchise and its admin
 * Membership. The second seeds a franchise with a school and several groups, opens its dashboard
 * from the user dashboard, and checks the home, schools, members and options tabs along with the
 * intents their rows start.
 */
package com.ixrevik.konnect.c1.activities.franchise;

import static com.ixrevik.konnect.c1.Screens.user;
import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.find;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static com.ixrevik.konnect.c1.activities.EntityScreens.showTab;
import static com.ixrevik.konnect.c1.activities.EntityScreens.signInToDashboard;
import static com.ixrevik.konnect.c1.activities.EntityScreens.tap;
import static com.ixrevik.konnect.c1.activities.EntityScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.EntityScreens;
import com.ixrevik.konnect.c1.activities.connection.show_connections.ConnectionActivity;
import com.ixrevik.konnect.c1.activities.franchise.franchise_create.FranchiseCreateActivity;
import com.ixrevik.konnect.c1.activities.franchise.franchise_dashboard.FranchiseDashboardActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Franchise: creating one from a super admin's options, its dashboard and its options tab. */
@RunWith(AppTestRunner.class)
public class FranchiseTest {

    @Test
    public void superAdminCreatesAFranchiseWithLogo() throws Exception {
        String me = user("Super Admin");
        // The flag is written on the server before sign-in, so the session starts with the user
        // already a super admin.
        ServerFixture.rest("PUT", "users/" + me, new JSONObject().put("isSuperAdmin", true));
        Activity dashboard = signInToDashboard(me);
        // the OPTIONS tab's "Create Franchiser" row, shown to a super admin
        showTab(dashboard, 2);
        tap(dashboard.findViewById(R.id.view_pager), "Create Franchiser");
        // follow returns the activity the tap started, and the instanceof check confirms the row
        // led to the create screen.
        Activity create = AppHost.follow(dashboard);
        assertTrue(create instanceof FranchiseCreateActivity);

        EntityScreens.pickLogo(create);
        // The nanoTime suffix in base 36 (1234567890 gives "kf12oi") keeps the name unique across
        // runs, which is what lets the entityName lookup below expect exactly one record.
        String name = "Sunrise Chain " + Long.toString(System.nanoTime(), 36);
        Screens.type(create.getWindow().getDecorView(), "Franchiser Name", name);
        Screens.type(create.getWindow().getDecorView(), "City", "Pune");
        Screens.menu(create, R.id.create_menu);
        // The lambda gives null until submission finishes the screen, so the server queries below
        // run only after the save has gone through.
        AppHost.waitFor(() -> create.isFinishing() ? true : null);

        JSONArray made = find("Franchise", new JSONObject().put("entityName", name));
        assertEquals(1, made.length());
        JSONObject franchise = made.getJSONObject(0);
        assertEquals("Pune", franchise.getString("cityName"));
        // The franchise's context is the creating user, and the Membership lookup that follows
        // confirms the same user was also made its admin.
        assertEquals("user", franchise.getString("ctxType"));
        assertEquals(me, franchise.getString("ctxId"));
        // The picked logo has to end up under the server's files path, so a URI that stayed local
        // fails here.
        assertTrue(franchise.getString("smallImageUri").startsWith(ServerFixture.URL + "files/"));
        assertEquals(1, find("Membership", new JSONObject().put("userId", me)
                .put("entityId", franchise.getString("objectId")).put("role", "admin")).length());

        // the user dashboard lists it
        Activity again = AppHost.launch();
        // A fresh launch can finish at once and hand off to another activity, so follow is called
        // only in that case.
        again = again.isFinishing() ? AppHost.follow(again) : again;
        text(again.findViewById(R.id.view_pager), name);
    }

    @Test
    public void franchiseDashboardHomeAndOptions() throws Exception {
        String me = user("Franchise Owner");
        // Seeding for this test is done entirely on the server, before sign-in.
        String fid = create("Franchise", new JSONObject().put("entityName", "North Chain").put("cityName", "Nashik"));
        member(me, "franchise", fid, "admin");
        create("School", new JSONObject().put("entityName", "Oak School").put("area", "Gangapur")
                .put("cityName", "Nashik").put("franchiseId", fid));
        // Three groups in the franchise's context, a fourth created by another admin, and one in
        // the user's own context together let the See All check tell franchise groups apart from
        // everything else.
        for (String name : new String[] {"Principals", "Teachers", "Parents"}) {
            create("Group", new JSONObject().put("entityName", name).put("ctxType", "franchise").put("ctxId", fid));
        }
        String other = user("Other Admin");
        member(other, "franchise", fid, "admin");
        create("Group", new JSONObject().put("entityName", "Coordinators").put("ctxType", "franchise").put("ctxId", fid)
                .put("createdBy", other));
        create("Group", new JSONObject().put("entityName", "Book Club").put("ctxType", "user").put("ctxId", me)
                .put("createdBy", me));

        Activity dashboard = signInToDashboard(me);
        tap(dashboard.findViewById(R.id.view_pager), "North Chain");
        Activity franchise = AppHost.follow(dashboard);
        assertTrue(franchise instanceof FranchiseDashboardActivity);
        View pager = franchise.findViewById(R.id.view_pager);
        text(pager, "Nashik");
        text(pager, "Add Group");
        text(pager, "Add School");
        text(pager, "Oak School");
        text(pager, "Gangapur");

        tap(pager, "Principals");
        // getNextStartedActivity hands back the intent the tap queued without launching it, so the
        // check compares the URI's last segment with the Principals group's objectId from the
        // server.
        Intent group = shadowOf(franchise).getNextStartedActivity();
        assertTrue(group.getData().toString().endsWith("/group/" + find("Group",
                new JSONObject().put("ctxId", fid).put("entityName", "Principals")).getJSONObject(0).getString("objectId")));

        // the Groups' See All lists the franchise's groups (the fourth, by another admin), not mine elsewhere
        tap(pager, "See All");
        Activity groupList = AppHost.follow(franchise);
        text(groupList.getWindow().getDecorView(), "Coordinators");
        // Book Club sits in the user's own context rather than the franchise's, so it must be
        // absent from this list.
        assertFalse(EntityScreens.shows(groupList.getWindow().getDecorView(), "Book Club"));

        // the SCHOOLS and MEMBERS tabs list the franchise's connections
        showTab(franchise, 1);
        // Tabs 1 and 2 are read through the fragments registered under the "fragment:N" tags, not
        // through the pager view.
        text(franchise.getFragmentManager().findFragmentByTag("fragment:1").getView(), "Oak School");
        showTab(franchise, 2);
        // The member listed is the signed-in user, who was named "Franchise Owner" when created.
        text(franchise.getFragmentManager().findFragmentByTag("fragment:2").getView(), "Franchise Owner");

        showTab(franchise, 3);
        // No franchise code was seeded, so the row shows its unset prompt.
        text(pager, "Franchise Code : Set code");
        text(pager, "Website");
        text(pager, "Leave Franchiser");
        tap(pager, "Groups");
        Intent groups = shadowOf(franchise).getNextStartedActivity();
        assertEquals(ConnectionActivity.class.getName(), groups.getComponent().getClassName());
        // The Groups row opens the shared connection screen on the franchise's groups, with
        // hasAdd=true because the user is an admin.
        assertTrue(groups.getData().toString().endsWith("connection/none/none/franchise/" + fid + "/groups?hasAdd=true"));
    }
}
