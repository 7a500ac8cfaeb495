package com.ixrevik.konnect.c1.activities.connection.add_connections;

import static com.ixrevik.konnect.c1.Screens.tap;
import static com.ixrevik.konnect.c1.Screens.texts;
import static com.ixrevik.konnect.c1.Screens.waitForText;
import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.find;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Adding members to an entity (ConnectionAddActivity), reached from the manage-members screen's "Add Members". */
@RunWith(AppTestRunner.class)
public class ConnectionAddTest {

    /** The titles the search results list offers. */
    private static List<String> results(ListView list) {
        List<String> titles = new ArrayList<>();
        Cursor c = (Cursor) list.getAdapter().getItem(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            c.moveToPosition(i);
            titles.add(c.getString(c.getColumnIndex("suggest_text_1")));
        }
        return titles;
    }

    @Test
    public void searchPickAndSaveAddsUsersAndRolesAsMembers() throws Exception {
        String me = Screens.logIn("Asha Rao");
        String vikram = Screens.user("Vikram Das");
        String meera = Screens.user("Meera Iyer");
        String school = create("School", new JSONObject().put("entityName", "Riverside School"));
        member(me, "school", school, "admin");
        member(vikram, "school", school, "member");
        member(meera, "school", school, "member");
        String group = create("Group", new JSONObject().put("entityName", "Book Club").put("ctxType", "user")
                .put("ctxId", me).put("createdBy", me));
        member(me, "group", group, "admin");
        Activity dashboard = Screens.dashboard();
        NavigationHelper.navigateToUri(dashboard, NavigationHelper.getManageUri("user", me, "group", group));
        Activity manage = AppHost.follow(dashboard);
        tap(waitForText(manage, "Add Members"));
        Activity add = AppHost.follow(manage);
        assertTrue(add instanceof ConnectionAddActivity);

        SearchView search = add.findViewById(R.id.search_view);
        ListView resultList = add.findViewById(R.id.search_results);
        View resultsCard = add.findViewById(R.id.search_results_wrapper);
        // typed until the candidates have come (SearchView searches only a changed query)
        AppHost.waitFor(() -> {
            search.setQuery("", false);
            search.setQuery("vik", false);
            return resultsCard.getVisibility() == View.VISIBLE ? true : null;
        });
        assertEquals(java.util.Collections.singletonList("Vikram Das"), results(resultList));
        resultList.performItemClick(null, 0, 0);
        assertEquals(View.GONE, resultsCard.getVisibility());

        search.setQuery("members", false);
        assertEquals(java.util.Collections.singletonList("School Members"), results(resultList));
        resultList.performItemClick(null, 0, 0);
        waitForText(add, "School Members");
        List<String> chips = texts(add.findViewById(R.id.selected_list));
        assertTrue(chips.contains("Vikram Das"));
        assertTrue(chips.contains("Riverside School"));

        Toolbar toolbar = add.findViewById(R.id.toolbar_actionbar);
        toolbar.getMenu().performIdentifierAction(R.id.group_edit_menu, 0);
        AppHost.waitFor(() -> add.isFinishing() ? true : null);
        assertEquals("Added successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("member", find("Membership", new JSONObject().put("userId", vikram).put("entityId", group))
                .getJSONObject(0).getString("role"));
        assertEquals(0, find("Membership", new JSONObject().put("userId", meera).put("entityId", group)).length());
        assertEquals(1, find("RoleMembership", new JSONObject().put("roleName", "members_school_" + school)
                .put("entityId", group)).length());
    }
}
