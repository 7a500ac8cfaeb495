/*
 * Robolectric tests of the announcements screens, run against records seeded through
 * ServerFixture. setUp builds an EnquiryWorld and stores two school announcements from its admin.
 * Each test then signs a user in, opens an announcements address built by NavigationHelper, and
 * reads or taps the rendered views through Screens. The tests check the list's order, its New
 * Announcement row and the conversation intent a preview starts; removing a preview through its
 * popup menu and confirm dialog; and the create form, submitted twice, from the refused short
 * subject through the stored record, the recorded push and the reloaded list.
 */
package com.ixrevik.konnect.c1.activities.announcements;

import static com.ixrevik.konnect.c1.Screens.idle;
import static com.ixrevik.konnect.c1.Screens.open;
import static com.ixrevik.konnect.c1.Screens.rowOf;
import static com.ixrevik.konnect.c1.Screens.tapRow;
import static com.ixrevik.konnect.c1.Screens.texts;
import static com.ixrevik.konnect.c1.Screens.waitForText;
import static com.ixrevik.konnect.c1.Screens.withText;
import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.activities.enquiry.EnquiryWorld.editTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.announcements.create.AnnouncementsCreateActivity;
import com.ixrevik.konnect.c1.activities.announcements.dashboard.AnnouncementsActivity;
import com.ixrevik.konnect.c1.activities.conversation.ConversationActivity;
import com.ixrevik.konnect.c1.activities.enquiry.EnquiryWorld;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;

