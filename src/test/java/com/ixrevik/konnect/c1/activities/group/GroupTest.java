package com.ixrevik.konnect.c1.activities.group;

import static com.ixrevik.konnect.c1.Screens.user;
import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.find;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static com.ixrevik.konnect.c1.activities.EntityScreens.showTab;
import static com.ixrevik.konnect.c1.activities.EntityScreens.signInToDashboard;
import static com.ixrevik.konnect.c1.activities.EntityScreens.tap;
import static com.ixrevik.konnect.c1.activities.EntityScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.EntityScreens;
import com.ixrevik.konnect.c1.activities.group.group_create.GroupCreateActivity;
import com.ixrevik.konnect.c1.activities.group.group_dashboard.GroupDashboardActivity;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Group: creating one from a franchise dashboard, its dashboard header and its options tab. */
@RunWith(AppTestRunner.class)
public class GroupTest {

    @Test
    public void franchiseAdminAddsAGroup() throws Exception {
        String me = user("Chain Admin");
        String fid = create("Franchise", new JSONObject().put("entityName", "West Chain").put("cityName", "Pune"));
        member(me, "franchise", fid, "admin");

        Activity dashboard = signInToDashboard(me);
        tap(dashboard.findViewById(R.id.view_pager), "West Chain");
        Activity franchise = AppHost.follow(dashboard);
        tap(franchise.findViewById(R.id.view_pager), "Add Group");
        Activity create = AppHost.follow(franchise);
        assertTrue(create instanceof GroupCreateActivity);

        EntityScreens.pickLogo(create);
        Screens.type(create.getWindow().getDecorView(), "Group Name", "Teachers Club");
        Screens.menu(create, R.id.create_menu);
        AppHost.waitFor(() -> create.isFinishing() ? true : null);

        JSONArray made = find("Group", new JSONObject().put("ctxId", fid));
        assertEquals(1, made.length());
        JSONObject group = made.getJSONObject(0);
        assertEquals("franchise", group.getString("ctxType"));
        assertEquals(fid, group.getString("ctxId"));
        assertTrue(group.getString("smallImageUri").startsWith(ServerFixture.URL + "files/"));
        assertEquals(1, find("Membership", new JSONObject().put("userId", me)
                .put("entityId", group.getString("objectId")).put("role", "admin")).length());

        // the franchise dashboard lists it
        Activity again = Screens.open(franchise, NavigationHelper.getDashboardUri("user", me, "franchise", fid));
        text(again.findViewById(R.id.view_pager), "Teachers Club");
    }

    @Test
    public void groupDashboardHeaderAndOptions() throws Exception {
        String me = user("Group Admin");
        String sid = create("School", new JSONObject().put("entityName", "Maple School").put("area", "Aundh")
                .put("cityName", "Pune"));
        String gid = create("Group", new JSONObject().put("entityName", "Parents Circle").put("ctxType", "school")
                .put("ctxId", sid).put("createdBy", me));
        member(me, "group", gid, "admin");

        Activity dashboard = signInToDashboard(me);
        tap(dashboard.findViewById(R.id.view_pager), "Parents Circle");
        Activity group = AppHost.follow(dashboard);
        assertTrue(group instanceof GroupDashboardActivity);
        TextView name = group.findViewById(R.id.group_name_text_box);
        TextView creator = group.findViewById(R.id.group_createdby_text_box);
        AppHost.waitFor(() -> "Parents Circle".contentEquals(name.getText()) ? true : null);
        assertEquals("Maple School", creator.getText().toString());
        text(group.findViewById(R.id.sliding_tabs), "ANNOUNCEMENTS");

        showTab(group, 1);
        View pager = group.findViewById(R.id.view_pager);
        text(pager, "Leave Group");
        tap(pager, "Members");
        Intent members = shadowOf(group).getNextStartedActivity();
        assertTrue(members.getData().toString().endsWith("/group/" + gid + "/user"));
    }
}
