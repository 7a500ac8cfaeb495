/*
 * Tests the holidays screen from two sides. A kid's guardian opening it from the kid's options
 * sees an image already stored in S3 and gets no upload action. A school admin picks a gallery
 * photo, uploads it, and the test checks that the Holiday record, the stored bytes and the list
 * row all agree. A third test removes the admin's membership on the server before uploading and
 * expects an error toast, a closed progress dialog and no Holiday record. Both admin tests rely on
 * openHolidaysWithAPhoto to place a photo file behind a media provider and on uploadThePhoto to
 * answer the pick intent with a media URI.
 */
package com.ixrevik.konnect.c1.activities.holiday;

import static com.ixrevik.konnect.c1.Screens.menu;
import static com.ixrevik.konnect.c1.Screens.user;
import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.find;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static com.ixrevik.konnect.c1.activities.EntityScreens.showTab;
import static com.ixrevik.konnect.c1.activities.EntityScreens.signInToDashboard;
import static com.ixrevik.konnect.c1.activities.EntityScreens.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.EntityScreens;
import com.ixrevik.konnect.c1.activities.holiday.dashboard.HolidaysDashboardActivity;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.util.AWSUtils;
import com.ixrevik.konnect.c1.viewholders.HolidayItemViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixrevik.konnect.c1.DeviceMedia;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Holidays: the school's holiday image, seen by a kid's guardian from the kid's options, and uploaded by a
 * school's admin from the school's options.
 */
@RunWith(AppTestRunner.class)
public class HolidaysTest {

    @Test
    public void guardianSeesTheSchoolsHolidayImage() throws Exception {
        String me = user("Asha Rao");
        String sid = create("School", new JSONObject().put("entityName", "Lotus School").put("area", "Kothrud"));
        // the image an admin of the school uploaded, on the S3 stand-in
        String image = AWSUtils.S3_ENDPOINT + "/kidsconnect/" + sid + "_list_holidays.jpeg";
        HttpURLConnection put = (HttpURLConnection) new URL(image).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(Screens.jpeg(320, 200));
        }
        // A 200 response confirms the object is stored before any record refers to it.
        assertEquals(200, put.getResponseCode());
        create("Holiday", new JSONObject().put("schoolId", sid).put("imageUri", image));
        // The kid belongs to no classes; the holidays come from the school alone.
        String kid = create("Student", new JSONObject().put("entityName", "Mira Rao").put("schoolId", sid)
                .put("classIds", new JSONArray()));
        member(me, "student", kid, "guardian");

        Activity dashboard = signInToDashboard(me);
        tap(dashboard.findViewById(R.id.view_pager), "Mira Rao");
        Activity kidDashboard = AppHost.follow(dashboard);
        showTab(kidDashboard, 3);
        tap(kidDashboard.findViewById(R.id.view_pager), "Holidays");
        Activity holidays = AppHost.follow(kidDashboard);
        assertTrue(holidays instanceof HolidaysDashboardActivity);

