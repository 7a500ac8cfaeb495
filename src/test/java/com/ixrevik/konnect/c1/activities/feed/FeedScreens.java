package com.ixrevik.konnect.c1.activities.feed;

import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.member;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared setup of the feed tests: a school with a class and two kids, its admin and a guardian stored on the
 * server stand-in (classes as in stubs/server/README.md), feeds stored as createCommunicationObject stores them,
 * the app started and the feed tab of a dashboard opened as the dashboards open it, and files on the device.
 */
final class FeedScreens {
    String adminId;
    String adminEmail;
    String guardianPhone;
    String schoolId;
    String classId;
    String kid1;
    String kid2;

    /** The school "Green Field" with class "Sunflower" and kids Asha (guardian with a phone) and Ravi. */
    static FeedScreens seed() throws Exception {
        FeedScreens w = new FeedScreens();
        w.adminEmail = ServerFixture.uniqueEmail("feedadmin");
        w.adminId = ServerFixture.createUser(w.adminEmail, ServerFixture.PASSWORD, true, "+919800000001", "Meera Admin");
        w.schoolId = create("School", new JSONObject().put("entityName", "Green Field").put("cityName", "Pune"));
        w.classId = create("Class", new JSONObject().put("entityName", "Sunflower").put("schoolId", w.schoolId));
        w.kid1 = create("Student", new JSONObject().put("entityName", "Asha").put("schoolId", w.schoolId)
                .put("classIds", new JSONArray().put(w.classId)));
        w.kid2 = create("Student", new JSONObject().put("entityName", "Ravi").put("schoolId", w.schoolId)
                .put("classIds", new JSONArray().put(w.classId)));
        member(w.adminId, "school", w.schoolId, "admin");
        w.guardianPhone = "+9198" + (10000000 + (int) (Math.random() * 89999999));
        String guardian = ServerFixture.createUser(ServerFixture.uniqueEmail("guardian"), ServerFixture.PASSWORD, true,
                w.guardianPhone, "Asha's Mother");
        member(guardian, "student", w.kid1, "guardian");
        return w;
    }

    /** A feed of the school, sent to all of it, as createCommunicationObject stores it. */
    String schoolFeed(String message, String feedType, JSONArray items) throws Exception {
        String id = create("Feed", new JSONObject().put("senderId", adminId).put("senderName", "Meera Admin")
                .put("ctxType", "user").put("ctxId", adminId).put("ownerType", "school").put("ownerId", schoolId)
                .put("ownerName", "Green Field").put("message", message).put("feedType", feedType)
                .put("state", "final").put("installationId", "elsewhere")
                .put("channels", new JSONArray().put("guardians_school_" + schoolId))
                .put("studentMetaList", new JSONArray()).put("itemsList", items));
        ServerFixture.rest("PUT", "classes/Feed/" + id, new JSONObject().put("path", "feed/" + id));
        return id;
    }

    /** A feed of the school shared with the kid Asha only. */
    String kidFeed(String message, JSONArray items) throws Exception {
        String id = schoolFeed(message, "images", items);
        ServerFixture.rest("PUT", "classes/Feed/" + id, new JSONObject()
                .put("channels", new JSONArray().put("admins_student_" + kid1).put("admins_school_" + schoolId))
                .put("studentMetaList", new JSONArray().put(new JSONObject().put("objectId", kid1)
                        .put("entityType", "student").put("entityName", "Asha"))));
        return id;
    }

    /** A feed of the school posted from the device {@code installationId}, its item still to upload. */
    String pendingFeed(String message, String feedType, JSONObject item, String installationId) throws Exception {
        String id = schoolFeed(message, feedType, new JSONArray().put(item));
        ServerFixture.rest("PUT", "classes/Feed/" + id, new JSONObject().put("state", "pending")
                .put("installationId", installationId));
        return id;
    }

