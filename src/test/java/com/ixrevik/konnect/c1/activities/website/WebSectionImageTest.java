/*
 * Tests editing the gallery section's two image properties, a single cover image and an image
 * group, by using Robolectric shadows in place of the device gallery and the media picker. The
 * first test feeds picker metadata back as an activity result, saves, and checks that the cover
 * was uploaded with its size. The second adds two images, crops one and removes the other, saves,
 * and checks that a pending Feed was stored and a FeedImageSyncAdapter service was started.
 * Private helpers search view trees depth-first for the first RecyclerView or ListView and tap
 * popup menu items by title.
 */
package com.ixrevik.konnect.c1.activities.website;

import static com.ixrevik.konnect.c1.Screens.answer;
import static com.ixrevik.konnect.c1.Screens.idle;
import static com.ixrevik.konnect.c1.Screens.menu;
import static com.ixrevik.konnect.c1.Screens.rowOf;
import static com.ixrevik.konnect.c1.Screens.tapRow;
import static com.ixrevik.konnect.c1.Screens.waitForFinish;
import static com.ixrevik.konnect.c1.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.media_picker.MediaPickerActivity;
import com.ixrevik.konnect.c1.framework.FeedImageSyncAdapter;
import com.ixrevik.konnect.c1.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import com.ixrevik.konnect.c1.DeviceMedia;
import com.ixrevik.konnect.c1.Screens;
import java.io.ByteArrayInputStream;

