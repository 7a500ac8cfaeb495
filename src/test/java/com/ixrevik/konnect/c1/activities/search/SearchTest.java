/*
 * Checks search end to end. It seeds a school and a class the user belongs to, opens the user
 * dashboard, and runs the sync adapter by hand on a worker thread to fill the search suggestions.
 * It then opens search from the toolbar, types two queries and checks which entity each one finds.
 * Clicking a result must start that entity's dashboard address.
 */
package com.ixrevik.konnect.c1.activities.search;

import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SyncResult;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.activities.user_dashboard.UserDashboardActivity;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.datalayer.sync.SyncAdapter;
import com.ixrevik.konnect.c1.datalayer.sync.SyncUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** Search from the dashboard's toolbar, over the suggestions the sync fills from the user's entities. */
@RunWith(AppTestRunner.class)
public class SearchTest {

    @Test
    public void theSyncFillsTheSuggestionsAndTypingFindsAnEntityToOpen() throws Exception {
        String me = Screens.signIn("Asha Rao");
        String school = create("School", new JSONObject().put("entityName", "Riverside School"));
        String klass = create("Class", new JSONObject().put("entityName", "Nursery A").put("schoolId", school));
        member(me, "school", school, "admin");
        member(me, "class", klass, "member");

        UserDashboardActivity dashboard = Screens.dashboard();
        // the app asked for a sync at start; the system runs the sync adapter off the main thread
        String authority = AppContentContract.CONTENT_AUTHORITY;
        assertTrue(ShadowContentResolver.getStatus(SyncUtils.getAccount(), authority).syncRequests > 0);
        SyncResult result = new SyncResult();
        // The adapter gets the application context, an empty Bundle and a null provider client.
        // result collects its stats.
        Thread sync = new Thread(() -> new SyncAdapter(RuntimeEnvironment.getApplication(), true)
                .onPerformSync(SyncUtils.getAccount(), new Bundle(), authority, null, result));
        sync.start();
        // join blocks until the sync is done, so the suggestions exist before any query runs.
        sync.join();
        // A zero numIoExceptions count shows the sync reached the server without an I/O failure.
        assertEquals(0, result.stats.numIoExceptions);

        ((Toolbar) dashboard.findViewById(R.id.toolbar_actionbar)).getMenu()
                .performIdentifierAction(R.id.menu_search, 0);
        SearchActivity search = (SearchActivity) AppHost.follow(dashboard);
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("river", false);
        ListView results = search.findViewById(R.id.search_results);
        AppHost.waitFor(() -> Screens.withText(results, "Riverside School"));
        List<String> shown = Screens.texts(results);
        assertTrue(shown.toString(), !shown.contains("Nursery A"));

        ((SearchView) search.findViewById(R.id.search_view)).setQuery("nurs", false);
        AppHost.waitFor(() -> Screens.withText(results, "Nursery A"));
        // Clicks the first row. The address is built from the user id then the class id, e.g.
        // dashboard/user/u1/class/c1. The home tab's row instead puts the school id before the
        // class.
        results.performItemClick(results.getChildAt(0), 0, 0);
        assertEquals("app://com.ixrevik.konnect.c1/dashboard/user/" + me + "/class/" + klass,
                shadowOf(search).getNextStartedActivity().getData().toString());
    }
}
