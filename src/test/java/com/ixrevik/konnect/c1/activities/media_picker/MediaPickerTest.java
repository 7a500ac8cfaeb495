/*
 * Runs the image picker over a MediaStore provider installed for the test and checks the JSON list
 * the picker returns as its result. picker signs a user in and installs a provider that answers
 * the images query with two rows, ids 12 then 11. It starts the activity with the given selection
 * type and waits until the grid shows both cells. The tests tap cells directly, and picked checks
 * RESULT_OK and reads imageMetaList from the JSON text in the result's EXTRA_TEXT.
 */
package com.ixrevik.konnect.c1.activities.media_picker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;

import com.ixrevik.konnect.c1.DeviceMedia;
import com.ixrevik.konnect.c1.Screens;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The image picker, started as the edit screen and the chat start it (single 201, multi 202), over the
 * device's images.
 */
@RunWith(AppTestRunner.class)
public class MediaPickerTest {

    private static MediaPickerActivity picker(int selectionType) throws Exception {
        Screens.signIn("Asha Rao");
        // the device's MediaStore: two images, newest first, and no thumbnails
        DeviceMedia.install(MediaStore.AUTHORITY, null, (uri, projection, args) -> {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the images table gets rows; any other URI, such as a thumbnails query, gets an
            // empty cursor with the requested columns, so the grid has no thumbnails.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                // Values follow the projection's column order; id 12 comes first, so it becomes
                // grid cell 0 and id 11 becomes cell 1.
                cursor.addRow(new Object[] {12, "/sdcard/DCIM/beach.jpg", 600, 800, 0, 0});
                cursor.addRow(new Object[] {11, "/sdcard/DCIM/school-day.jpg", 480, 640, 90, 0});
            }
            return cursor;
        });
        MediaPickerActivity picker = (MediaPickerActivity) AppHost.start(
                new Intent(RuntimeEnvironment.getApplication(), MediaPickerActivity.class)
                        .putExtra("imageSelectionType", selectionType));
        RecyclerView grid = picker.findViewById(R.id.main_frag);
        // The lambda yields null until both cells are laid out, which keeps waitFor waiting; after
        // this, tests can tap child 0 or 1 directly.
        AppHost.waitFor(() -> grid.getChildCount() == 2 ? true : null);
        return picker;
    }

    private static JSONArray picked(Activity picker) throws Exception {
        // RESULT_OK is checked first, so a picker that finishes without a selection fails here
        // rather than on a missing extra.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return new JSONObject(shadowOf(picker).getResultIntent().getStringExtra(Intent.EXTRA_TEXT))
                .getJSONArray("imageMetaList");
    }

    @Test
    public void singleSelectionReturnsTheTappedImage() throws Exception {
        MediaPickerActivity picker = picker(201);
        RecyclerView grid = picker.findViewById(R.id.main_frag);
        // Cell 1 is the row with id 11, so the returned imageUri is the images content URI with 11
        // appended; in single mode the tap alone returns the image and finishes the picker.
        Screens.tap(grid.getChildAt(1));
        JSONArray images = picked(picker);
        assertEquals(1, images.length());
        assertEquals("content://media/external/images/media/11", images.getJSONObject(0).getString("imageUri"));
        assertEquals(picker.isFinishing(), true);
    }

    @Test
    public void multiSelectionReturnsThePickedImagesOnDone() throws Exception {
        MediaPickerActivity picker = picker(202);
        RecyclerView grid = picker.findViewById(R.id.main_frag);
        Screens.tap(grid.getChildAt(1));
        // Cells are tapped as 11 then 12, and the result lists them in that tap order, not in grid
        // order.
        Screens.tap(grid.getChildAt(0));
        ((Toolbar) picker.findViewById(R.id.toolbar_actionbar)).getMenu()
                .performIdentifierAction(R.id.done_menu_button, 0);
        JSONArray images = picked(picker);
        assertEquals(2, images.length());
        assertEquals("content://media/external/images/media/11", images.getJSONObject(0).getString("imageUri"));
        assertEquals("content://media/external/images/media/12", images.getJSONObject(1).getString("imageUri"));
    }
}
