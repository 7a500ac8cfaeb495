/*
 * Checks the dashboard's notifications tab against records created on the test server: the unseen
 * badge, marking notifications as seen, the empty placeholder and where a tapped notification
 * leads. Each test creates users, memberships, requests and notifications through ServerFixture
 * and signs a user in through Screens. It then opens the dashboard, selects tab 1 and waits for
 * rows by their text. A tapped row is checked either by the address of the started intent or by
 * following it into the next activity.
 */
package com.ixrevik.konnect.c1.activities.notifications;

import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.find;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

/** The NOTIFICATIONS tab of the user dashboard. */
@RunWith(AppTestRunner.class)
public class NotificationsTest {
    /**
     * Prefix of the app's own addresses, used both to set a notification's clickUri and to check
     * the address a tap opens.
     */
    private static final String BASE = "app://com.ixrevik.konnect.c1/";

    @Test
    public void aRequestAcceptedNotifiesTheRequesterWithABadgeThatViewingMarksSeen() throws Exception {
        String adminEmail = ServerFixture.uniqueEmail("asha");
        String admin = ServerFixture.createUser(adminEmail, ServerFixture.PASSWORD, true, null, "Asha Rao");
        String school = create("School", new JSONObject().put("entityName", "Riverside School"));
        member(admin, "school", school, "admin");
        // The requester is signed in after the admin's records exist, so the dashboard opened
        // below is the requester's.
        String me = Screens.signIn("Ravi Kumar");
        // a request to join as its admin gets it (no screen of the app asks for one), which the admin accepts
        String req = create("Request", new JSONObject().put("userId", me).put("entityType", "school")
                .put("entityId", school).put("role", "member").put("status", "pending"));
        String asked = create("Notification", new JSONObject().put("userId", admin).put("requestId", req)
                .put("requestStatus", "pending").put("message", "Ravi Kumar asks to join Riverside School"));
        // The admin accepts the request through the server call; this is what gives the requester
        // the one notification the badge counts below.
        ServerFixture.callAs(adminEmail, "changeRequestStatus",
                new JSONObject().put("notificationId", asked).put("action", "ACCEPT"));

        UserDashboardActivity dashboard = Screens.dashboard();
        TextView badge = dashboard.findViewById(R.id.actionbar_notification_textview);
        AppHost.waitFor(() -> badge.getVisibility() == View.VISIBLE ? true : null);
        // One unseen notification, the acceptance.
        assertEquals("1", badge.getText().toString());

        ((TabLayout) dashboard.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        // Selecting tab 1 shows the list; the acceptance text names the admin and the school.
        TextView accepted = AppHost.waitFor(() -> Screens.withText(dashboard.findViewById(R.id.notifications_list),
                "Asha Rao accepted your request to join Riverside School"));
        // Viewing the list hides the badge and stores the user's lastNotificationTimestamp on the
        // server.
        AppHost.waitFor(() -> badge.getVisibility() == View.GONE ? true : null);
        JSONObject seen = ServerFixture.rest("GET", "users/" + me, null).getJSONObject("lastNotificationTimestamp");
        // The stored value is a date object whose iso string equals the createdAt of the
        // requester's only notification, so seen reaches up to the newest notification shown.
        assertEquals(find("Notification", new JSONObject().put("userId", me)).getJSONObject(0).getString("createdAt"),
                seen.getString("iso"));

        Screens.tap(accepted);
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        // The acceptance opens the requester's dashboard for that school, at the address
        // dashboard/user/<userId>/school/<schoolId>.
        assertEquals(BASE + "dashboard/user/" + me + "/school/" + school, opened.getData().toString());
    }

    @Test
    public void anEmptyListShowsThePlaceholder() throws Exception {
        Screens.signIn("Ravi Kumar");
        UserDashboardActivity dashboard = Screens.dashboard();
        ((TabLayout) dashboard.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        RecyclerView list = dashboard.findViewById(R.id.notifications_list);
        AppHost.waitFor(() -> Screens.withText(list, "No notifications for you!"));
        // After waiting past the first check, the placeholder must still be there, so a later load
        // neither replaces it nor clears it.
        Thread.sleep(2500);
        AppHost.waitFor(() -> Screens.withText(list, "No notifications for you!"));
    }

    @Test
    public void aNotificationsAddressOpensTheListInItsOwnScreen() throws Exception {
        String me = Screens.signIn("Meena Iyer");
        // A clickUri of notifications/user/<userId> makes a tap open the notifications screen
        // instead of a dashboard.
        create("Notification", new JSONObject().put("userId", me).put("message", "See all your notices")
                .put("clickUri", BASE + "notifications/user/" + me));
        UserDashboardActivity dashboard = Screens.dashboard();
        ((TabLayout) dashboard.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        Screens.tap(AppHost.waitFor(() -> Screens.withText(
                dashboard.findViewById(R.id.notifications_list), "See all your notices")));

        // follow returns the activity the tap started, and the same notification must appear in
        // that screen's own list.
        NotificationsActivity screen = (NotificationsActivity) AppHost.follow(dashboard);
        AppHost.waitFor(() -> Screens.withText(screen.findViewById(R.id.notifications_frag),
                "See all your notices"));
    }
}
