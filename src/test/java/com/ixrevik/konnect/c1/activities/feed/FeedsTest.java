/*
 * Runs the feed screens end to end. Each test seeds a school through FeedScreens, signs the admin
 * in, opens the school dashboard's feed list and drives it, then checks both the screen and the
 * records ServerFixture keeps: feeds, installations, and the SMS and pushes it recorded. The
 * upload tests store a pending feed for this device's installation and run FeedImageSyncAdapter
 * through runUploadService, which finds its start intent among the started services, runs it and
 * waits for it to stop itself; uploadedDeviceFile adds DeviceMediaStore for PDFs and videos.
 * openFeed opens a feed view by tapping its row, and deliverLastPush replays a recorded push to
 * the app as a Parse broadcast.
 */
package com.ixrevik.konnect.c1.activities.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.feed.create.FeedsCreateActivity;
import com.ixrevik.konnect.c1.activities.feed.feedview.FeedViewActivity;
import com.ixrevik.konnect.c1.framework.FeedImageSyncAdapter;
import com.ixrevik.konnect.c1.notification_broadcast_receiver.NotificationBroadcastReceiverSingleton;
import com.ixrevik.konnect.c1.ui.widget.ConfirmAndExecuteDialog;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ImagesFeedPreviewItemViewHolder;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Feeds (activities/feed): the feed tab of the dashboards, removing a feed and sending it as SMS, creating one
 * with pictures, videos and documents, the background upload, one feed's view, likes and downloads, each from
 * the app's start against the server stand-in.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedsTest {
    /**
     * Runs before every test: getInstance returns one shared object, and it keeps the listeners
     * registered by earlier tests' dashboards.
     */
    @Before
    public void freshProcess() {
        // a fresh process has no in-app push listeners; the dashboards of earlier tests registered theirs
        NotificationBroadcastReceiverSingleton.getInstance().removeFromBroadcastReceiver(
                "FEED_DASHBOARD_UPDATE_PUSH_NOTIFICATION");
    }

    @Test
    public void schoolFeedTabListsFeedsByTypeOpensCreateAndMarksPushedItemsUploaded() throws Exception {
        FeedScreens w = FeedScreens.seed();
        // Four feeds, one of each type (text, video, pdf and images); only the images feed has a
        // pending item.
        w.schoolFeed("Sports day on Friday", "text", new JSONArray());
        w.schoolFeed("Annual day video", "video", new JSONArray().put(FeedScreens.item("http://127.0.0.1/v/day.mp4", "final")));
        w.schoolFeed("Term calendar", "pdf", new JSONArray().put(FeedScreens.item("http://127.0.0.1/d/term.pdf", "final")));
        // The picture's content URI string becomes the pending item's itemUri and later the push's
        // itemUri, which is how the update is matched to the item.
        String picture = FeedScreens.devicePicture("picnic.jpg", 40, 30).toString();
        String pending = w.schoolFeed("Picnic photos", "images", new JSONArray().put(FeedScreens.item(picture, "pending")));

        Activity school = w.schoolFeeds(w.signInAdmin());
        // Done after sign-in because deviceInstallation waits until the app has saved its
        // installation; giving the pending feed this device's id makes it this device's own
        // upload.
        ServerFixture.rest("PUT", "classes/Feed/" + pending,
                new JSONObject().put("installationId", FeedScreens.deviceInstallation()));
        View list = FeedScreens.feedList(school);

        View photos = Screens.row(list, "Picnic photos");
        assertTrue(Screens.texts(photos).contains("Green Field"));
        Screens.row(list, "Sports day on Friday");
        Screens.row(list, "Annual day video");
        Screens.row(list, "Term calendar");
        // The pending item shows a progress indicator until it is marked uploaded.
        assertEquals(View.VISIBLE, photos.findViewById(R.id.progress).getVisibility());

        // the upload of the pending picture ends in a push to this device, which marks it uploaded in place
        ServerFixture.rest("POST", "functions/postResponse", new JSONObject()
                .put("url", "app://com.ixrevik.konnect.c1/feedItem/" + pending + "/update")
                .put("itemUri", picture)
                .put("updatedItemUri", "http://127.0.0.1/f/picnic.jpg").put("thumbnailUri", "http://127.0.0.1/f/t.jpg")
                .put("updatedHeight", "30").put("updatedWidth", "40").put("updatedOrientation", "0")
                .put("installationId", "elsewhere"));
        // The push data carries the feed id, so deliverLastPush finds it among the recorded pushes
        // and broadcasts it to the app.
        deliverLastPush(school, pending);
        // Polls the row's bound data rather than its views until the first item's isUploaded is
        // set; the row is looked up again on each attempt because the list may rebind it.
        AppHost.waitFor(() -> {
            RecyclerView.ViewHolder h = ((RecyclerView) list).findContainingViewHolder(Screens.row(list, "Picnic photos"));
            ImagesFeedPreviewItemViewHolder.HolderSchema s = (ImagesFeedPreviewItemViewHolder.HolderSchema) h.itemView.getTag();
            return s.itemsList.get(0).isUploaded ? true : null;
        });

        // The prompt row opens the create screen, and its intent data path names the user, the
        // owner type and the school.
        Screens.row(list, "Click to update ongoing school activities.").performClick();
        Activity create = AppHost.follow(school);
        assertTrue(create instanceof FeedsCreateActivity);
        // substring(1) drops the leading slash of the path.
        assertEquals("create/user/" + w.adminId + "/school/" + w.schoolId + "/feed",
                create.getIntent().getData().getPath().substring(1));
    }

    @Test
    public void createFeedWithCroppedPictureRefusesShortTextAndStoresPendingFeed() throws Exception {
        FeedScreens w = FeedScreens.seed();
        FeedScreens.devicePicture("lake.jpg", 80, 60);
        Activity dashboard = w.signInAdmin();
        Activity school = w.schoolFeeds(dashboard);
        Screens.row(FeedScreens.feedList(school), "Click to update ongoing school activities.").performClick();
        Activity create = AppHost.follow(school);
        View form = create.findViewById(R.id.edit_list);
        Screens.row(form, "Recipients");
        EditText body = FeedScreens.find(form, EditText.class,
                e -> String.valueOf(e.getHint()).startsWith("What is going on in the school"));

        // Two characters are too short, so create is refused with a toast and no feed is stored.
        body.setText("Hi");
        FeedScreens.tapToolbarItem(create, R.id.create_menu);
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());

        // Granted before tapping addImage because the picker lists the device's pictures; lake.jpg
        // is the only one, so the first cell is lake.jpg.
        shadowOf(create.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        create.findViewById(R.id.addImage).performClick();
        Activity picker = AppHost.follow(create);
        FeedScreens.find(picker.getWindow().getDecorView(), RecyclerView.class, l -> l.getChildCount() > 0)
                .getChildAt(0).performClick();
        FeedScreens.tapToolbarItem(picker, R.id.done_menu_button);
        FeedScreens.returnResult(create, picker);

        // The edit button of the attached picture opens the crop screen, and the Crop result
        // replaces the picture.
        FeedScreens.find(form, View.class, v -> v.getId() == R.id.edit_image_button).performClick();
        Activity crop = AppHost.follow(create);
        FeedScreens.find(crop.getWindow().getDecorView(), Button.class, b -> "Crop".contentEquals(b.getText()))
                .performClick();
        FeedScreens.returnResult(create, crop);

        body.setText("Picnic at the lake today");
        // Drains the services started so far, so the next one read after create is the one the
        // create screen started.
        while (shadowOf(create.getApplication()).getNextStartedService() != null) {
            // the dashboard started the upload service before
        }
        FeedScreens.tapToolbarItem(create, R.id.create_menu);
        AppHost.waitFor(() -> create.isFinishing() ? true : null);
        assertEquals("Created successfully", ShadowToast.getTextOfLatestToast());
        JSONObject feed = ServerFixture.rest("GET", "classes/Feed?where=" + URLEncoder.encode(new JSONObject()
                .put("message", "Picnic at the lake today").toString(), "UTF-8"), null).getJSONArray("results")
                .getJSONObject(0);
        // The feed stays pending until the upload service replaces its items with uploaded files.
        assertEquals("pending", feed.getString("state"));
        assertEquals("images", feed.getString("feedType"));
        // the device that posted it, which uploads its items
        assertEquals("robolectric-device", ServerFixture.rest("GET", "installations?where=" + URLEncoder.encode(
                new JSONObject().put("installationId", feed.getString("installationId")).toString(), "UTF-8"), null)
                .getJSONArray("results").getJSONObject(0).getString("deviceId"));
        assertEquals("school", feed.getString("ownerType"));
        JSONObject item = feed.getJSONArray("itemsList").getJSONObject(0);
        assertEquals("pending", item.getString("state"));
        // A pending item points at a local file rather than at the picture's content URI.
        assertTrue(item.getString("itemUri").startsWith("file:"));
        // The 80 by 60 picture is stored as 64 by 48 after the crop.
        assertEquals(64, item.getInt("w"));
        assertEquals(48, item.getInt("h"));
        // Because of the drain above, the first service started since is the upload service for
        // the new feed.
        assertEquals(FeedImageSyncAdapter.class.getName(),
                shadowOf(create.getApplication()).getNextStartedService().getComponent().getClassName());
        // the school's first feed is listed in its feed tab
        Screens.row(FeedScreens.feedList(w.schoolFeeds(dashboard)), "Picnic at the lake today");
    }

    /**
     * Runs the upload service that the feed tab started (among the app's other services) as the system runs it,
     * its work on the service's own thread, until it stops itself.
     */
    private static void runUploadService(Activity school) throws Exception {
        // The dashboard starts other services too, so the loop skips intents that have no
        // component or that name another class.
        Intent start = shadowOf(school.getApplication()).getNextStartedService();
        while (start.getComponent() == null
                || !FeedImageSyncAdapter.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(school.getApplication()).getNextStartedService();
        }
        // The service is built with the same intent the app sent, and onStartCommand is called
        // directly with start id 1, so its work runs on the service's worker thread as it would on
        // a device.
        IntentServiceController<FeedImageSyncAdapter> service = Robolectric.buildIntentService(FeedImageSyncAdapter.class,
                start).create();
        service.get().onStartCommand(start, 0, 1);
        // Each waitFor may time out with an AssertionError, which is caught, so the service gets
        // up to four waiting periods; the loop ends early once the service has stopped itself.
        for (int i = 0; i < 4 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            try {
                AppHost.waitFor(() -> shadowOf(service.get()).isStoppedBySelf() ? true : null);
            } catch (AssertionError stillUploading) {
                // the uploads go on
            }
        }
        // Fails if four waiting periods were not enough for the uploads.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // the 3 s after which the app lets the next PDF or video upload start
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }

    @Test
    public void backgroundUploadStoresPendingPicturesAsParseFilesWithThumbnailsThenStops() throws Exception {
        FeedScreens w = FeedScreens.seed();
        Uri swing = FeedScreens.devicePicture("swing.jpg", 80, 60);
        Uri slide = FeedScreens.devicePicture("slide.jpg", 2400, 1800);

        Activity school = w.schoolFeeds(w.signInAdmin());
        // The feed is stored with one item first; the PUT below replaces its itemsList with both
        // pictures, each with its own width and height.
        String images = w.pendingFeed("Swings", "images", FeedScreens.item(swing.toString(), "pending")
                .put("w", 80).put("h", 60), FeedScreens.deviceInstallation());
        ServerFixture.rest("PUT", "classes/Feed/" + images, new JSONObject().put("itemsList", new JSONArray()
                .put(FeedScreens.item(swing.toString(), "pending").put("w", 80).put("h", 60))
                .put(FeedScreens.item(slide.toString(), "pending").put("w", 2400).put("h", 1800))));

        // The upload service picks up the pending feeds of this device's installation.
        runUploadService(school);

        JSONObject feed = ServerFixture.get("Feed", images);
        assertEquals("final", feed.getString("state"));
        JSONObject small = feed.getJSONArray("itemsList").getJSONObject(0);
        assertEquals("final", small.getString("state"));
        // Uploaded pictures become Parse files under ServerFixture.URL + "files/", named after the
        // feed id.
        assertTrue(small.getString("itemUri").startsWith(ServerFixture.URL + "files/"));
        assertTrue(small.getString("itemUri").endsWith("_feed_" + images + "_entityimage.jpg"));
        assertEquals(80, FeedScreens.imageSize(small.getString("itemUri")).x);
        assertTrue(small.getString("thumbnailUri").endsWith("_feed_" + images + "_thumbnail.jpg"));
        // The thumbnail is a quarter of the width: 80 / 4 = 20.
        assertEquals(20, FeedScreens.imageSize(small.getString("thumbnailUri")).x);
        // a big picture is brought down to 1920 on its long side, its thumbnail to a quarter of that
        JSONObject big = feed.getJSONArray("itemsList").getJSONObject(1);
        // 2400 by 1800 is scaled by 1920 / 2400 = 0.8 to 1920 by 1440, and the item's stored w and
        // h follow the scaled picture.
        assertEquals(1920, big.getInt("w"));
        assertEquals(1440, big.getInt("h"));
        assertEquals(1920, FeedScreens.imageSize(big.getString("itemUri")).x);
        // The thumbnail is again a quarter: 1920 / 4 = 480.
        assertEquals(480, FeedScreens.imageSize(big.getString("thumbnailUri")).x);
    }

    @Test
    public void backgroundUploadSendsPendingPdfToS3WithItsPageThumbnailThenStops() throws Exception {
        JSONObject item = uploadedDeviceFile(MediaStore.Files.getContentUri("external"), "term.pdf", "application/pdf",
                FeedScreens.pdf(120, 160), "pdf");
        // The S3 key is the last path segment of the stored address, which sits under the
        // kidsconnect folder.
        String key = item.getString("itemUri").substring(item.getString("itemUri").lastIndexOf('/') + 1);
        assertTrue(item.getString("itemUri").endsWith("/kidsconnect/" + key));
        assertTrue(key.endsWith("_entityimage.pdf"));
        // the first page's thumbnail, at the page's size
        assertEquals(120, FeedScreens.imageSize(item.getString("thumbnailUri")).x);
    }

    @Test
    public void backgroundUploadSendsPendingVideoToS3WithItsFrameAsThumbnailThenStops() throws Exception {
        // 48 KiB of random bytes from a fixed seed, the same on every run, so the download can be
        // compared byte for byte.
        byte[] bytes = new byte[48 * 1024];
        new java.util.Random(7).nextBytes(bytes);
        JSONObject item = uploadedDeviceFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "sports.mp4", "video/mp4",
                bytes, "video");
        assertTrue(item.getString("itemUri").endsWith("_entityimage.mp4"));
        // the thumbnail is the video's frame
        assertEquals(320, FeedScreens.imageSize(item.getString("thumbnailUri")).x);
    }

    /**
     * A school feed of one device file, pending on this device, after the upload service ran: its item, final, whose
     * stored address gives the file's bytes back and whose thumbnail is a Parse file.
     */
    private static JSONObject uploadedDeviceFile(Uri table, String name, String mimeType, byte[] bytes, String feedType)
            throws Exception {
        FeedScreens w = FeedScreens.seed();
        // Installed before the file is inserted, so an inserted video is handed to the media
        // decoder, which supplies the frame for the thumbnail.
        DeviceMediaStore.install();
        Uri file = FeedScreens.deviceFile(table, name, mimeType, bytes);
        Activity school = w.schoolFeeds(w.signInAdmin());
        // The item's itemUri is the content URI of the file just inserted.
        String feed = w.pendingFeed(name, feedType, FeedScreens.item(file.toString(), "pending"),
                FeedScreens.deviceInstallation());

        runUploadService(school);

        JSONObject item = ServerFixture.get("Feed", feed).getJSONArray("itemsList").getJSONObject(0);
        assertEquals("final", item.getString("state"));
        // The uploaded file downloads back as exactly the bytes that were written.
        assertTrue(java.util.Arrays.equals(bytes, ServerFixture.download(item.getString("itemUri"))));
        // Unlike the file itself, the thumbnail is stored as a Parse file.
        assertTrue(item.getString("thumbnailUri").startsWith(ServerFixture.URL + "files/"));
        return item;
    }

    @Test
    public void adminMenuSendsFeedAsSmsToGuardiansAndRemovesFeed() throws Exception {
        FeedScreens w = FeedScreens.seed();
        String holiday = w.schoolFeed("Holiday on Monday", "text", new JSONArray());
        w.schoolFeed("Bring raincoats tomorrow", "text", new JSONArray());
        Activity school = w.schoolFeeds(w.signInAdmin());
        View list = FeedScreens.feedList(school);

        // popupMenu taps the row's menu button and hands the entry straight to the row's holder.
        FeedScreens.popupMenu(Screens.row(list, "Bring raincoats tomorrow"), "Send as SMS");
        // Waits for the confirm dialog, types YES into its code field, then taps verify.
        Dialog confirm = AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmAndExecuteDialog
                ? ShadowDialog.getLatestDialog() : null);
        ((EditText) confirm.findViewById(R.id.code)).setText("YES");
        confirm.findViewById(R.id.verify_button).performClick();
        AppHost.waitFor(() -> "SMS sent successfully".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        // ServerFixture records each SMS; this polls until one to the guardian's phone appears,
        // Asha's guardian being the only guardian seeded.
        JSONObject sms = AppHost.waitFor(() -> {
            for (JSONObject s : ServerFixture.recorded("sms")) {
                if (w.guardianPhone.equals(s.optString("to"))) {
                    return s;
                }
            }
            return null;
        });
        // The SMS text is the school name, a colon and the message.
        assertEquals("Green Field: Bring raincoats tomorrow", sms.getString("text"));

        FeedScreens.popupMenu(Screens.row(list, "Holiday on Monday"), "Remove");
        // Remove asks for confirmation in an AlertDialog, and its positive button deletes the
        // feed.
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> "Feed removed successfully!".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        // The feed is gone from the server: a query by its objectId returns no results.
        assertEquals(0, ServerFixture.rest("GET", "classes/Feed?where=" + URLEncoder.encode(
                new JSONObject().put("objectId", holiday).toString(), "UTF-8"), null).getJSONArray("results").length());
        // Polls until the list no longer shows the removed feed; the other feed stays listed.
        AppHost.waitFor(() -> Screens.texts(list).contains("Holiday on Monday") ? null : true);
        Screens.row(list, "Bring raincoats tomorrow");
    }

    @Test
    public void feedViewShowsHeaderRecipientsAndItemsAndMissingFeedIsNotAvailable() throws Exception {
        FeedScreens w = FeedScreens.seed();
        w.kidFeed("Sports corner", new JSONArray().put(FeedScreens.item("http://127.0.0.1:9/f/slide.jpg", "final")
                .put("caption", "Slide")).put(FeedScreens.item("http://127.0.0.1:9/f/sand.jpg", "final")
                .put("caption", "Sand pit")));
        Activity school = w.schoolFeeds(w.signInAdmin());

        Activity view = openFeed(school, "Sports corner");
        View list = view.findViewById(R.id.feed_view_frag);
        Screens.row(list, "Sand pit");
        View header = Screens.row(list, "Sports corner");
        assertTrue(Screens.texts(header).contains("Green Field"));
        // kidFeed shares the feed with Asha only, so the header names her as the recipient.
        assertTrue(Screens.texts(header).contains("Meera Admin shared a post with Asha."));
        // An item without likedBy shows 0 likes.
        assertTrue(Screens.texts(Screens.row(list, "Slide")).contains("0 Likes"));

        // Opens the feed view URI for an id that no feed has, so the view shows its not-available
        // row.
        NavigationHelper.navigateToUri(view, NavigationHelper.getFeedViewUri("user", w.adminId, "school", w.schoolId,
                "nosuchfeed"));
        Activity missing = AppHost.follow(view);
        Screens.row(missing.findViewById(R.id.feed_view_frag), "Feed not available");
    }

    @Test
    public void likeCountsOncePerUser() throws Exception {
        FeedScreens w = FeedScreens.seed();
        // One earlier like from another user, shown as 1 Likes.
        String feedId = w.kidFeed("Sports corner", new JSONArray().put(FeedScreens.item("http://127.0.0.1:9/f/slide.jpg",
                "final").put("caption", "Slide").put("likedBy", new JSONArray().put("someGuardian"))));
        Activity view = openFeed(w.schoolFeeds(w.signInAdmin()), "Sports corner");
        View slide = Screens.row(view.findViewById(R.id.feed_view_frag), "Slide");
        assertTrue(Screens.texts(slide).contains("1 Likes"));

        slide.findViewById(R.id.like_button).performClick();
        // The count on the row changes at once, before the stored feed is checked.
        assertTrue(Screens.texts(slide).contains("2 Likes"));
        // Polls the stored feed until likedBy has two entries; the admin's id is added after the
        // existing one.
        JSONArray likedBy = AppHost.waitFor(() -> {
            JSONArray l = ServerFixture.get("Feed", feedId).getJSONArray("itemsList").getJSONObject(0).getJSONArray("likedBy");
            return l.length() == 2 ? l : null;
        });
        assertEquals(w.adminId, likedBy.getString(1));
    }

    @Test
    public void downloadSavesPictureAndHandsDocumentToDownloadManager() throws Exception {
        FeedScreens w = FeedScreens.seed();
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.RGB_565)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        // A 64 by 48 JPEG uploaded to ServerFixture, so the picture's download returns real image
        // bytes.
        String picture = ServerFixture.uploadFile("slide.jpg", jpeg.toByteArray(), "image/jpeg");
        w.kidFeed("Sports corner", new JSONArray().put(FeedScreens.item(picture, "final").put("caption", "Slide"))
                .put(FeedScreens.item("http://127.0.0.1:9/d/rules.pdf", "final").put("caption", "Rules")));
        Activity view = openFeed(w.schoolFeeds(w.signInAdmin()), "Sports corner");
        // Granted before either download, since the picture is written to public storage.
        shadowOf(view.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View list = view.findViewById(R.id.feed_view_frag);

        Screens.row(list, "Slide").findViewById(R.id.download_button).performClick();
        // Polls until the DCIM/KidsConnect folder holds exactly one non-empty file.
        File saved = AppHost.waitFor(() -> {
            File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    "KidsConnect").listFiles();
            return files != null && files.length == 1 && files[0].length() > 0 ? files[0] : null;
        });
        // The saved name is KidsConnect_, eight digits, an underscore, six digits, then .jpg.
        assertTrue(saved.getName().matches("KidsConnect_\\d{8}_\\d{6}\\.jpg"));
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(saved.getPath(), size);
        // Only the bounds are decoded, which is enough to confirm that the saved file is the
        // 64-pixel-wide picture.
        assertEquals(64, size.outWidth);

        // A document is not saved by the app itself; it goes to DownloadManager as one request
        // carrying the item's URL.
        Screens.row(list, "Rules").findViewById(R.id.download_button).performClick();
        DownloadManager downloads = (DownloadManager) view.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("http://127.0.0.1:9/d/rules.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    /** Opens the feed view from the list row that shows {@code message}, as a tap does. */
    private static Activity openFeed(Activity dashboard, String message) throws Exception {
        // Tapping the row starts the feed view, and AppHost.follow returns the activity started
        // from the dashboard.
        Screens.row(FeedScreens.feedList(dashboard), message).performClick();
        Activity view = AppHost.follow(dashboard);
        assertTrue(view instanceof FeedViewActivity);
        return view;
    }

    /** Hands the push the stand-in recorded for {@code feedId} to the app's push receiver, as Parse's would. */
    static void deliverLastPush(Activity activity, String feedId) throws Exception {
        // Scans the recorded pushes from newest to oldest and takes the data of the first one
        // whose feedId matches, so the latest push for the feed wins.
        JSONObject data = AppHost.waitFor(() -> {
            List<JSONObject> pushes = ServerFixture.recorded("push");
            for (int i = pushes.size() - 1; i >= 0; i--) {
                JSONObject d = pushes.get(i).getJSONObject("data");
                if (feedId.equals(d.optString("feedId"))) {
                    return d;
                }
            }
            return null;
        });
        // The intent carries Parse's receive action with the data under com.parse.Data, and
        // setPackage keeps the broadcast to the app's own receivers.
        Intent push = new Intent("com.parse.push.intent.RECEIVE").setPackage(activity.getPackageName())
                .putExtra("com.parse.Data", data.toString());
        activity.sendBroadcast(push);
    }
}
