/*
 * After sign-in the test creates a school with a random public code and opens the dashboard's
 * third tab. It taps "Connect with code" and sends first a wrong code, then the right one, through
 * the same dialog. The wrong code must only raise a failure toast. The right one must show the
 * success text in the dialog and leave exactly one member Membership for the user on the server.
 */
package com.ixrevik.konnect.c1.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.user_dashboard.UserDashboardActivity;

import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** "Connect with code" on the OPTIONS tab joins the user to the entity whose code it is. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ConnectUsingCodeTest {

    /**
     * Fills the dialog's code field and presses send; the dialog stays open, so both attempts
     * reuse it.
     */
    private static void send(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.code)).setText(code);
        dialog.findViewById(R.id.send_button).performClick();
    }

    @Test
    public void aSchoolsCodeJoinsTheUserAndAWrongCodeIsRefused() throws Exception {
        String me = Screens.signIn("Asha Rao");
        // A random suffix keeps codes from other runs from matching, e.g. "RIV-" plus six UUID
        // characters such as "RIV-3f2a9c".
        String code = "RIV-" + UUID.randomUUID().toString().substring(0, 6);
        String school = ServerFixture.create("School", new JSONObject().put("entityName", "Riverside School")
                .put("publicCode", code));
        UserDashboardActivity dashboard = Screens.dashboard();
        ((TabLayout) dashboard.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        Screens.tap(Screens.waitForText(dashboard, "Connect with code"));
        // The newest dialog is the one the tap just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();

        // The appended "X" makes the code match no entity.
        send(dialog, code + "X");
        AppHost.waitFor(() -> "Code verification failed".equals(ShadowToast.getTextOfLatestToast()) ? true : null);

        send(dialog, code);
        // Success is shown inside the dialog's own window, not as a toast.
        AppHost.waitFor(() -> Screens.withText(dialog.getWindow().getDecorView(),
                "You are connected. Admin will assign you roles shortly"));
        String where = new JSONObject().put("userId", me).toString();
        JSONArray joined = ServerFixture.rest("GET", "classes/Membership?where=" + URLEncoder.encode(where, "UTF-8"),
                null).getJSONArray("results");
        // One Membership only, so the refused code created none.
        assertEquals(1, joined.length());
        assertEquals(school, joined.getJSONObject(0).getString("entityId"));
        assertEquals("member", joined.getJSONObject(0).getString("role"));
    }
}
