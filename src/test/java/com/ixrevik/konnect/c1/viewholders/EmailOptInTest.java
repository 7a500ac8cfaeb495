/*
 * Each test signs in with a stored optinForEmails value, opens tab 2 and finds the SwitchCompat.
 * The first test flips the switch off and then on, waiting for each toast before it reads the user
 * record over REST. The second test taps the row instead of the switch. It expects the switch to
 * turn on, the server value to be stored, and exactly one new toast.
 */
package com.ixrevik.konnect.c1.viewholders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.tabs.TabLayout;
import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.user_dashboard.UserDashboardActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The e-mail opt-in toggle on the OPTIONS tab. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class EmailOptInTest {

    @Test
    public void theToggleShowsTheStoredChoiceAndStoresTheNewOne() throws Exception {
        // Stored as true, so the switch must start checked to show the stored choice.
        String me = Screens.signIn("Asha Rao", new JSONObject().put("optinForEmails", true));
        UserDashboardActivity dashboard = Screens.dashboard();
        ((TabLayout) dashboard.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        Screens.waitForText(dashboard, "Opt-in for email updates");
        SwitchCompat toggle = dashboard.findViewById(R.id.emailToggleSwitchButton);
        assertTrue(toggle.isChecked());

        toggle.performClick();
        // The server is read only after the toast, so the stored value is checked after the change
        // is reported.
        AppHost.waitFor(() -> "You have successfully Opted-out".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertFalse(toggle.isChecked());
        // The user record is fetched by id, and its optinForEmails field holds the choice.
        assertFalse(ServerFixture.rest("GET", "users/" + me, null).getBoolean("optinForEmails"));

        toggle.performClick();
        AppHost.waitFor(() -> "You have successfully Opted-in".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertEquals(true, ServerFixture.rest("GET", "users/" + me, null).getBoolean("optinForEmails"));
    }

    @Test
    public void aTapOnTheRowStoresTheNewChoiceWithOneCall() throws Exception {
        // Stored as false, so a single tap must turn it on.
        String me = Screens.signIn("Asha Rao", new JSONObject().put("optinForEmails", false));
        UserDashboardActivity dashboard = Screens.dashboard();
        ((TabLayout) dashboard.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        // Counting from here leaves out toasts from sign-in and loading, so the check below sees
        // only toasts the tap caused.
        int toasts = ShadowToast.shownToastCount();
        Screens.tapRow(dashboard, "Opt-in for email updates");
        // No toast text is waited for here, so pending work is run before the asserts.
        AppHost.settle();
        assertTrue(((SwitchCompat) dashboard.findViewById(R.id.emailToggleSwitchButton)).isChecked());
        assertEquals("You have successfully Opted-in", ShadowToast.getTextOfLatestToast());
        // One new toast means the row tap saved once, not once for the row and again for the
        // switch.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(ServerFixture.rest("GET", "users/" + me, null).getBoolean("optinForEmails"));
    }
}