/** A web section's image picked in the media picker, uploaded as a Parse file and stored. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class WebSectionImageTest {
    private WebsiteWorld world;

    @Before
    public void setUp() throws Exception {
        // A new WebsiteWorld per test creates fresh server records, so saves in one test do not
        // change another test's sections.
        world = new WebsiteWorld();
    }

    @Test
    public void pickedImageIsUploadedAndStoredAndTheSectionShowsIt() throws Exception {
        Activity dashboard = world.websiteDashboard();
        tapRow(dashboard, "Gallery");
        Activity section = AppHost.follow(dashboard);
        Activity edit = WebsiteWorld.edit(section, "COVER PHOTO");
        waitForText(edit, "Cover photo");

        // the device's gallery holds a photo, and the user lets the app read it
        Application app = RuntimeEnvironment.getApplication();
        // The read permission is granted before the image row is tapped, so picking from the
        // gallery is not blocked.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String photo = "content://media/external/images/media/52";
        byte[] jpeg = Screens.jpeg(640, 320);
        // The supplier builds a new stream on every open, so the same generated 640×320 JPEG can
        // be read any number of times.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse(photo),
                () -> new ByteArrayInputStream(jpeg));

        View imageRow = rowOf(AppHost.waitFor(() -> edit.findViewById(R.id.image_view)));
        imageRow.performClick();
        choose("Pick from Gallery");
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Mimics the picker's result: EXTRA_TEXT holds a JSON object whose imageMetaList array
        // carries one entry with id, URI, size and orientation.
        JSONObject meta = new JSONObject().put("imageId", 52).put("imageUri", photo).put("width", 640)
                .put("height", 320).put("orientation", 0);
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_TEXT,
                new JSONObject().put("imageMetaList", new JSONArray().put(meta)).toString()));

        // Saving takes the create menu item followed by a YES confirmation, and waitForFinish
        // blocks until the editor closes.
        menu(edit, R.id.create_menu);
        answer("YES");
        waitForFinish(edit);
        JSONObject cover = ServerFixture.get("WebSection", world.galleryId).getJSONObject("sectionObject")
                .getJSONObject("cover");
        assertTrue(cover.toString(), cover.getString("imageUri").startsWith(ServerFixture.URL + "files/"));
        // The stored file name ends with the section id in lower case, e.g. an id "AbC" gives
        // "_websection_abc_cover.jpg".
        assertTrue(cover.getString("imageUri").endsWith("_websection_" + world.galleryId.toLowerCase() + "_cover.jpg"));
        // The stored size is the picked image's 640×320, not the 1200×600 declared in the
        // property's metadata.
        assertEquals(640, cover.getInt("w"));
        assertEquals(320, cover.getInt("h"));
        assertTrue(cover.getString("thumbnailUri").startsWith(ServerFixture.URL + "files/"));

        // The section is reopened from the dashboard, so the row is rebuilt from the saved record.
        tapRow(dashboard, "Gallery");
        Activity again = AppHost.follow(dashboard);
        View row = rowOf(waitForText(again, "COVER PHOTO"));
        assertTrue(AppHost.<View>waitFor(() -> row.findViewById(R.id.image_view)).isShown());
    }

    @Test
    public void imageGroupAddsCropsAndRemovesImagesKeptAsPendingFeedItemsHandedToTheBackgroundUpload()
            throws Exception {
        Activity dashboard = world.websiteDashboard();
        tapRow(dashboard, "Gallery");
        Activity section = AppHost.follow(dashboard);
        Activity edit = WebsiteWorld.edit(section, "PHOTOS");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // the gallery's photos are JPEGs (the MediaStore knows no more of them)
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        // Any MediaStore query returns an empty cursor that has only the _ID column.
        DeviceMedia.install(MediaStore.AUTHORITY, "image/jpeg",
                (uri, projection, args) -> new MatrixCursor(new String[] {MediaStore.Images.Media._ID}));
        byte[] jpeg = Screens.jpeg(800, 600);
        JSONArray picked = new JSONArray();
        // Two photo URIs, ids 61 and 62, both serve the same 800×600 JPEG and both go into the
        // picker result.
        for (int id : new int[] {61, 62}) {
            String photo = "content://media/external/images/media/" + id;
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse(photo),
                    () -> new ByteArrayInputStream(jpeg));
            picked.put(new JSONObject().put("imageId", id).put("imageUri", photo).put("width", 800)
                    .put("height", 600).put("orientation", 0));
        }

        tapRow(edit, "Click to add images");
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_TEXT,
                new JSONObject().put("imageMetaList", picked).toString()));
        // idle runs the queued main-thread work that delivering the result started.
        idle();
        RecyclerView list = AppHost.waitFor(() -> firstList(edit.getWindow().getDecorView()));
        // The lambda returns null until exactly two image rows are attached, so waitFor polls
        // until both picked images are shown.
        AppHost.waitFor(() -> imageRows(list).size() == 2 ? true : null);

        // the first image is cropped, the second removed
        imageRows(list).get(0).findViewById(R.id.edit_image_button).performClick();
        idle();
        // peek leaves the intent queued so that follow can still start the cropper, while the kept
        // intent is later used to route the cropper's result back.
        ShadowActivity.IntentForResult crop = shadowOf(edit).peekNextStartedActivityForResult();
        Activity cropper = AppHost.follow(edit);
        ((View) waitForText(cropper, "Crop")).performClick();
        waitForFinish(cropper);
        // Hands the cropper's result code and intent back to the editor as the answer to the crop
        // request.
        shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        imageRows(list).get(1).findViewById(R.id.button_cross).performClick();
        idle();

        // getNextStartedService removes each queued intent, so this empty loop drains them and the
        // next one read is the service started by the save.
        while (shadowOf(app).getNextStartedService() != null) {
            // services started before the save are not this job's
        }
        menu(edit, R.id.create_menu);
        answer("YES");
        waitForFinish(edit);
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(FeedImageSyncAdapter.class.getName(), upload.getComponent().getClassName());

        JSONObject group = ServerFixture.get("WebSection", world.galleryId).getJSONObject("sectionObject")
                .getJSONObject("photos");
        assertEquals("ImageGroup", group.getString("type"));
        JSONObject feed = ServerFixture.get("Feed", group.getString("feedId"));
        assertEquals("pending", feed.getString("state"));
        assertEquals(Utils.getInstallationId(), feed.getString("installationId"));
        // Only one item remains because the second image was removed before saving.
        assertEquals(1, feed.getJSONArray("itemsList").length());
        JSONObject item = feed.getJSONArray("itemsList").getJSONObject(0);
        // The item still points to a local file, since uploading is left to the background
        // service.
        assertTrue(item.getString("itemUri"), item.getString("itemUri").startsWith("file:"));
        // The stored size is the cropped image's 640×480, not the picked 800×600.
        assertEquals(640, item.getInt("w"));
        assertEquals(480, item.getInt("h"));
        assertEquals("pending", item.getString("state"));
    }

    /**
     * Searches depth-first, children in order, and returns null when there is no RecyclerView so
     * that waitFor keeps polling.
     */
    private static RecyclerView firstList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows of the form that show an image of the group. */
    private static java.util.List<View> imageRows(RecyclerView list) {
        java.util.List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.edit_image_button) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** Taps the item with this title of the popup menu on screen. */
    private static void choose(String title) throws Exception {
        // Waits for the most recent popup, then for a ListView inside its content view, because
        // both appear after the tap.
        PopupWindow popup = AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        ListView list = AppHost.waitFor(() -> find(popup.getContentView()));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getTitle returns a CharSequence, so String.valueOf turns it into a String before
            // comparing.
            if (title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                // Clicks the item by position with no view and id 0, then idles so the click's
                // effects run before returning.
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        // Failing here with the missing title makes a renamed or absent item clear in the test
        // output.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Same depth-first search as firstList, but for the first ListView, returning null when there
     * is none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