/** A school's announcements: the list (also a group dashboard's tab), removing one, and making one. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class AnnouncementsTest {
    /**
     * Built fresh in setUp for each test; supplies the school, admin and member ids that every
     * test reads.
     */
    private EnquiryWorld world;
    /**
     * Object id of the second seeded announcement, which the list test expects on top and the
     * remove test deletes.
     */
    private String holiday;

    @Before
    public void setUp() throws Exception {
        world = new EnquiryWorld();
        // Sports day is stored before Holiday notice, so a newest-first list must put Holiday
        // notice above Sports day.
        announcement("school", world.schoolId, "Sports day", "Sports day is on Friday.");
        holiday = announcement("school", world.schoolId, "Holiday notice", "School stays closed on Monday.");
    }

    /** An announcement of the admin, stored as the stand-in stores a made one. */
    private String announcement(String ownerType, String ownerId, String subject, String message) throws Exception {
        // Returns the object id that ServerFixture.create gives back; the one channel is built as
        // members_<ownerType>_<ownerId>, e.g. members_school_<schoolId> for a school owner.
        return create("Announcement", new JSONObject().put("entityType", "announcement").put("ctxType", "user")
                .put("ctxId", world.adminId).put("ownerType", ownerType).put("ownerId", ownerId)
                .put("senderId", world.adminId).put("senderName", "Meera Admin").put("subject", subject)
                .put("message", message).put("channels", new JSONArray().put("members_" + ownerType + "_" + ownerId)));
    }

    /** The school options' "Announcements" (SchoolOptionsModel): the school in the admin's own context. */
    private Activity schoolAnnouncements() throws Exception {
        // Signs the admin in and uses the launched dashboard as the activity that opens the URI
        // built from the admin's user context and the school as owner.
        Activity dashboard = Screens.signInAndLaunch(world.adminEmail);
        return open(dashboard, NavigationHelper.getAnnouncementUri("user", world.adminId, "school", world.schoolId));
    }

    @Test
    public void listShowsNewAnnouncementAndTheOwnersPreviewsNewestFirstAndAPreviewOpensItsConversation()
            throws Exception {
        Activity list = schoolAnnouncements();
        assertTrue(list instanceof AnnouncementsActivity);
        // Waits for a seeded subject before reading, because the list fills after launch; texts
        // then flattens the fragment's shown text in layout order.
        waitForText(list, "Sports day");
        List<String> shown = texts(list.findViewById(R.id.announcements_frag));
        String all = shown.toString();
        // The list passed as each assertion's message prints every shown text when the check
        // fails.
        assertEquals(all, "New Announcement", shown.get(0));
        // Holiday notice was created after Sports day, so its lower index shows newest-first
        // order.
        assertTrue(all, shown.indexOf("Holiday notice") < shown.indexOf("Sports day"));
        assertTrue(all, shown.contains("School stays closed on Monday.") && shown.contains("Meera Admin"));

        // getNextStartedActivity returns the recorded intent without running it, so the test reads
        // the target class and data directly.
        tapRow(list, "Holiday notice");
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
        // The conversation URI carries the same user context and school owner, plus the
        // announcement's id.
        assertEquals(NavigationHelper.getConversationUri("user", world.adminId, "school", world.schoolId, holiday),
                next.getData());
    }

    @Test
    public void groupTabAddressListsTheGroupsAnnouncementsWithoutNewForAMember() throws Exception {
        // A group in the school's context: the admin joins as the group's admin and the world's
        // member as a plain member, whose username is fetched from the users endpoint so the test
        // can sign in as them.
        String groupId = create("Group", new JSONObject().put("entityName", "Parents Council").put("ctxType", "school")
                .put("ctxId", world.schoolId).put("createdBy", world.adminId));
        ServerFixture.member(world.adminId, "group", groupId, "admin");
        String teacherEmail = ServerFixture.rest("GET", "users/" + world.memberId, null).getString("username");
        ServerFixture.member(world.memberId, "group", groupId, "member");
        announcement("group", groupId, "Council meets", "The council meets at noon.");

        Activity dashboard = Screens.signInAndLaunch(teacherEmail);
        // the address of GroupDashboardActivity's ANNOUNCEMENTS tab (the group's context and the group)
        Activity group = open(dashboard, NavigationHelper.getAnnouncementUri("school", world.schoolId, "group", groupId));
        assertTrue(group instanceof AnnouncementsActivity);
        waitForText(group, "Council meets");
        waitForText(group, "Check for important announcements here.");
        // withText returns null when no view has that text, so a plain member gets no New
        // Announcement row and the school's announcements stay out of the group's list.
        assertNull(withText(group.getWindow().getDecorView(), "New Announcement"));
        assertNull(withText(group.getWindow().getDecorView(), "Sports day"));
    }

    @Test
    public void removeFromThePreviewMenuDeletesItAfterConfirmingAndTheListReloads() throws Exception {
        Activity list = schoolAnnouncements();
        // rowOf climbs from the subject's text view to its list row, so the menu button found
        // belongs to that announcement.
        View row = rowOf(waitForText(list, "Holiday notice"));
        View menuButton = row.findViewById(R.id.pop_up_menu);
        assertEquals(View.VISIBLE, menuButton.getVisibility());
        menuButton.performClick();
        ViewHolderBase holder = (ViewHolderBase) ((RecyclerView) row.getParent()).getChildViewHolder(row);
        // The popup is built through the row's own ViewHolderBase, which gives the test a
        // PopupMenu it can read and act on.
        PopupMenu popup = holder.createPopUpMenu(menuButton, holder);
        assertEquals("Remove", popup.getMenu().findItem(R.id.menu_remove_announcement).getTitle());
        popup.getMenu().performIdentifierAction(R.id.menu_remove_announcement, 0);
        // Running the main looper lets the remove action put up its confirm dialog before the test
        // fetches it.
        idle();

        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitFor polls until the lambda returns non-null, so mapping absence to true and presence
        // to null waits for the row to vanish.
        AppHost.waitFor(() -> withText(list.getWindow().getDecorView(), "Holiday notice") == null ? true : null);
        // Sports day still showing means the list reloaded instead of emptying.
        waitForText(list, "Sports day");
        // The server no longer holds a record with the removed id.
        assertEquals(0, ServerFixture.find("Announcement", new JSONObject().put("objectId", holiday)).length());
    }

    @Test
    public void createRefusesAShortSubjectThenStoresPushesAndListsItWhichOpensAsAConversation() throws Exception {
        Activity list = schoolAnnouncements();
        tapRow(list, "New Announcement");
        // follow returns the activity the list started, here the create form.
        Activity form = AppHost.follow(list);
        assertTrue(form instanceof AnnouncementsCreateActivity);
        waitForText(form, "Group");
        List<EditText> boxes = editTexts(form.findViewById(R.id.announcements_create_frag));
        // Exactly two boxes: the subject first, then the message.
        assertEquals(2, boxes.size());
        boxes.get(0).setText("Fee");
        boxes.get(1).setText("Fees are due by the 10th.");
        Toolbar toolbar = form.findViewById(R.id.toolbar_actionbar);
        toolbar.getMenu().performIdentifierAction(R.id.create_menu, 0);
        idle();
        // A three-letter subject such as Fee is refused with this toast, and the form stays open.
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());

        // the teacher's phone, subscribed to the channel the app gives a user
        String phone = ServerFixture.rest("POST", "installations", new JSONObject().put("deviceType", "android")
                .put("installationId", UUID.randomUUID().toString())
                .put("channels", new JSONArray().put("user_" + world.memberId))).getString("objectId");
        // The push count before the valid submit, so the wait below picks only the push this
        // submit sends.
        int pushes = ServerFixture.recorded("push").size();
        boxes.get(0).setText("Fee reminder");
        toolbar.getMenu().performIdentifierAction(R.id.create_menu, 0);
        // The form finishing marks a successful submit.
        AppHost.waitFor(() -> form.isFinishing() ? true : null);

        JSONArray made = ServerFixture.find("Announcement", new JSONObject().put("subject", "Fee reminder")
                .put("ownerId", world.schoolId));
        assertEquals(1, made.length());
        JSONObject stored = made.getJSONObject(0);
        assertEquals("Fees are due by the 10th.", stored.getString("message"));
        assertEquals("school", stored.getString("ownerType"));
        assertEquals(world.adminId, stored.getString("senderId"));
        String channels = stored.getJSONArray("channels").toString();
        // The made announcement addresses the school's admins channel and then its members
        // channel, while the seeded ones carry only the members channel.
        assertEquals("[\"admins_school_" + world.schoolId + "\",\"members_school_" + world.schoolId + "\"]", channels);
        assertEquals(world.memberId, stored.getJSONArray("memberMetaList").getJSONObject(0).getString("objectId"));

        // Returns the first push recorded after the earlier count: with 2 recorded before, it
        // returns element 2.
        JSONObject push = AppHost.waitFor(() -> ServerFixture.recorded("push").size() > pushes
                ? ServerFixture.recorded("push").get(pushes) : null);
        String pushedTo = push.getJSONArray("channels").toString();
        // The push reaches the school's members channel and the member's own user channel.
        assertTrue(pushedTo, pushedTo.contains("members_school_" + world.schoolId)
                && pushedTo.contains("user_" + world.memberId));
        // The push lists the installation registered above as its first target.
        assertEquals(phone, push.getJSONArray("installations").getString(0));
        // The push data carries the stored announcement's id.
        assertEquals(stored.getString("objectId"), push.getJSONObject("data").getString("announcementId"));

        Activity again = schoolAnnouncements();
        waitForText(again, "Fees are due by the 10th.");
        assertEquals("Fee reminder", texts(again.findViewById(R.id.announcements_frag)).get(3));
        tapRow(again, "Fee reminder");
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
        // The conversation URI ends with the new announcement's object id.
        assertEquals(stored.getString("objectId"), next.getData().getLastPathSegment());
    }
}
