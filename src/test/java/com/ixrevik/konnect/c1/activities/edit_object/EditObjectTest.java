/*
 * Drives the signed-in user's profile edit screen under Robolectric and checks what the server
 * stores. Each test reaches EditObjectActivity from the user dashboard, either through an
 * editobject address or a dashboard row. It then types into the visible text fields, presses save
 * and waits for the expected toast, and reads the user back from the server fixture. The helpers
 * open, fields, collect, save and me are shared by all four tests. fields walks the live view tree
 * on every call, so an index refers to the fields visible at that moment.
 */
package com.ixrevik.konnect.c1.activities.edit_object;

import static com.ixrevik.konnect.c1.Screens.tap;
import static com.ixrevik.konnect.c1.Screens.texts;
import static com.ixrevik.konnect.c1.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.classroom.Classroom;
import com.ixrevik.konnect.c1.activities.media_picker.MediaPickerActivity;
import com.ixrevik.konnect.c1.activities.user_dashboard.UserDashboardActivity;
import com.ixrevik.konnect.c1.activities.user_profile.UserProfileActivity;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The edit screen of the signed-in user's profile: list items, password and login e-mail. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class EditObjectTest {
    /**
     * Scheme and host of the app's own addresses. open appends an editobject path to it, parses
     * the result as a Uri and passes it to NavigationHelper, the way a dashboard row would.
     */
    private static final String BASE = "app://com.ixrevik.konnect.c1/";

    /** The edit screen opened from the dashboard at an editobject address, as a row click opens it. */
    private static EditObjectActivity open(UserDashboardActivity dashboard, String address) throws Exception {
        // navigateToUri starts the screen from the dashboard, and AppHost.follow returns the
        // activity it started. The cast assumes that activity is the edit screen.
        NavigationHelper.navigateToUri(dashboard, Uri.parse(BASE + address));
        EditObjectActivity edit = (EditObjectActivity) AppHost.follow(dashboard);
        // The edit list fills after the screen starts. The lambda returns null until at least one
        // visible text field exists, which keeps AppHost.waitFor polling; returning true ends the
        // wait.
        AppHost.waitFor(() -> fields(edit).isEmpty() ? null : true);
        return edit;
    }

    /** The shown text fields of the edit list, in order. */
    private static List<EditText> fields(Activity edit) {
        // Only views under R.id.edit_list are searched, so fields in the toolbar or elsewhere are
        // left out. The list is built fresh on each call.
        List<EditText> out = new ArrayList<>();
        collect(edit.findViewById(R.id.edit_list), out);
        return out;
    }

    private static void collect(View v, List<EditText> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so fields inside
        // hidden rows don't shift the indexes the tests use.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // The search is depth-first with children in index order, so the list follows row order.
        // The children of an EditText are not searched.
        if (v instanceof EditText) {
            out.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Presses save, then polls until the text of the most recent toast equals the expected one.
     */
    private static void save(Activity edit, String toast) throws Exception {
        edit.findViewById(R.id.save_button).performClick();
        AppHost.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
    }

    /**
     * Reads the stored user through the fixture's REST call to users/{id}, so assertions check
     * server state and not what the screen shows.
     */
    private static JSONObject me(String id) throws Exception {
        return ServerFixture.rest("GET", "users/" + id, null);
    }

    @Test
    public void aMailListItemIsAddedEditedAndDeleted() throws Exception {
        String me = Screens.signIn("Asha Rao");
        UserDashboardActivity dashboard = Screens.dashboard();
        // The same address serves every step. propName picks the user's mailList, itemType names
        // the row kind, and hasDelete=true is set because the last step uses the delete menu.
        // itemId is appended per step: the text null for a new entry, or a stored id to open that
        // entry.
        String list = "editobject/user/" + me + "?hasDelete=true&propName=mailList&itemType=Mail&itemId=";

        EditObjectActivity add = open(dashboard, list + "null");
        // Field 0 is the mail address and field 1 its type. The first save, with a value that is
        // not a mail address, must be refused with "Invalid input".
        fields(add).get(0).setText("not a mail");
        fields(add).get(1).setText("Work");
        save(add, "Invalid input");
        fields(add).get(0).setText("asha.work@example.com");
        save(add, "Update successful");
        // After the valid save, exactly one entry exists. Its mailType is "Work", which shows that
        // field 1 maps to that key, and its id is kept for the edit and delete steps.
        JSONArray mails = me(me).getJSONArray("mailList");
        assertEquals(1, mails.length());
        String id = mails.getJSONObject(0).getString("id");
        assertEquals("Work", mails.getJSONObject(0).getString("mailType"));

        // Opening with the stored id loads the saved address into field 0. Saving then changes it
        // in place: the count stays 1 and the id is unchanged.
        EditObjectActivity change = open(dashboard, list + id);
        assertEquals("asha.work@example.com", fields(change).get(0).getText().toString());
        fields(change).get(0).setText("asha.office@example.com");
        save(change, "Update successful");
        mails = me(me).getJSONArray("mailList");
        assertEquals(1, mails.length());
        assertEquals("asha.office@example.com", mails.getJSONObject(0).getString("mail"));
        assertEquals(id, mails.getJSONObject(0).getString("id"));

        EditObjectActivity delete = open(dashboard, list + id);
        // Delete is reached through the toolbar menu. The "Deleting..." toast comes first, and the
        // server-side removal is polled separately until mailList is empty.
        Toolbar toolbar = delete.findViewById(R.id.toolbar_actionbar);
        toolbar.getMenu().performIdentifierAction(R.id.delete_menu, 0);
        AppHost.waitFor(() -> "Deleting...".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        AppHost.waitFor(() -> me(me).getJSONArray("mailList").length() == 0 ? true : null);
    }

    @Test
    public void changePasswordChecksLengthAndMatchThenStoresTheNewPassword() throws Exception {
        String me = Screens.signIn("Asha Rao");
        UserDashboardActivity dashboard = Screens.dashboard();
        ((TabLayout) dashboard.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        tap(waitForText(dashboard, "Change Password"));
        EditObjectActivity edit = (EditObjectActivity) AppHost.follow(dashboard);
        List<EditText> fields = AppHost.waitFor(() -> fields(edit).size() == 2 ? fields(edit) : null);

        // The checks run in order. The 3-character "abc" fails the length rule before matching is
        // tested. Two different 8-character values then fail the match, and equal values save.
        fields.get(0).setText("abc");
        fields.get(1).setText("abc");
        save(edit, "Password should be at least 6 characters");
        fields.get(0).setText("newpass1");
        fields.get(1).setText("newpass2");
        save(edit, "Password do not match");
        fields.get(1).setText("newpass1");
        save(edit, "Update successful");

        // The stored user's mail plus the new password must be accepted by the server's login
        // endpoint; the returned JSON is not inspected. The mail is URL-encoded because it goes
        // into a query string, where a character such as + would otherwise change meaning.
        String email = me(me).getString("email");
        ServerFixture.rest("GET", "login?username=" + java.net.URLEncoder.encode(email, "UTF-8")
                + "&password=newpass1", null);
    }

    @Test
    public void changingTheLoginMailStoresItAndSendsAVerificationMail() throws Exception {
        String me = Screens.signIn("Asha Rao");
        UserDashboardActivity dashboard = Screens.dashboard();
        String newMail = ServerFixture.uniqueEmail("asha-new");
        // propName=email with itemType=email edits the login address itself, not a list entry, so
        // itemId is the text null.
        EditObjectActivity edit = open(dashboard,
                "editobject/user/" + me + "?hasDelete=false&propName=email&itemType=email&itemId=null");
        EditText mail = fields(edit).get(0);
        // The single field starts out holding the address currently stored for the user.
        assertEquals(me(me).getString("email"), mail.getText().toString());

        mail.setText("asha-at-example");
        // A value that is not a mail address is refused, and the valid one that follows is saved.
        save(edit, "Invalid input");
        mail.setText(newMail);
        save(edit, "Update successful");
        // After the change, email and emailBackup both hold the new address and emailVerified is
        // false.
        JSONObject stored = me(me);
        assertEquals(newMail, stored.getString("email"));
        assertEquals(newMail, stored.getString("emailBackup"));
        assertFalse(stored.getBoolean("emailVerified"));
        // The verification mail is sent after the save, so the fixture's recorded mails are polled
        // until one addressed to the new address has kind "verification". The null return keeps
        // the poll going.
        assertTrue(AppHost.waitFor(() -> {
            for (JSONObject m : ServerFixture.recorded("mail")) {
                if (newMail.equals(m.optString("to")) && "verification".equals(m.optString("kind"))) {
                    return true;
                }
            }
            return null;
        }));
    }

    @Test
    public void theProfileNameAndLogoAreEditedAndTheProfileShowsTheNewName() throws Exception {
        String me = Screens.signIn("Asha Rao");
        UserDashboardActivity dashboard = Screens.dashboard();
        // propList names two properties, smallImageUri and entityName. The name is the first
        // visible text field, which is why index 0 holds the current name.
        EditObjectActivity edit = open(dashboard,
                "editobject/user/" + me + "?hasDelete=false&propList=smallImageUri,entityName");
        assertEquals("Asha Rao", fields(edit).get(0).getText().toString());
        fields(edit).get(0).setText("Asha Menon");

        // the device's gallery holds a photo, and the user lets the app read it
        Application app = RuntimeEnvironment.getApplication();
        // Grants storage read permission and registers a content stream for the gallery Uri, so
        // the app can read the picked photo. The supplier hands out a new stream over the same 320
        // by 320 JPEG bytes on each call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String photo = "content://media/external/images/media/61";
        byte[] jpeg = Screens.jpeg(320, 320);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse(photo),
                () -> new ByteArrayInputStream(jpeg));
        View logo = edit.findViewById(R.id.edit_logo);
        // Tapping the logo opens a chooser. Choosing "Pick from Gallery" starts
        // MediaPickerActivity for a result, which Robolectric records instead of running.
        tap(logo);
        Classroom.choose("Pick from Gallery");
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker's reply is built by hand: EXTRA_TEXT holds a JSON object whose imageMetaList
        // has one entry describing the registered photo. receiveResult delivers it to the edit
        // screen with RESULT_OK.
        JSONObject meta = new JSONObject().put("imageId", 61).put("imageUri", photo).put("width", 320)
                .put("height", 320).put("orientation", 0);
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_TEXT,
                new JSONObject().put("imageMetaList", new JSONArray().put(meta)).toString()));
        // the logo row shows the picked photo
        AppHost.waitFor(() -> photo.equals(((EditTextListItemViewHolder.HolderSchema) ((View) logo.getParent())
                .getTag()).value) ? true : null);

        // On save the photo is uploaded. The stored smallImageUri must point under the fixture's
        // files/ path and end with entity_logo.png; on failure the message is the whole stored
        // user.
        save(edit, "Update successful");
        JSONObject stored = me(me);
        assertEquals("Asha Menon", stored.getString("entityName"));
        assertTrue(stored.toString(), stored.getString("smallImageUri").startsWith(ServerFixture.URL + "files/"));
        assertTrue(stored.getString("smallImageUri").endsWith("entity_logo.png"));
        // Opens the stored URL and reads its first four bytes as one big-endian int. Comparing
        // them with the fixed constant checks that real file content was uploaded, not just a
        // link.
        try (java.io.InputStream in = new java.net.URL(stored.getString("smallImageUri")).openStream()) {
            assertEquals(0x89504E47, new java.io.DataInputStream(in).readInt());
        }

        ((TabLayout) dashboard.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        // The profile, opened from the "View profile info" row on tab 2, must show the new name
        // and must not show the old one anywhere in its fragment.
        tap(waitForText(dashboard, "View profile info"));
        UserProfileActivity profile = (UserProfileActivity) AppHost.follow(dashboard);
        waitForText(profile, "Asha Menon");
        assertFalse(texts(profile.findViewById(R.id.user_profile_frag)).contains("Asha Rao"));
    }
}