    /** A one-page PDF of width x height points, its top half red and its bottom half green. */
    static byte[] pdf(int width, int height) throws Exception {
        try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
            org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage(
                    new org.apache.pdfbox.pdmodel.common.PDRectangle(width, height));
            doc.addPage(page);
            try (org.apache.pdfbox.pdmodel.PDPageContentStream content =
                    new org.apache.pdfbox.pdmodel.PDPageContentStream(doc, page)) {
                content.setNonStrokingColor(1f, 0f, 0f);
                content.addRect(0, height / 2f, width, height / 2f);
                content.fill();
                content.setNonStrokingColor(0f, 1f, 0f);
                content.addRect(0, 0, width, height / 2f);
                content.fill();
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    static android.graphics.Bitmap image(String url) throws Exception {
        byte[] bytes = ServerFixture.download(url);
        return android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    static android.graphics.Point imageSize(String url) throws Exception {
        android.graphics.Bitmap b = image(url);
        return new android.graphics.Point(b.getWidth(), b.getHeight());
    }

    static JSONObject item(String itemUri, String state) throws Exception {
        return new JSONObject().put("itemUri", itemUri).put("caption", "").put("w", 40).put("h", 30)
                .put("o", 0).put("state", state);
    }

    /** A picture taken on the device: a JPEG file in the MediaStore, as the camera leaves it. */
    static android.net.Uri devicePicture(String name, int width, int height) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height,
                android.graphics.Bitmap.Config.RGB_565);
        bitmap.eraseColor(android.graphics.Color.rgb(40, 160, 90));
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        return deviceFile(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, "image/jpeg",
                jpeg.toByteArray());
    }

    /** A file in the device's MediaStore collection {@code collection}. */
    static android.net.Uri deviceFile(android.net.Uri collection, String name, String mimeType, byte[] bytes)
            throws Exception {
        android.content.ContentResolver resolver =
                org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, mimeType);
        android.net.Uri uri = resolver.insert(collection, values);
        try (java.io.OutputStream out = resolver.openOutputStream(uri)) {
            out.write(bytes);
        }
        return uri;
    }

    /**
     * Picks the entry titled {@code title} of the row's pop-up menu: taps the menu button, then hands the entry
     * to the row, as the shown menu (built by the row from the same data) does on a tap.
     */
    static void popupMenu(View row, String title) {
        View button = row.findViewById(com.ixrevik.konnect.c1.R.id.pop_up_menu);
        button.performClick();
        RecyclerView list = (RecyclerView) row.getParent();
        com.ixrevik.konnect.c1.viewholders.ViewHolderBase holder =
                (com.ixrevik.konnect.c1.viewholders.ViewHolderBase) list.findContainingViewHolder(row);
        android.view.Menu menu = holder.createPopUpMenu(button, holder).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                holder.onMenuItemClick(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** The admin signed in, the app started to the user dashboard. */
    Activity signInAdmin() throws Exception {
        return Screens.signInAndLaunch(adminEmail);
    }

    /** The installation id the app gives for this device, once the app has saved its installation on the stand-in. */
    static String deviceInstallation() throws Exception {
        String id = com.ixrevik.konnect.c1.util.Utils.getInstallationId();
        String where = java.net.URLEncoder.encode(new JSONObject().put("installationId", id).toString(), "UTF-8");
        return AppHost.waitFor(() -> ServerFixture.rest("GET", "installations?where=" + where, null)
                .getJSONArray("results").length() > 0 ? id : null);
    }

    /** The school dashboard opened as its card opens it; its ANNOUNCEMENTS tab (the second) is the feed list. */
    Activity schoolFeeds(Activity userDashboard) throws Exception {
        NavigationHelper.navigateToUri(userDashboard,
                NavigationHelper.getDashboardUri("user", adminId, "school", schoolId));
        // the pager keeps the tab beside HOME alive, so the list loads without selecting the tab (selecting it
        // would also start the OPTIONS tab, which the school dashboard's own work makes run here)
        return AppHost.follow(userDashboard);
    }

    /** The feed list of the activity's FeedsFragment. */
    static View feedList(Activity activity) throws Exception {
        return AppHost.waitFor(() -> {
            for (Fragment f : activity.getFragmentManager().getFragments()) {
                if (f instanceof com.ixrevik.konnect.c1.activities.feed.dashboard.FeedsFragment
                        && f.getView() != null) {
                    return f.getView().findViewById(com.ixrevik.konnect.c1.R.id.feeds_list);
                }
            }
            return null;
        });
    }

    /** Waits for the shown view under {@code root} that {@code test} accepts. */
    static <T extends View> T find(View root, Class<T> type, java.util.function.Predicate<T> test) throws Exception {
        return AppHost.waitFor(() -> findIn(root, type, test));
    }

    private static <T extends View> T findIn(View view, Class<T> type, java.util.function.Predicate<T> test) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findIn(group.getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the item {@code id} that the activity's toolbar shows. */
    static void tapToolbarItem(Activity activity, int id) throws Exception {
        find(activity.findViewById(com.ixrevik.konnect.c1.R.id.toolbar_actionbar), View.class, v -> v.getId() == id)
                .performClick();
    }

    /** Hands what {@code child} (started for a result) finished with back to {@code parent}, as the system does. */
    static void returnResult(Activity parent, Activity child) throws Exception {
        AppHost.waitFor(() -> child.isFinishing() ? true : null);
        org.robolectric.Shadows.shadowOf(parent).receiveResult(child.getIntent(),
                org.robolectric.Shadows.shadowOf(child).getResultCode(),
                org.robolectric.Shadows.shadowOf(child).getResultIntent());
    }
}
