/*
 * Checks that an image posted in a group conversation opens in the full-screen viewer and can be
 * saved to shared storage. The test seeds the server with the logged-in user, a second member, a
 * group, an announcement that serves as the conversation, and two image messages that point at
 * uploaded JPEGs. It then navigates from the dashboard into that conversation. Tapping an image
 * passes its URL to the viewer in the "itemUri" extra, and saving writes a JPEG into a folder
 * under DCIM and shows a toast. A save from the second image must add a file beside the first
 * rather than replace it.
 */
package com.ixrevik.konnect.c1.activities.image_viewer;

import static com.ixrevik.konnect.c1.Screens.tap;
import static com.ixrevik.konnect.c1.Screens.waitForText;
import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import java.io.File;

import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The full-screen image viewer, opened from a chat image, saving it to the device. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ImageViewerTest {

    @Test
    public void aChatImageOpensFullScreenAndIsSavedToTheDevice() throws Exception {
        String me = Screens.logIn("Asha Rao");
        String vikram = Screens.user("Vikram Das");
        // The logged-in user creates the group and joins it as admin, and the second user joins as
        // a plain member.
        String group = create("Group", new JSONObject().put("entityName", "Book Club").put("ctxType", "user")
                .put("ctxId", me).put("createdBy", me));
        member(me, "group", group, "admin");
        member(vikram, "group", group, "member");
        // The announcement is owned by the group, and its id is the conversationId of both image
        // messages below.
        String announcement = create("Announcement", new JSONObject().put("entityType", "announcement")
                .put("ctxType", "user").put("ctxId", me).put("ownerType", "group").put("ownerId", group)
                .put("senderId", me).put("senderName", "Asha Rao").put("subject", "Next book").put("message", "Vote"));
        String url = ServerFixture.uploadFile("cover.jpg", Screens.jpeg(80, 60), "image/jpeg");
        // messagePart is stored as a JSON string, not as a nested object. Its w and h match the
        // 80x60 JPEG uploaded just above.
        create("Message", new JSONObject().put("conversationId", announcement).put("messageId", vikram + "_1")
                .put("senderId", vikram).put("senderName", "Vikram Das").put("messageType", "image")
                .put("timestamp", System.currentTimeMillis()).put("messagePart", new JSONObject().put("imageUri", url)
                        .put("w", 80).put("h", 60).put("o", 0).put("state", "final").toString()));
        String map = ServerFixture.uploadFile("map.jpg", Screens.jpeg(60, 80), "image/jpeg");
        // A timestamp one millisecond later puts this 60x80 image after the first, so it becomes
        // the last row of the message list.
        create("Message", new JSONObject().put("conversationId", announcement).put("messageId", vikram + "_2")
                .put("senderId", vikram).put("senderName", "Vikram Das").put("messageType", "image")
                .put("timestamp", System.currentTimeMillis() + 1).put("messagePart", new JSONObject().put("imageUri", map)
                        .put("w", 60).put("h", 80).put("o", 0).put("state", "final").toString()));
        Activity dashboard = Screens.dashboard();
        NavigationHelper.navigateToUri(dashboard,
                NavigationHelper.getConversationUri("user", me, "group", group, announcement));
        Activity thread = AppHost.follow(dashboard);
        waitForText(thread, "Vikram Das");

        // The first message_image view found belongs to the earlier message, which is why the
        // viewer's itemUri is checked against its URL.
        tap(AppHost.waitFor(() -> thread.findViewById(R.id.message_image)));
        Activity viewer = AppHost.follow(thread);
        assertTrue(viewer instanceof ImageViewerActivity);
        assertEquals(url, viewer.getIntent().getStringExtra("itemUri"));
        View save = viewer.findViewById(R.id.save);
        // The save button is polled until it is visible, not asserted at once.
        AppHost.waitFor(() -> save.getVisibility() == View.VISIBLE ? true : null);

        // Write permission is granted before the tap, so saving does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(save);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Umbli");
        // Only names with this prefix and the .jpg suffix are counted, so other files in the
        // folder do not change the count.
        File[] saved = folder.listFiles((dir, name) -> name.startsWith("KidsConnect_") && name.endsWith(".jpg"));
        // Exactly one matching file must exist, and the size check below shows it is not empty.
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        tap(viewer.findViewById(R.id.back));
        assertTrue(viewer.isFinishing());

        // the next picture saved keeps the first beside it
        RecyclerView list = thread.findViewById(R.id.main_list);
        // Waits until more than one row is laid out, then takes the image view of the last row,
        // which is the second message.
        tap(AppHost.waitFor(() -> list.getChildCount() > 1
                ? list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_image) : null));
        Activity next = AppHost.follow(thread);
        assertEquals(map, next.getIntent().getStringExtra("itemUri"));
        View saveNext = next.findViewById(R.id.save);
        AppHost.waitFor(() -> saveNext.getVisibility() == View.VISIBLE ? true : null);
        tap(saveNext);
        // Two matching files means the second save used a new name and did not overwrite the
        // first.
        assertEquals(2, folder.listFiles((dir, name) -> name.startsWith("KidsConnect_") && name.endsWith(".jpg")).length);
    }
}
