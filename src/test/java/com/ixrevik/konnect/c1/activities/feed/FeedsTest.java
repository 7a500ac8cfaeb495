package com.ixrevik.konnect.c1.activities.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.feed.create.FeedsCreateActivity;
import com.ixrevik.konnect.c1.viewholders.ImagesFeedPreviewItemViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Feeds (activities/feed): the feed tab of the dashboards, removing a feed and sending it as SMS, creating one
 * with pictures, videos and documents, the background upload, one feed's view, likes and downloads, each from
 * the app's start against the server stand-in.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedsTest {

    @Test
    public void schoolFeedTabListsFeedsByTypeOpensCreateAndMarksPushedItemsUploaded() throws Exception {
        FeedScreens w = FeedScreens.seed();
        w.schoolFeed("Sports day on Friday", "text", new JSONArray());
        w.schoolFeed("Annual day video", "video", new JSONArray().put(FeedScreens.item("http://127.0.0.1/v/day.mp4", "final")));
        w.schoolFeed("Term calendar", "pdf", new JSONArray().put(FeedScreens.item("http://127.0.0.1/d/term.pdf", "final")));
        String picture = FeedScreens.devicePicture("picnic.jpg", 40, 30).toString();
        String pending = w.schoolFeed("Picnic photos", "images", new JSONArray().put(FeedScreens.item(picture, "pending")));

        Activity school = w.schoolFeeds(w.signInAdmin());
        ServerFixture.rest("PUT", "classes/Feed/" + pending,
                new JSONObject().put("installationId", FeedScreens.deviceInstallation()));
        View list = FeedScreens.feedList(school);

        View photos = FeedScreens.row(list, "Picnic photos");
        assertTrue(FeedScreens.texts(photos).contains("Green Field"));
        FeedScreens.row(list, "Sports day on Friday");
        FeedScreens.row(list, "Annual day video");
        FeedScreens.row(list, "Term calendar");
        assertEquals(View.VISIBLE, photos.findViewById(R.id.progress).getVisibility());

        // the upload of the pending picture ends in a push to this device, which marks it uploaded in place
        ServerFixture.rest("POST", "functions/postResponse", new JSONObject()
                .put("url", "app://com.ixrevik.konnect.c1/feedItem/" + pending + "/update")
                .put("itemUri", picture)
                .put("updatedItemUri", "http://127.0.0.1/f/picnic.jpg").put("thumbnailUri", "http://127.0.0.1/f/t.jpg")
                .put("updatedHeight", "30").put("updatedWidth", "40").put("updatedOrientation", "0")
                .put("installationId", "elsewhere"));
        deliverLastPush(school, pending);
        AppHost.waitFor(() -> {
            RecyclerView.ViewHolder h = ((RecyclerView) list).findContainingViewHolder(FeedScreens.row(list, "Picnic photos"));
            ImagesFeedPreviewItemViewHolder.HolderSchema s = (ImagesFeedPreviewItemViewHolder.HolderSchema) h.itemView.getTag();
            return s.itemsList.get(0).isUploaded ? true : null;
        });

        FeedScreens.row(list, "Click to update ongoing school activities.").performClick();
        Activity create = AppHost.follow(school);
        assertTrue(create instanceof FeedsCreateActivity);
        assertEquals("create/user/" + w.adminId + "/school/" + w.schoolId + "/feed",
                create.getIntent().getData().getPath().substring(1));
    }

    /** Hands the push the stand-in recorded for {@code feedId} to the app's push receiver, as Parse's would. */
    static void deliverLastPush(Activity activity, String feedId) throws Exception {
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
        Intent push = new Intent("com.parse.push.intent.RECEIVE").setPackage(activity.getPackageName())
                .putExtra("com.parse.Data", data.toString());
        activity.sendBroadcast(push);
    }
}
