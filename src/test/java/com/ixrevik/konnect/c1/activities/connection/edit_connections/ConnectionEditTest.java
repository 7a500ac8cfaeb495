package com.ixrevik.konnect.c1.activities.connection.edit_connections;

import static com.ixrevik.konnect.c1.Screens.texts;
import static com.ixrevik.konnect.c1.Screens.waitForText;
import static com.ixrevik.konnect.c1.Screens.withText;
import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.find;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Managing the members and roles of an entity (ConnectionEditActivity), reached from its options screen. */
@RunWith(AppTestRunner.class)
public class ConnectionEditTest {

    /** Waits until the row titled {@code title} shows {@code subtitle}. */
    private static void waitForRow(Activity screen, String title, String subtitle) throws Exception {
        AppHost.waitFor(() -> {
            List<String> shown = texts(screen.findViewById(R.id.main_content));
            int i = shown.indexOf(title);
            return i >= 0 && i + 1 < shown.size() && subtitle.equals(shown.get(i + 1)) ? true : null;
        });
    }

    private static JSONArray membershipsOf(String userId, String entityId) throws Exception {
        return find("Membership", new JSONObject().put("userId", userId).put("entityId", entityId));
    }

    @Test
    public void groupAdminGrantsAndRevokesAdminAndRemovesAMember() throws Exception {
        String me = Screens.logIn("Asha Rao");
        String vikram = Screens.user("Vikram Das");
        String group = create("Group", new JSONObject().put("entityName", "Book Club").put("ctxType", "user")
                .put("ctxId", me).put("createdBy", me));
        member(me, "group", group, "admin");
        member(vikram, "group", group, "member");
        Activity dashboard = Screens.dashboard();

        // the group options' "Members" row (GroupOptionsModel)
        NavigationHelper.navigateToUri(dashboard, NavigationHelper.getManageUri("user", me, "group", group));
        Activity manage = AppHost.follow(dashboard);
        assertTrue(manage instanceof ConnectionEditActivity);
        waitForRow(manage, "Asha Rao", "Group Admin");
        waitForRow(manage, "Vikram Das", "Group Member");
        assertTrue(texts(manage.findViewById(R.id.main_content)).contains("Add Members"));
        assertEquals(java.util.Arrays.asList("View Vikram Das", "Remove Member", "Make Group Admin"),
                rowMenu(withText(manage.findViewById(R.id.main_content), "Vikram Das")));

        pickFromRowMenu(waitForText(manage, "Vikram Das"), R.id.menu_make_admin);
        waitForRow(manage, "Vikram Das", "Group Admin");
        assertEquals("admin", membershipsOf(vikram, group).getJSONObject(0).getString("role"));

        pickFromRowMenu(waitForText(manage, "Vikram Das"), R.id.menu_revoke_admin);
        waitForRow(manage, "Vikram Das", "Group Member");
        assertEquals("member", membershipsOf(vikram, group).getJSONObject(0).getString("role"));

        pickFromRowMenu(waitForText(manage, "Vikram Das"), R.id.menu_remove_member);
        AppHost.waitFor(() -> withText(manage.findViewById(R.id.main_content), "Vikram Das") == null ? true : null);
        assertEquals(0, membershipsOf(vikram, group).length());
    }

    @Test
    public void schoolHeadsAndRolesAreManagedToo() throws Exception {
        String me = Screens.logIn("Asha Rao");
        String meera = Screens.user("Meera Iyer");
        String school = create("School", new JSONObject().put("entityName", "Riverside School"));
        String klass = create("Class", new JSONObject().put("entityName", "Nursery A").put("schoolId", school));
        member(me, "school", school, "admin");
        member(meera, "school", school, "admin");
        String roleName = "members_class_" + klass;
        create("RoleMembership", new JSONObject().put("roleName", roleName).put("entityType", "school")
                .put("entityId", school).put("role", "member"));
        Activity dashboard = Screens.dashboard();

        NavigationHelper.navigateToUri(dashboard, NavigationHelper.getManageUri("user", me, "school", school));
        Activity manage = AppHost.follow(dashboard);
        waitForRow(manage, "Meera Iyer", "School Admin");
        waitForRow(manage, "Class Members", "Nursery A");

        pickFromRowMenu(waitForText(manage, "Meera Iyer"), R.id.menu_make_head);
        waitForRow(manage, "Meera Iyer", "School Head");
        assertTrue(membershipsOf(meera, school).getJSONObject(0).getBoolean("head"));
        pickFromRowMenu(waitForText(manage, "Meera Iyer"), R.id.menu_revoke_head);
        waitForRow(manage, "Meera Iyer", "School Admin");

        JSONObject where = new JSONObject().put("roleName", roleName).put("entityId", school);
        pickFromRowMenu(waitForText(manage, "Class Members"), R.id.menu_make_admin);
        AppHost.waitFor(() -> rowMenu(withText(manage.findViewById(R.id.main_content), "Class Members"))
                .contains("Remove Admin Access") ? true : null);
        assertEquals("admin", find("RoleMembership", where).getJSONObject(0).getString("role"));
        pickFromRowMenu(waitForText(manage, "Class Members"), R.id.menu_revoke_admin);
        AppHost.waitFor(() -> rowMenu(withText(manage.findViewById(R.id.main_content), "Class Members"))
                .contains("Remove") ? true : null);
        pickFromRowMenu(waitForText(manage, "Class Members"), R.id.menu_remove_member);
        AppHost.waitFor(() -> withText(manage.findViewById(R.id.main_content), "Class Members") == null ? true : null);
        assertEquals(0, find("RoleMembership", where).length());
    }

    /** The menu a row of a list offers (its settings button), picked as a finger would pick {@code itemId}. */
    private static void pickFromRowMenu(TextView rowTitle, int itemId) {
        PopupMenu menu = rowMenuOf(rowTitle);
        if (menu.getMenu().findItem(itemId) == null) {
            throw new AssertionError("the row's menu has no item " + itemId);
        }
        menu.getMenu().performIdentifierAction(itemId, 0);
    }

    /** The titles of the menu a row offers. */
    private static List<String> rowMenu(TextView rowTitle) {
        PopupMenu menu = rowMenuOf(rowTitle);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            titles.add(menu.getMenu().getItem(i).getTitle().toString());
        }
        return titles;
    }

    private static PopupMenu rowMenuOf(TextView rowTitle) {
        View row = Screens.rowOf(rowTitle);
        ViewHolderBase holder = (ViewHolderBase) ((RecyclerView) row.getParent()).getChildViewHolder(row);
        return holder.createPopUpMenu(row.findViewById(R.id.settings_button), holder);
    }
}