        RecyclerView list = EntityScreens.list(holidays);
        // The list loads after the screen opens, so the first row is read only once one has been
        // laid out.
        AppHost.waitFor(() -> list.getChildCount() > 0 ? true : null);
        HolidayItemViewHolder.HolderSchema row =
                (HolidayItemViewHolder.HolderSchema) ((MixedListAdapter) list.getAdapter()).getItemDataAtPos(0);
        assertEquals(image, row.itemUri);
        ImageView shown = list.getChildAt(0).findViewById(R.id.image_view);
        // A non-null drawable shows the image was actually fetched and bound, not merely that its
        // URI is correct.
        AppHost.waitFor(() -> shown.getDrawable());
        // a kid's holidays are read-only: no upload
        Toolbar toolbar = holidays.findViewById(R.id.toolbar_actionbar);
        assertNull(toolbar.getMenu().findItem(R.id.upload_menu));
    }

    @Test
    public void schoolAdminUploadsAGalleryImageToS3AndTheScreenShowsIt() throws Exception {
        String me = user("Asha Admin");
        String sid = create("School", new JSONObject().put("entityName", "Lotus School").put("area", "Kothrud"));
        member(me, "school", sid, "admin");
        byte[] jpeg = Screens.jpeg(320, 200);
        Activity holidays = openHolidaysWithAPhoto(me, jpeg);
        uploadThePhoto(holidays);

        // The lambda gives null until a Holiday record exists for the school, and waitFor returns
        // the first record found.
        JSONObject stored = AppHost.waitFor(() -> {
            JSONArray found = find("Holiday", new JSONObject().put("schoolId", sid));
            return found.length() > 0 ? found.getJSONObject(0) : null;
        });
        // The key is the last path segment, so ".../kidsconnect/abc_9_holidays.jpeg" gives
        // "abc_9_holidays.jpeg". The checks that follow pin only its school prefix and suffix,
        // leaving the middle free to vary.
        String key = stored.getString("imageUri").substring(stored.getString("imageUri").lastIndexOf('/') + 1);
        assertTrue(stored.getString("imageUri").endsWith("/kidsconnect/" + key));
        assertTrue(key.startsWith(sid + "_") && key.endsWith("_holidays.jpeg"));
        // Byte-for-byte equality with the generated JPEG proves the upload sent the file
        // unchanged.
        assertArrayEquals(jpeg, ServerFixture.download(stored.getString("imageUri")));
        RecyclerView list = EntityScreens.list(holidays);
        HolidayItemViewHolder.HolderSchema row = AppHost.waitFor(() -> list.getChildCount() > 0
                ? (HolidayItemViewHolder.HolderSchema) ((MixedListAdapter) list.getAdapter()).getItemDataAtPos(0) : null);
        assertEquals(stored.getString("imageUri"), row.itemUri);
        AppHost.waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.image_view)).getDrawable());
    }

    @Test
    public void anUploadTheServerRefusesEndsItsProgressDialog() throws Exception {
        String me = user("Asha Admin");
        String sid = create("School", new JSONObject().put("entityName", "Lotus School").put("area", "Kothrud"));
        member(me, "school", sid, "admin");
        Activity holidays = openHolidaysWithAPhoto(me, Screens.jpeg(320, 200));
        // another admin takes her out of the school while the screen is open
        String membership = find("Membership", new JSONObject().put("userId", me)).getJSONObject(0).getString("objectId");
        ServerFixture.rest("DELETE", "classes/Membership/" + membership, null);

        uploadThePhoto(holidays);
        AppHost.waitFor(() -> "Upload error try later".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        // Pending work is let finish before the dialog is checked, so a dismiss that follows the
        // toast still counts.
        AppHost.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, find("Holiday", new JSONObject().put("schoolId", sid)).length());
    }

    /** Opens the school's holidays as its admin, the gallery holding a photo whose file the user lets the app read. */
    private static Activity openHolidaysWithAPhoto(String me, byte[] jpeg) throws Exception {
        // The photo is written to the app's external files directory, and the media query below
        // answers with its path.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "term.jpeg");
        Files.write(photo.toPath(), jpeg);
        // Every query to the media authority returns one row whose DATA column is the file's path,
        // whatever URI is asked for, so the picked content URI resolves to this file.
        DeviceMedia.install(MediaStore.AUTHORITY, "image/jpeg", (uri, projection, args) -> {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            c.addRow(new Object[] {photo.getPath()});
            return c;
        });
        // Read permission is granted ahead of time, so no permission prompt interrupts the pick
        // and upload.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity dashboard = signInToDashboard(me);
        tap(dashboard.findViewById(R.id.view_pager), "Lotus School");
        Activity school = AppHost.follow(dashboard);
        showTab(school, 3);
        tap(school.findViewById(R.id.view_pager), "Holidays");
        return AppHost.follow(school);
    }

    /**
     * Presses the upload action, checks that it starts an ACTION_PICK for a result, and returns a
     * media content URI as the picked image. The row id in that URI does not matter, because the
     * installed media handler ignores the URI.
     */
    private static void uploadThePhoto(Activity holidays) throws Exception {
        menu(holidays, R.id.upload_menu);
        ShadowActivity.IntentForResult pick = shadowOf(holidays).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(holidays).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/31")));
    }
}
