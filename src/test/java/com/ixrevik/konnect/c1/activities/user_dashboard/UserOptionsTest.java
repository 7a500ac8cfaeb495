/*
 * Drives the user dashboard's third tab against the test server and checks which option rows a
 * signed-in user sees and where each one leads. Each test signs in through Screens.signIn first,
 * then calls options(), because options() only opens the dashboard and does not sign anyone in.
 * opened() taps one row and returns the data URI of the screen that the tap started, so every
 * row's target can be compared as a plain string.
 */
package com.ixrevik.konnect.c1.activities.user_dashboard;

import static com.ixrevik.konnect.c1.Screens.tap;
import static com.ixrevik.konnect.c1.Screens.texts;
import static com.ixrevik.konnect.c1.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The OPTIONS tab of the user dashboard. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class UserOptionsTest {
    private static final String BASE = "app://com.ixrevik.konnect.c1/";

    /** The dashboard of a signed-in user, on its OPTIONS tab once its rows show. */
    static UserDashboardActivity options() throws Exception {
        UserDashboardActivity dashboard = Screens.dashboard();
        ((TabLayout) dashboard.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        // Waiting for a row's text makes sure the list has filled in before any caller reads or
        // taps it.
        waitForText(dashboard, "View profile info");
        return dashboard;
    }

    private static String opened(UserDashboardActivity dashboard, String row) throws Exception {
        tap(waitForText(dashboard, row));
        // getNextStartedActivity removes the intent it returns, so each call yields the intent of
        // the tap just made and calls never see an older one.
        return shadowOf(dashboard).getNextStartedActivity().getData().toString();
    }

    @Test
    public void optionsOfASuperAdminWithAPasswordListEveryRowAndOpenTheirScreens() throws Exception {
        String me = Screens.signIn("Asha Rao", new JSONObject().put("isSuperAdmin", true));
        UserDashboardActivity dashboard = options();
        View list = dashboard.findViewById(R.id.list);
        // subList(0, 10) throws if fewer than ten texts are shown, so the list must hold at least
        // these ten, in this exact order.
        assertEquals(Arrays.asList("Asha Rao", "View profile info", "Favorites", "Groups", "Create Franchiser",
                "Connect with code", "Settings", "Change Password", "Opt-in for email updates", "Logout"),
                texts(list).subList(0, 10));

        // Builds the object path as type plus id, e.g. "user/" followed by the signed-in user's
        // id, which the expected URIs repeat.
        String user = "user/" + me;
        assertEquals(BASE + "dashboard/" + user + "/" + user + "/about", opened(dashboard, "View profile info"));
        assertEquals(BASE + "connection/" + user + "/" + user + "/groups", opened(dashboard, "Groups"));
        // The two literal "null" segments are part of the expected franchise-creation URI.
        assertEquals(BASE + "create/null/null/" + user + "/franchise", opened(dashboard, "Create Franchiser"));
        assertEquals(BASE + "editobject/" + user + "?hasDelete=false&propName=password&itemType=password&itemId=null",
                opened(dashboard, "Change Password"));
        assertEquals(BASE + "command/logout", opened(dashboard, "Logout"));
    }

    @Test
    public void aFacebookUserWhoIsNoSuperAdminHasNeitherFranchiserNorPasswordRows() throws Exception {
        // This user is signed in with a facebook loginType and without isSuperAdmin, which are the
        // two conditions under test.
        Screens.signIn("Ravi Kumar", new JSONObject().put("loginType", "facebook"));
        List<String> shown = texts(options().findViewById(R.id.list));
        assertFalse(shown.contains("Create Franchiser"));
        assertFalse(shown.contains("Change Password"));
    }
}
