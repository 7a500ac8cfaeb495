/*
 * Exercises the conversation screen end to end under Robolectric against the server fixture. Each
 * test first seeds server records through the fixture's create and member calls: a school, a
 * class, memberships, an announcement or a kid chat, and messages. It then signs a user in, goes
 * from the dashboard to a conversation URI and follows the activity that starts. Finally it drives
 * the UI and uses AppHost.waitFor until the screen, or the server's stored and recorded data,
 * shows the expected result. The static helpers message, classAnnouncement and openThread are
 * shared setup, and the media tests fake device content so that uploads run without real storage.
 */
package com.ixrevik.konnect.c1.activities.conversation;

import static com.ixrevik.konnect.c1.Screens.tap;
import static com.ixrevik.konnect.c1.Screens.texts;
import static com.ixrevik.konnect.c1.Screens.waitForText;
import static com.ixrevik.konnect.c1.ServerFixture.callAs;
import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.find;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.media_picker.MediaPickerActivity;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.ui.widget.EntityListDialog;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.MessageListItemViewHolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import android.database.MatrixCursor;
import android.provider.MediaStore;
import com.ixrevik.konnect.c1.DeviceMedia;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.datalayer.synchandlers.ProfileHandler;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

/** Conversations (ConversationActivity): an announcement's thread and a kid's chat, read and written. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ConversationTest {
    /**
     * Milliseconds in an hour; seeded timestamps are offsets back from one captured now, e.g. now
     * - 50 * HOUR is a little over two days earlier.
     */
    private static final long HOUR = 3600 * 1000L;

    /**
     * Writes one text Message straight to the server, so the app only ever sees it by fetching.
     * messageId is senderId + "_" + timestamp, so the same sender and timestamp give the same id,
     * and messagePart is a JSON string rather than a nested object, which is why readers parse it
     * with new JSONObject(getString("messagePart")).
     */
    static void message(String conversation, String senderId, String senderName, String text, long timestamp)
            throws Exception {
        create("Message", new JSONObject().put("conversationId", conversation).put("messageId", senderId + "_" + timestamp)
                .put("senderId", senderId).put("senderName", senderName).put("messageType", "text")
                .put("messagePart", new JSONObject().put("message", text).toString()).put("timestamp", timestamp));
    }

    /** A class with the signed-in user as its admin and another member, and an announcement to it. */
    static String[] classAnnouncement(String me) throws Exception {
        // A second user, who joins the class as a plain member and later sends and receives in the
        // thread.
        String vikram = Screens.user("Vikram Das");
        String school = create("School", new JSONObject().put("entityName", "Riverside School"));
        String klass = create("Class", new JSONObject().put("entityName", "Nursery A").put("schoolId", school));
        // The signed-in user must be the class admin; the announcement below is sent in that
        // user's name.
        member(me, "class", klass, "admin");
        member(vikram, "class", klass, "member");
        // The announcement's only channel is "class_" + klass, the channel the posting test
        // expects on its push.
        String announcement = create("Announcement", new JSONObject().put("entityType", "announcement")
                .put("ctxType", "school").put("ctxId", school).put("ownerType", "class").put("ownerId", klass)
                .put("senderId", me).put("senderName", "Asha Rao").put("subject", "Picnic on Friday")
                .put("message", "Bring hats").put("channels", new JSONArray().put("class_" + klass)));
        // Callers index into this array, so its order is fixed: school, class, announcement, other
        // member.
        return new String[] {school, klass, announcement, vikram};
    }

    /** The announcement's thread, opened from its preview (AnnouncementsModel's click address). */
    static Activity openThread(String school, String klass, String announcement) throws Exception {
        // Navigates with the same conversation URI a preview on the dashboard would use, then
        // takes the activity that the dashboard started.
        Activity dashboard = Screens.dashboard();
        NavigationHelper.navigateToUri(dashboard,
                NavigationHelper.getConversationUri("school", school, "class", klass, announcement));
        Activity thread = AppHost.follow(dashboard);
        assertTrue(thread instanceof ConversationActivity);
        return thread;
    }

    @Test
    public void announcementThreadShowsItsMessagesInOrderWithDayHeadersAndWhoItIsSharedWith() throws Exception {
        String me = Screens.logIn("Asha Rao");
        String[] ids = classAnnouncement(me);
        String announcement = ids[2];
        // now is read once so that the seeded times and the expected date header derive from the
        // same instant.
        long now = System.currentTimeMillis();
        // Three messages 50, 30 and 1 hours back, meant to fall under an older date header,
        // "Yesterday" and "Today" respectively.
        message(announcement, ids[3], "Vikram Das", "Which park?", now - 50 * HOUR);
        message(announcement, me, "Asha Rao", "City park", now - 30 * HOUR);
        message(announcement, ids[3], "Vikram Das", "Great, thanks", now - HOUR);

        Activity thread = openThread(ids[0], ids[1], announcement);
        waitForText(thread, "Great, thanks");
        List<String> shown = texts(thread.findViewById(R.id.main_content));
        // The header for the oldest message is its full date, e.g. a month name, two-digit day and
        // four-digit year.
        String older = new SimpleDateFormat("MMMM dd, yyyy").format(new Date(now - 50 * HOUR));
        String[] inOrder = {"Picnic on Friday", older, "Which park?", "Yesterday", "City park", "Today", "Great, thanks"};
        // Checks each neighbouring pair: the earlier text must be present (indexOf >= 0) and come
        // before the later one; a missing later text gives -1 and fails the < test.
        for (int i = 1; i < inOrder.length; i++) {
            assertTrue(shown.toString(), shown.indexOf(inOrder[i - 1]) >= 0
                    && shown.indexOf(inOrder[i - 1]) < shown.indexOf(inOrder[i]));
        }

        ((Toolbar) thread.findViewById(R.id.toolbar_actionbar)).getMenu()
                .performIdentifierAction(R.id.conversation_recipient, 0);
        // The recipient menu action shows a dialog; the test takes the latest one and checks it is
        // an EntityListDialog.
        Dialog sharedWith = ShadowDialog.getLatestDialog();
        assertTrue(sharedWith instanceof EntityListDialog);
        // The recipient list fills in later, so the lambda returns null until the other member's
        // name appears, and only then is the signed-in user's own name checked.
        List<String> recipients = AppHost.waitFor(() -> {
            List<String> t = texts(sharedWith.getWindow().getDecorView());
            return t.contains("Vikram Das") ? t : null;
        });
        assertTrue(recipients.contains("Asha Rao"));

        // Opening the thread should make the app store a ConversationSeen record for this
        // conversation, naming the reader by id and name.
        JSONObject seen = AppHost.waitFor(() -> {
            JSONArray found = find("ConversationSeen", new JSONObject().put("conversationId", announcement));
            return found.length() > 0 ? found.getJSONObject(0) : null;
        });
        assertEquals(me, seen.getString("memberId"));
        assertEquals("Asha Rao", seen.getString("memberName"));
    }

    @Test
    public void kidChatFetchesTheNewerMessagesWhenAPushArrives() throws Exception {
        String me = Screens.logIn("Asha Rao");
        // The teacher is a real user with an email and password so the test can later call a
        // server function as them through callAs.
        String teacherEmail = ServerFixture.uniqueEmail("vikram-das");
        String teacher = ServerFixture.createUser(teacherEmail, ServerFixture.PASSWORD, true, "+919812345678",
                "Vikram Das");
        String school = create("School", new JSONObject().put("entityName", "Riverside School"));
        String klass = create("Class", new JSONObject().put("entityName", "Nursery A").put("schoolId", school));
        String kid = create("Student", new JSONObject().put("entityName", "Riya").put("schoolId", school)
                .put("classIds", new JSONArray().put(klass)));
        // The signed-in user is the kid's guardian, and the teacher is admin of the kid's class.
        member(me, "student", kid, "guardian");
        member(teacher, "class", klass, "admin");
        ProfileHandler.updateUserChannelInformation();
        Activity dashboard = Screens.dashboard();

        // the kid dashboard's "Parents Teachers Chat" row (KidDashboardModel)
        NavigationHelper.navigateToUri(dashboard, NavigationHelper.getKidConversationUri("school", school, "student",
                kid, kid).buildUpon().appendPath("guardian").build());
        Activity chat = AppHost.follow(dashboard);
        Toolbar toolbar = chat.findViewById(R.id.toolbar_actionbar);
        // The toolbar subtitle is set once the chat has loaded; waiting on it makes the title
        // check below meaningful.
        AppHost.waitFor(() -> "Riya".equals(String.valueOf(toolbar.getSubtitle())) ? true : null);
        assertEquals("Parents Teachers Chat", toolbar.getTitle().toString());

        // The chat is an Announcement of entityType kidConversation owned by the kid, looked up
        // only after the screen is open; the first match is used.
        String chatId = find("Announcement", new JSONObject().put("entityType", "kidConversation").put("ownerId", kid))
                .getJSONObject(0).getString("objectId");
        // The teacher posts through the server's postResponse function, addressing the
        // conversation by an app URL ending in /post, so nothing is added to the device's own list
        // directly.
        callAs(teacherEmail, "postResponse", new JSONObject()
                .put("url", "app://com.ixrevik.konnect.c1/conversation/" + chatId + "/post")
                .put("senderName", "Vikram Das").put("messageType", "text").put("messageId", teacher + "_1")
                .put("messagePart", new JSONObject().put("message", "Is Riya feeling better?").toString()));
        // Delivers this conversation's pushes to the device; the message then shows only if the
        // open chat fetches newer messages in response.
        Screens.awaitPushesAndDeliver("conversationId", chatId);
        waitForText(chat, "Is Riya feeling better?");
        assertTrue(texts(chat.findViewById(R.id.main_content)).contains("Vikram Das"));
    }

    @Test
    public void aPostedTextIsStoredPushedAndShownOnce() throws Exception {
        String me = Screens.logIn("Asha Rao");
        String[] ids = classAnnouncement(me);
        String announcement = ids[2];
        // One earlier message, so the thread has content to wait for before typing.
        message(announcement, ids[3], "Vikram Das", "Which park?", System.currentTimeMillis() - HOUR);
        ProfileHandler.updateUserChannelInformation();
        Activity thread = openThread(ids[0], ids[1], announcement);
        waitForText(thread, "Which park?");

        ((EditText) thread.findViewById(R.id.input_message)).setText("City park, 10 am");
        tap(thread.findViewById(R.id.send));
        // Waits until the server holds a Message from the signed-in user in this conversation and
        // takes the first one.
        JSONObject stored = AppHost.waitFor(() -> {
            JSONArray found = find("Message", new JSONObject().put("conversationId", announcement).put("senderId", me));
            return found.length() > 0 ? found.getJSONObject(0) : null;
        });
        assertEquals("text", stored.getString("messageType"));
        assertEquals("City park, 10 am", new JSONObject(stored.getString("messagePart")).getString("message"));
        // The app builds ids as sender id plus "_" plus a suffix, the same shape the message
        // helper uses.
        assertTrue(stored.getString("messageId").startsWith(me + "_"));
        // The input box is cleared after a send.
        assertEquals("", ((EditText) thread.findViewById(R.id.input_message)).getText().toString());

        Screens.awaitPushesAndDeliver("conversationId", announcement);
        JSONObject push = null;
        // Keeps the last recorded push whose data.conversationId matches; optString gives "" for
        // pushes without that key, so they never match.
        for (JSONObject p : ServerFixture.recorded("push")) {
            if (announcement.equals(p.getJSONObject("data").optString("conversationId"))) {
                push = p;
            }
        }
        // Only the first channel is compared; it must be the class channel the announcement was
        // sent on.
        assertEquals(Collections.singletonList("class_" + ids[1]), Collections.singletonList(push.getJSONArray("channels").getString(0)));
        assertEquals(me, push.getJSONObject("data").getString("senderId"));
        // The push's data.messageType is "chat", although the stored message's type is "text".
        assertEquals("chat", push.getJSONObject("data").getString("messageType"));

        // the sender's own device gets the push too: its list fetches the newer messages and keeps one row
        AppHost.waitFor(() -> {
            Thread.sleep(200);
            return true;
        });
        // After the sender's own push, the text must appear in exactly one row, not once for the
        // sent row and again for the fetched copy.
        assertEquals(1, Collections.frequency(texts(thread.findViewById(R.id.main_content)), "City park, 10 am"));
    }

    @Test
    public void pickedImagesAreUploadedThenPosted() throws Exception {
        String me = Screens.logIn("Asha Rao");
        String[] ids = classAnnouncement(me);
        String announcement = ids[2];
        Activity thread = openThread(ids[0], ids[1], announcement);
        waitForText(thread, "Picnic on Friday");

        // the device's gallery holds a photo, and the user lets the app read it
        Application app = RuntimeEnvironment.getApplication();
        // Without READ_EXTERNAL_STORAGE granted, the app would be refused the gallery content.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A content URI for a 64x48 JPEG; the supplier gives a fresh stream on each open, so the
        // app can read it more than once.
        String photo = "content://media/external/images/media/41";
        byte[] jpeg = Screens.jpeg(64, 48);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse(photo),
                () -> new ByteArrayInputStream(jpeg));

        tap(thread.findViewById(R.id.addImage));
        // Tapping the image button starts MediaPickerActivity for a result; the test answers that
        // request itself.
        ShadowActivity.IntentForResult picker = shadowOf(thread).getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // what the picker answers for one picked photo
        JSONObject meta = new JSONObject().put("imageId", 41).put("imageUri", photo).put("width", 64)
                .put("height", 48).put("orientation", 0);
        // The picker's answer is a JSON string in EXTRA_TEXT holding an imageMetaList array with
        // one entry.
        shadowOf(thread).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_TEXT,
                new JSONObject().put("imageMetaList", new JSONArray().put(meta)).toString()));

        JSONObject stored = AppHost.waitFor(() -> {
            JSONArray found = find("Message", new JSONObject().put("conversationId", announcement).put("senderId", me));
            return found.length() > 0 ? found.getJSONObject(0) : null;
        });
        assertEquals("image", stored.getString("messageType"));
        JSONObject part = new JSONObject(stored.getString("messagePart"));
        // A stored image message has state "final" and an imageUri on the fixture's files endpoint
        // whose download is non-empty.
        assertEquals("final", part.getString("state"));
        assertTrue(part.getString("imageUri").startsWith(ServerFixture.URL + "files/"));
        assertTrue(ServerFixture.download(part.getString("imageUri")).length > 0);

        RecyclerView list = thread.findViewById(R.id.main_list);
        // Looks through the adapter's items for the message holder type and waits for an image row
        // in state "final"; it must point at the uploaded URI and carry the stored messageId.
        MessageListItemViewHolder.HolderSchema row = AppHost.waitFor(() -> {
            for (Object item : ((MixedListAdapter) list.getAdapter()).getItemsFromHolderType(
                    MessageListItemViewHolder.class.getSimpleName())) {
                MessageListItemViewHolder.HolderSchema r = (MessageListItemViewHolder.HolderSchema) item;
                if ("image".equals(r.messageType) && "final".equals(r.state)) {
                    return r;
                }
            }
            return null;
        });
        assertEquals(part.getString("imageUri"), row.messageImageUri);
        assertEquals(stored.getString("messageId"), row.id);
    }

    @Test
    public void anAttachedVideoGoesToS3WithItsThumbnailThenIsPosted() throws Exception {
        String me = Screens.logIn("Asha Rao");
        String[] ids = classAnnouncement(me);
        String announcement = ids[2];
        Activity thread = openThread(ids[0], ids[1], announcement);
        waitForText(thread, "Picnic on Friday");

        // the device holds a video, with its first frame, and the user lets the app read it
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        File video = new File(movies, "picnic.mp4");
        // 48 KiB of bytes from a seeded Random (seed 7), compared byte for byte with the upload at
        // the end.
        byte[] bytes = new byte[48 * 1024];
        new java.util.Random(7).nextBytes(bytes);
        Files.write(video.toPath(), bytes);
        // the media providers answer about it: the file chooser's documents provider and MediaStore's video table
        String documents = "com.android.providers.media.documents";
        // One answer serves both providers. A query to the documents authority returns one row
        // with id "video:77" and type video/mp4. Any other query returns a MediaStore video cursor
        // with _ID 77 and the file's path, but only when the first selection argument is "77";
        // otherwise the cursor is empty.
        DeviceMedia.Answer gallery = (uri, projection, args) -> {
            if (documents.equals(uri.getAuthority())) {
                MatrixCursor c = new MatrixCursor(new String[] {"document_id", "_display_name", "mime_type"});
                c.addRow(new Object[] {"video:77", "video.mp4", "video/mp4"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA});
            if (args != null && "77".equals(args[0])) {
                c.addRow(new Object[] {77L, video.getPath()});
            }
            return c;
        };
        DeviceMedia.install(documents, "video/mp4", gallery);
        DeviceMedia.install(MediaStore.AUTHORITY, "video/mp4", gallery);
        // The picked URI carries the document id "video:77" with the colon encoded as %3A.
        Uri picked = Uri.parse("content://" + documents + "/document/video%3A77");
        // Maps the mp4 extension to video/mp4 so that MimeTypeMap lookups on the file name
        // succeed.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        DeviceMedia.video(DataSource.toDataSource(video.getPath()));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        tap(thread.findViewById(R.id.attach_video));
        ShadowActivity.IntentForResult chooser = shadowOf(thread).getNextStartedActivityForResult();
        // The attach button starts ACTION_GET_CONTENT limited to video/mp4, and the test answers
        // it with the picked URI.
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        assertEquals("video/mp4", chooser.intent.getType());
        shadowOf(thread).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

        JSONObject stored = AppHost.waitFor(() -> {
            JSONArray found = find("Message", new JSONObject().put("conversationId", announcement).put("senderId", me));
            return found.length() > 0 ? found.getJSONObject(0) : null;
        });
        // A video message is stored with messageType "mp4" and reaches state "final".
        assertEquals("mp4", stored.getString("messageType"));
        JSONObject part = new JSONObject(stored.getString("messagePart"));
        assertEquals("final", part.getString("state"));
        // fileLocalUri keeps the picked content URI; fileUri ends with the bucket path plus the
        // stored fileName.
        assertEquals(picked.toString(), part.getString("fileLocalUri"));
        String fileName = part.getString("fileName");
        assertTrue(part.getString("fileUri").endsWith("/example-media-bucket/" + fileName));
        assertTrue(part.getString("fileThumbnailUri").startsWith(ServerFixture.URL + "files/"));
        assertTrue(ServerFixture.download(part.getString("fileThumbnailUri")).length > 0);
        // The downloaded file must equal the written bytes exactly, and the thumbnail must
        // download non-empty from the fixture's files endpoint.
        assertArrayEquals(bytes, ServerFixture.download(part.getString("fileUri")));

        RecyclerView list = thread.findViewById(R.id.main_list);
        // Waits for an mp4 row in state "final" and checks that it shows the same file and
        // thumbnail URIs as the stored message.
        MessageListItemViewHolder.HolderSchema row = AppHost.waitFor(() -> {
            for (Object item : ((MixedListAdapter) list.getAdapter()).getItemsFromHolderType(
                    MessageListItemViewHolder.class.getSimpleName())) {
                MessageListItemViewHolder.HolderSchema r = (MessageListItemViewHolder.HolderSchema) item;
                if ("mp4".equals(r.messageType) && "final".equals(r.state)) {
                    return r;
                }
            }
            return null;
        });
        assertEquals(part.getString("fileUri"), row.fileUri);
        assertEquals(part.getString("fileThumbnailUri"), row.thumbnailUri);
    }
}
