/*
 * Covers creating a group from a franchise dashboard, the push and sync path that brings the
 * group's updates to the device, and the group dashboard itself. The first test creates the group
 * through the UI and checks its server records. It then delivers the data push, waits for the sync
 * request it causes, and runs the app's own sync adapter, because the test acts as the system's
 * sync manager by binding the service the package declares for the SyncAdapter action. Once that
 * sync finishes, a reply another member posts arrives as a push and shows up in the conversation
 * screen already open. The second test checks the header and options tab of a group whose context
 * is a school.
 */
package com.ixrevik.konnect.c1.activities.group;

import static com.ixrevik.konnect.c1.Screens.user;
import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.find;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static com.ixrevik.konnect.c1.activities.EntityScreens.showTab;
import static com.ixrevik.konnect.c1.activities.EntityScreens.signInToDashboard;
import static com.ixrevik.konnect.c1.activities.EntityScreens.tap;
import static com.ixrevik.konnect.c1.activities.EntityScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.IBinder;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.EntityScreens;
import com.ixrevik.konnect.c1.activities.group.group_create.GroupCreateActivity;
import com.ixrevik.konnect.c1.activities.group.group_dashboard.GroupDashboardActivity;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.datalayer.sync.SyncUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContentResolver.Status;

/**
 * Group: creating one from a franchise dashboard (whose pushes then reach the creator's device), its dashboard
 * header and its options tab.
 */
@RunWith(AppTestRunner.class)
public class GroupTest {

    @Test
    public void franchiseAdminAddsAGroupAndGetsItsPushesWithoutSigningInAgain() throws Exception {
        String me = Screens.signIn("Chain Admin");
        String fid = create("Franchise", new JSONObject().put("entityName", "West Chain").put("cityName", "Pune"));
        member(me, "franchise", fid, "admin");

        Activity dashboard = Screens.dashboard();
        tap(dashboard.findViewById(R.id.view_pager), "West Chain");
        Activity franchise = AppHost.follow(dashboard);
        tap(franchise.findViewById(R.id.view_pager), "Add Group");
        Activity create = AppHost.follow(franchise);
        assertTrue(create instanceof GroupCreateActivity);

        EntityScreens.pickLogo(create);
        Screens.type(create.getWindow().getDecorView(), "Group Name", "Teachers Club");
        Screens.menu(create, R.id.create_menu);
        AppHost.waitFor(() -> create.isFinishing() ? true : null);

        // Matching on ctxId alone is enough because the franchise was created moments earlier and
        // holds only this group.
        JSONArray made = find("Group", new JSONObject().put("ctxId", fid));
        assertEquals(1, made.length());
        JSONObject group = made.getJSONObject(0);
        assertEquals("franchise", group.getString("ctxType"));
        assertEquals(fid, group.getString("ctxId"));
        assertTrue(group.getString("smallImageUri").startsWith(ServerFixture.URL + "files/"));
        assertEquals(1, find("Membership", new JSONObject().put("userId", me)
                .put("entityId", group.getString("objectId")).put("role", "admin")).length());

        // the franchise dashboard lists it
        Activity again = Screens.open(franchise, NavigationHelper.getDashboardUri("user", me, "franchise", fid));
        text(again.findViewById(R.id.view_pager), "Teachers Club");

        // the push on the user's channel asks for a sync, which the system's sync manager runs on the manifest's
        // sync service: the installation joins the group's channels
        Status sync = ShadowContentResolver.getStatus(SyncUtils.getAccount(), AppContentContract.CONTENT_AUTHORITY);
        // The request count is captured before the push, so the wait below waits for a new sync
        // request rather than an older one.
        int requests = sync.syncRequests;
        Screens.awaitPushesAndDeliver("isDataNotification", "true");
        AppHost.waitFor(() -> sync.syncRequests > requests ? true : null);
        // The sync adapter service is looked up by its intent action inside the app's package,
        // then created and bound directly, as the system would do.
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(again.getPackageName());
        String service = again.getPackageManager().resolveService(bind, 0).serviceInfo.name;
        IBinder adapter = Robolectric.setupService(Class.forName(service).asSubclass(Service.class)).onBind(bind);
        AtomicReference<SyncResult> synced = new AtomicReference<>();
        // The platform's sync adapter binder acts on startSync only when the caller is the system
        // uid, so the calling uid is set to it first.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The sync context ignores heartbeats and stores the result in onFinished;
        // waitFor(synced::get) then blocks until the sync has finished. The extras passed are the
        // ones recorded with the push-triggered request.
        ISyncAdapter.Stub.asInterface(adapter).startSync(new ISyncContext.Stub() {
            public void sendHeartbeat() {
            }

            public void onFinished(SyncResult result) {
                synced.set(result);
            }
        }, AppContentContract.CONTENT_AUTHORITY, SyncUtils.getAccount(), sync.syncExtras);
        AppHost.waitFor(synced::get);

        // a member posts in the group's announcement conversation, open on this device
        String gid = group.getString("objectId");
        String raviEmail = ServerFixture.uniqueEmail("ravi");
        // A fresh account under a unique email joins the group as a plain member, so the reply
        // comes from someone other than the device's user.
        member(ServerFixture.createUser(raviEmail, ServerFixture.PASSWORD, true, null, "Ravi"), "group", gid, "member");
        // The announcement is owned by the group, lives in the franchise's context, and is
        // addressed to the group's admin and member channels.
        String talk = create("Announcement", new JSONObject().put("entityType", "announcement")
                .put("ctxType", "franchise").put("ctxId", fid).put("ownerType", "group").put("ownerId", gid)
                .put("senderId", me).put("subject", "Meeting")
                .put("channels", new JSONArray().put("admins_group_" + gid).put("members_group_" + gid)));
        // The conversation is opened and its subject awaited before the reply is posted, so the
        // new message has to reach a screen that is already showing it.
        Activity thread = Screens.open(again,
                NavigationHelper.getConversationUri("franchise", fid, "group", gid, talk));
        Screens.waitForText(thread, "Meeting");
        // The reply is posted with the member's credentials, and messagePart is nested JSON sent
        // as a string.
        ServerFixture.callAs(raviEmail, "postResponse", new JSONObject()
                .put("url", "app://com.ixrevik.konnect.c1/conversation/" + talk + "/post").put("senderName", "Ravi")
                .put("messageType", "text").put("messageId", "ravi_1")
                .put("messagePart", new JSONObject().put("message", "See you at 5").toString()));
        // Only the push carrying this conversation's id is delivered, and the reply text must then
        // appear without the screen being reopened.
        Screens.awaitPushesAndDeliver("conversationId", talk);
        Screens.waitForText(thread, "See you at 5");
    }

