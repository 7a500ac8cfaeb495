package com.ixrevik.konnect.c1.activities.notifications;

import static com.ixrevik.konnect.c1.Screens.texts;
import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The NOTIFICATIONS tab of the user dashboard. */
@RunWith(AppTestRunner.class)
public class NotificationsTest {
    private static final String BASE = "app://com.ixrevik.konnect.c1/";

    @Test
    public void tabListsNoticesNewestFirstAndViewingItMarksThemSeen() throws Exception {
        String me = Screens.signIn("Asha Rao");
        String school = create("School", new JSONObject().put("entityName", "Riverside School"));
        member(me, "school", school, "member");
        Screens.signInAs(ServerFixture.rest("GET", "users/" + me, null).getString("email"));
        create("Notification", new JSONObject().put("userId", me).put("message", "Welcome to Riverside School")
                .put("clickUri", BASE + "dashboard/user/" + me + "/school/" + school));
        String newest = create("Notification", new JSONObject().put("message", "Holiday on Friday")
                .put("channels", new JSONArray().put("school_" + school)));

        UserDashboardActivity dashboard = Screens.dashboard();
        TextView badge = dashboard.findViewById(R.id.actionbar_notification_textview);
        AppHost.waitFor(() -> badge.getVisibility() == View.VISIBLE ? true : null);
        assertEquals("2", badge.getText().toString());

        ((TabLayout) dashboard.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        RecyclerView list = dashboard.findViewById(R.id.notifications_list);
        TextView welcome = AppHost.waitFor(() -> Screens.withText(list, "Welcome to Riverside School"));
        List<String> shown = texts(list);
        assertTrue(shown.indexOf("Holiday on Friday") < shown.indexOf("Welcome to Riverside School"));

        AppHost.waitFor(() -> badge.getVisibility() == View.GONE ? true : null);
        JSONObject seen = ServerFixture.rest("GET", "users/" + me, null).getJSONObject("lastNotificationTimestamp");
        assertEquals(ServerFixture.get("Notification", newest).getString("createdAt"), seen.getString("iso"));

        Screens.tap(welcome);
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(BASE + "dashboard/user/" + me + "/school/" + school, opened.getData().toString());
    }

    @Test
    public void anEmptyListShowsThePlaceholder() throws Exception {
        Screens.signIn("Ravi Kumar");
        UserDashboardActivity dashboard = Screens.dashboard();
        ((TabLayout) dashboard.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        RecyclerView list = dashboard.findViewById(R.id.notifications_list);
        AppHost.waitFor(() -> Screens.withText(list, "No notifications for you!"));
        Thread.sleep(2500);
        AppHost.waitFor(() -> Screens.withText(list, "No notifications for you!"));
    }

    @Test
    public void aNotificationsAddressOpensTheListInItsOwnScreen() throws Exception {
        String me = Screens.signIn("Meena Iyer");
        create("Notification", new JSONObject().put("userId", me).put("message", "See all your notices")
                .put("clickUri", BASE + "notifications/user/" + me));
        UserDashboardActivity dashboard = Screens.dashboard();
        ((TabLayout) dashboard.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        Screens.tap(AppHost.waitFor(() -> Screens.withText(
                dashboard.findViewById(R.id.notifications_list), "See all your notices")));

        NotificationsActivity screen = (NotificationsActivity) AppHost.follow(dashboard);
        AppHost.waitFor(() -> Screens.withText(screen.findViewById(R.id.notifications_frag),
                "See all your notices"));
    }
}
