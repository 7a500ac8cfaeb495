/*
 * Drives the feed create screen's video and PDF pickers against a device MediaStore that
 * DeviceMediaStore replaces and fills with two videos, one of them with a scanner thumbnail, and
 * two generated PDFs. The single test first turns on video and document posting for the admin
 * through the server config. It picks one video with a tap and reads the picker's JSON result,
 * then opens the PDF picker for multi selection, checks the size and colours of the rendered page
 * thumbnail and confirms that the result lists the files in tap order. rowFor finds a grid cell by
 * the file URI its tag holds, and packet waits for a picker to finish and unpacks its result.
 */
package com.ixrevik.konnect.c1.activities.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.pdf_picker.PDFPickerActivity;
import com.ixrevik.konnect.c1.activities.video_picker.VideoPickerActivity;
import com.ixrevik.konnect.c1.viewholders.PDFThumbnailViewHolder;
import com.ixrevik.konnect.c1.viewholders.ThumbnailViewHolder;
import com.parse.ParseConfig;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The video and PDF pickers (activities/video_picker, activities/pdf_picker) of the feed create screen: the
 * device's videos and PDF files from its MediaStore, single and multi selection, the app's JSON packet back.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedPickersTest {

    @Test
    public void createScreenPicksOneVideoAndPdfPickerReturnsPdfsInPickOrderWithPageThumbnails() throws Exception {
        FeedScreens w = FeedScreens.seed();
        // the switch that lets this user post videos and documents
        ServerFixture.rest("PUT", "config", new JSONObject().put("params",
                new JSONObject().put("videoFeedUserIds", new JSONArray().put(w.adminId))));
        // Installed before any file is inserted, so every insert and file open below goes through
        // DeviceMediaStore, whose video table filters by MIME type and whose video inserts are
        // handed to the media decoder.
        DeviceMediaStore.install();
        Uri older = FeedScreens.deviceFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "sports.mp4", "video/mp4",
                new byte[] {1, 2, 3});
        Uri newer = FeedScreens.deviceFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "dance.mp4", "video/mp4",
                new byte[] {4, 5, 6});
        // Only the older video gets a scanner thumbnail; the 96 by 96 JPEG goes to the cache
        // directory so its path can later be compared with the cell's thumbUri.
        File thumbnail = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sports-thumb.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(thumbnail)) {
            android.graphics.Bitmap.createBitmap(96, 96, android.graphics.Bitmap.Config.RGB_565)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
        }
        DeviceMediaStore.videoThumbnail(older, thumbnail.getPath());
        Uri menu = FeedScreens.deviceFile(MediaStore.Files.getContentUri("external"), "menu.pdf", "application/pdf",
                FeedScreens.pdf(120, 160));
        Uri rules = FeedScreens.deviceFile(MediaStore.Files.getContentUri("external"), "rules.pdf", "application/pdf",
                FeedScreens.pdf(300, 200));

        Activity school = w.schoolFeeds(w.signInAdmin());
        // Fetches the server config just changed, so the create screen sees this admin in
        // videoFeedUserIds; the addDocument check below depends on it.
        ParseConfig.get();
        Screens.row(FeedScreens.feedList(school), "Click to update ongoing school activities.").performClick();
        Activity create = AppHost.follow(school);
        // Granted before any picker opens, since both pickers read the device's files.
        shadowOf(create.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(View.VISIBLE, create.findViewById(R.id.addDocument).getVisibility());

        // single selection: a tap returns at once
        create.findViewById(R.id.addVideo).performClick();
        Activity videos = AppHost.follow(create);
        assertTrue(videos instanceof VideoPickerActivity);
        // The grid lists 2 videos: the two PDFs sit in the files table, and the video table query
        // excludes them by MIME type.
        View sports = rowFor(videos, 2, older);
        // The cell's thumbUri is the path registered through videoThumbnail for this video's id.
        assertEquals(thumbnail.getPath(), ((ThumbnailViewHolder.HolderSchema) sports.getTag()).thumbUri);
        sports.performClick();
        FeedScreens.returnResult(create, videos);
        JSONObject video = packet(videos).getJSONObject(0);
        assertEquals(older.toString(), video.getString("imageUri"));
        // The local copy at absImageUri holds the 3 bytes written into sports.mp4.
        assertEquals(3, new File(video.getString("absImageUri")).length());
        // Once a video is attached, the create screen hides both the document button and the
        // picture button.
        assertEquals(View.INVISIBLE, create.findViewById(R.id.addDocument).getVisibility());
        assertEquals(View.INVISIBLE, create.findViewById(R.id.addImage).getVisibility());

        // multi selection, as a caller asks for it: page thumbnails, then the files in the order picked
        Activity pdfs = AppHost.start(new Intent(create, PDFPickerActivity.class).putExtra("imageSelectionType", 206));
        // The cell is kept so it can be tapped later, after the rules cell.
        View first = rowFor(pdfs, 2, menu);
        PDFThumbnailViewHolder.HolderSchema menuRow = (PDFThumbnailViewHolder.HolderSchema) first.getTag();
        // The page thumbnail is rendered in the background, so this polls until menuRow.thumbUri
        // is set.
        String thumb = AppHost.waitFor(() -> menuRow.thumbUri);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(thumb).getPath(), size);
        // A page of 120 by 160 points gives a thumbnail of 120 by 160 pixels.
        assertEquals(120, size.outWidth);
        assertEquals(160, size.outHeight);
        // the first page drawn: red above, green below
        android.graphics.Bitmap page = BitmapFactory.decodeFile(thumb);
        // OR-ing in 0xff000000 forces the alpha byte to opaque so only the colour channels are
        // compared; y 20 lies in the top half of the 160-pixel page and y 140 in the bottom half.
        assertEquals(android.graphics.Color.RED, page.getPixel(60, 20) | 0xff000000);
        assertEquals(android.graphics.Color.GREEN, page.getPixel(60, 140) | 0xff000000);
        // rules is tapped before menu, so the packet must list rules first even though the menu
        // cell was found first.
        rowFor(pdfs, 2, rules).performClick();
        first.performClick();
        FeedScreens.tapToolbarItem(pdfs, R.id.done_menu_button);
        JSONArray picked = packet(pdfs);
        assertEquals(rules.toString(), picked.getJSONObject(0).getString("imageUri"));
        assertEquals(menu.toString(), picked.getJSONObject(1).getString("imageUri"));
    }

    /** The row of the picker's grid that shows the file {@code uri}, once the grid shows {@code count} files. */
    private static View rowFor(Activity picker, int count, Uri uri) throws Exception {
        // Waits for a visible RecyclerView whose adapter already has items, which passes over
        // empty lists in the same window.
        RecyclerView grid = FeedScreens.find(picker.getWindow().getDecorView(), RecyclerView.class,
                l -> l.getAdapter() != null && l.getAdapter().getItemCount() > 0);
        assertEquals(count, grid.getAdapter().getItemCount());
        // Each attempt measures the grid and lays it out at a fixed 480 by 800 so it binds
        // holders; findViewHolderForAdapterPosition gives null for positions that are not laid
        // out.
        return AppHost.waitFor(() -> {
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 480, 800);
            for (int pos = 0; pos < count; pos++) {
                RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(pos);
                Object row = holder == null ? null : holder.itemView.getTag();
                // imageUri is read by reflection because the tag's class differs between the two
                // pickers (ThumbnailViewHolder.HolderSchema and
                // PDFThumbnailViewHolder.HolderSchema); getField finds only a public field and
                // throws otherwise.
                if (row != null && uri.toString().equals(row.getClass().getField("imageUri").get(row))) {
                    return holder.itemView;
                }
            }
            // Null makes waitFor try again, so a cell that is bound late is still found.
            return null;
        });
    }

    /** The picker's answer: RESULT_OK and the JSON packet {imageMetaList: [...]} in Intent.EXTRA_TEXT. */
    private static JSONArray packet(Activity picker) throws Exception {
        // A picker finishes by itself after a single tap or the done button, so this polls until
        // isFinishing before reading the result.
        AppHost.waitFor(() -> picker.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return new JSONObject(shadowOf(picker).getResultIntent().getStringExtra(Intent.EXTRA_TEXT))
                .getJSONArray("imageMetaList");
    }
}