    @Test
    public void groupDashboardHeaderAndOptions() throws Exception {
        String me = user("Group Admin");
        String sid = create("School", new JSONObject().put("entityName", "Maple School").put("area", "Aundh")
                .put("cityName", "Pune"));
        // The group's context is the school, and the user is only its creator, not the school's
        // admin.
        String gid = create("Group", new JSONObject().put("entityName", "Parents Circle").put("ctxType", "school")
                .put("ctxId", sid).put("createdBy", me));
        member(me, "group", gid, "admin");

        Activity dashboard = signInToDashboard(me);
        tap(dashboard.findViewById(R.id.view_pager), "Parents Circle");
        Activity group = AppHost.follow(dashboard);
        assertTrue(group instanceof GroupDashboardActivity);
        TextView name = group.findViewById(R.id.group_name_text_box);
        TextView creator = group.findViewById(R.id.group_createdby_text_box);
        // The header fills in after the screen opens, so the name is polled until it matches
        // before the creator line is read.
        AppHost.waitFor(() -> "Parents Circle".contentEquals(name.getText()) ? true : null);
        // The creator line shows the name of the group's context (the school), not the name of the
        // user who created it.
        assertEquals("Maple School", creator.getText().toString());
        text(group.findViewById(R.id.sliding_tabs), "ANNOUNCEMENTS");

        showTab(group, 1);
        View pager = group.findViewById(R.id.view_pager);
        text(pager, "Leave Group");
        tap(pager, "Members");
        Intent members = shadowOf(group).getNextStartedActivity();
        // The Members row's intent URI ends with the group's id followed by "/user".
        assertTrue(members.getData().toString().endsWith("/group/" + gid + "/user"));
    }
}
