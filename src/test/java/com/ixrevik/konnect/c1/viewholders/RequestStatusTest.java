/*
 * The two tests sign in an admin of a school and give that admin two pending member requests, each
 * a Request plus a Notification addressed to the admin. On the dashboard list they find each
 * requester's row by its message text. One request is accepted and the other rejected with the row
 * buttons, and each row's result text is awaited. The checks then read the server over REST: the
 * notification statuses, the Membership counts, and the acceptance message that the accepted user
 * now has.
 */
package com.ixrevik.konnect.c1.viewholders;

import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.get;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.user_dashboard.UserDashboardActivity;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** An admin answers membership requests from the Requests rows of the user dashboard. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class RequestStatusTest {

    /**
     * Returns the Notification id, not the Request id, because the test later reads requestStatus
     * from the notification.
     */
    private static String request(String admin, String requester, String requesterName, String school)
            throws Exception {
        String req = create("Request", new JSONObject().put("userId", requester).put("entityType", "school")
                .put("entityId", school).put("role", "member").put("status", "pending"));
        return create("Notification", new JSONObject().put("userId", admin).put("requestId", req)
                .put("requestStatus", "pending").put("senderId", requester).put("senderName", requesterName)
                .put("message", requesterName + " asks to join Riverside School")
                .put("keyList", new JSONArray().put(requesterName)));
    }

    @Test
    public void acceptingARequestAddsTheMemberAndRejectingDoesNot() throws Exception {
        String ravi = ServerFixture.createUser(ServerFixture.uniqueEmail("ravi"), ServerFixture.PASSWORD, true, null, "Ravi");
        String meena = ServerFixture.createUser(ServerFixture.uniqueEmail("meena"), ServerFixture.PASSWORD, true, null, "Meena");
        // Signed in last and made admin of the school, so the dashboard lists the requests
        // addressed to this user.
        String admin = Screens.signIn("Asha Rao");
        String school = create("School", new JSONObject().put("entityName", "Riverside School"));
        member(admin, "school", school, "admin");
        String fromRavi = request(admin, ravi, "Ravi", school);
        String fromMeena = request(admin, meena, "Meena", school);

        UserDashboardActivity dashboard = Screens.dashboard();
        RecyclerView list = dashboard.findViewById(R.id.user_dashboard_list);
        // Waits until Ravi's row is laid out; Meena's row is then read at once, from the same
        // loaded list.
        View raviRow = AppHost.waitFor(() -> rowWith(list, "Ravi asks"));
        View meenaRow = rowWith(list, "Meena asks");
        // The "Requests" heading must be among the list's texts.
        assertTrue(Screens.texts(list).contains("Requests"));

        raviRow.findViewById(R.id.button_accept).performClick();
        AppHost.waitFor(() -> Screens.withText(raviRow, "Request accepted"));
        meenaRow.findViewById(R.id.button_reject).performClick();
        AppHost.waitFor(() -> Screens.withText(meenaRow, "Request removed"));
        // Accepting hides the accept and reject buttons.
        assertEquals(View.GONE, raviRow.findViewById(R.id.accept_reject_wrapper).getVisibility());

        assertEquals("accepted", get("Notification", fromRavi).getString("requestStatus"));
        assertEquals("rejected", get("Notification", fromMeena).getString("requestStatus"));
        // Accepting adds one Membership, while rejecting adds none.
        assertEquals(1, memberships(ravi, school));
        assertEquals(0, memberships(meena, school));
        String where = new JSONObject().put("userId", ravi).toString();
        // The first Notification for Ravi is taken as the one telling him about the acceptance.
        JSONObject notice = ServerFixture.rest("GET", "classes/Notification?where="
                + URLEncoder.encode(where, "UTF-8"), null).getJSONArray("results").getJSONObject(0);
        assertEquals("Asha Rao accepted your request to join Riverside School", notice.getString("message"));
    }

    private static int memberships(String user, String school) throws Exception {
        // Matches on both userId and entityId, so memberships in other entities don't count.
        String where = new JSONObject().put("userId", user).put("entityId", school).toString();
        return ServerFixture.rest("GET", "classes/Membership?where=" + URLEncoder.encode(where, "UTF-8"),
                null).getJSONArray("results").length();
    }

    private static View rowWith(RecyclerView list, String start) {
        // Only rows that are currently laid out are children, so rows scrolled off screen are not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (String text : Screens.texts(row)) {
                // Text is trimmed before the prefix check, so leading spaces in a row still match.
                if (text.trim().startsWith(start)) {
                    return row;
                }
            }
        }
        // Null when no row matches, which makes AppHost.waitFor keep trying.
        return null;
    }
}
