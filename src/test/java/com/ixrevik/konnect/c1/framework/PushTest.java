/*
 * The test builds a pending join request and the admin's notification for it, then accepts it as
 * the admin through the changeRequestStatus cloud call. It waits until the server records the push
 * that the call causes, and replays that push into the app as the Parse SDK's RECEIVE and OPEN
 * broadcasts. RECEIVE must reload the open dashboard and post one system notification. OPEN must
 * start a UserDashboardActivity whose tab extra puts its ViewPager on item 1. The push count is
 * taken before the cloud call so that the new push can be found by index.
 */
package com.ixrevik.konnect.c1.framework;

import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.user_dashboard.UserDashboardActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A push that the server sends to the user reaches the open dashboard, and opening it opens the dashboard's tab. */
@RunWith(AppTestRunner.class)
public class PushTest {

    @Test
    public void aPushOnTheUsersChannelReloadsTheDashboardAndOpensTheNotificationsTab() throws Exception {
        String adminEmail = ServerFixture.uniqueEmail("ravi");
        // The admin gets an e-mail of their own so the cloud call can be made as them, while the
        // app stays signed in as the requester.
        String admin = ServerFixture.createUser(adminEmail, ServerFixture.PASSWORD, true, null, "Ravi");
        String me = Screens.signIn("Asha Rao");
        String school = create("School", new JSONObject().put("entityName", "Riverside School"));
        member(admin, "school", school, "admin");
        String req = create("Request", new JSONObject().put("userId", me).put("entityType", "school")
                .put("entityId", school).put("role", "member").put("status", "pending"));
        String notice = create("Notification", new JSONObject().put("userId", admin).put("requestId", req)
                .put("requestStatus", "pending").put("message", "Asha Rao asks to join Riverside School"));

        UserDashboardActivity dashboard = Screens.dashboard();
        // The dashboard is fully drawn before the push, so the school appearing later can only
        // come from the reload that the push causes.
        Screens.waitForText(dashboard, "Enter code");
        // Pushes recorded earlier stay counted out, so the new push sits at index before, e.g.
        // index 3 when three were already recorded.
        int before = ServerFixture.recorded("push").size();
        ServerFixture.callAs(adminEmail, "changeRequestStatus",
                new JSONObject().put("notificationId", notice).put("action", "ACCEPT"));

        // Parse Server hands a push to its adapter after the cloud call has answered
        List<JSONObject> pushes = AppHost.waitFor(() -> {
            List<JSONObject> recorded = ServerFixture.recorded("push");
            // Returning null keeps waitFor polling, and the grown list ends the wait.
            return recorded.size() > before ? recorded : null;
        });
        assertEquals(before + 1, pushes.size());
        JSONObject push = pushes.get(before);
        // The push goes to the requester's channel, the same channel that parseIntent puts on the
        // broadcast.
        assertEquals("user_" + me, push.getJSONArray("channels").getString(0));
        assertEquals(1, push.getJSONArray("installations").length());

        Application app = RuntimeEnvironment.getApplication();
        // The intent is limited to the app's own package, so only its receivers get the push.
        app.sendBroadcast(parseIntent("com.parse.push.intent.RECEIVE", push, me));
        Screens.waitForText(dashboard, "Riverside School");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one system notification, so the receive path posts once per push.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        app.sendBroadcast(parseIntent("com.parse.push.intent.OPEN", push, me));
        Intent open = AppHost.waitFor(() -> shadowOf(app).getNextStartedActivity());
        // The default of 0 makes a missing extra fail, because tab 1 is expected.
        assertEquals(1, open.getIntExtra("ACTIVITY_TAB_NUMBER", 0));
        UserDashboardActivity opened = (UserDashboardActivity) AppHost.start(open);
        assertEquals(1, ((ViewPager) opened.findViewById(R.id.view_pager)).getCurrentItem());
    }

    /** The intent the Parse SDK hands its push receiver for a push as the server sent it. */
    private static Intent parseIntent(String action, JSONObject push, String me) throws Exception {
        // The SDK's receiver reads the push's "data" object as a JSON string, not the whole push.
        return new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("com.parse.Data", push.getJSONObject("data").toString())
                .putExtra("com.parse.Channel", "user_" + me);
    }
}
