/*
 * Drives the school create form opened under a franchise and checks what it stores on the test
 * server. openForm navigates from the user dashboard with the create address for a school in the
 * franchise and follows it, save triggers the create menu item, and find queries the server's REST
 * classes endpoint with a where clause. One test picks a logo through the gallery chooser and
 * fills the form. It then checks the toast, the School record, its uploaded image address and the
 * creator's admin Membership. The other test checks that invalid input leaves the form open and
 * stores nothing.
 */
package com.ixrevik.konnect.c1.activities.school.school_create;

import static com.ixrevik.konnect.c1.Screens.dashboard;
import static com.ixrevik.konnect.c1.Screens.logIn;
import static com.ixrevik.konnect.c1.Screens.row;
import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.school.SchoolScreens;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Creating a school from a franchise ("Add School"): logo, name, area, city, then createObject. */
@RunWith(AppTestRunner.class)
public class SchoolCreateTest {

    /** The create form, opened with the address the franchise dashboard's "Add School" row carries. */
    private static Activity openForm(String me, String franchiseId) throws Exception {
        Activity dashboard = dashboard();
        // The create address is built from the user, the franchise and the entity type school.
        NavigationHelper.navigateToUri(dashboard, NavigationHelper.getCreateUri("user", me, "franchise", franchiseId,
                "school"));
        Activity form = AppHost.follow(dashboard);
        assertTrue(form instanceof SchoolCreateActivity);
        return form;
    }

    private static void save(Activity form) throws Exception {
        Screens.menu(form, R.id.create_menu);
    }

    private static JSONArray find(String className, JSONObject where) throws Exception {
        // The where clause is JSON that is URL-encoded because it travels in the query string;
        // results holds the matching objects and is empty when none match.
        return ServerFixture.rest("GET", "classes/" + className + "?where="
                + URLEncoder.encode(where.toString(), "UTF-8"), null).getJSONArray("results");
    }

    @Test
    public void aSchoolWithAGalleryLogoIsStoredInTheFranchiseWithItsCreatorAsAdmin() throws Exception {
        String me = logIn("Farah Franchiser");
        String fid = create("Franchise", new JSONObject().put("entityName", "Bright Minds").put("cityName", "Pune"));
        member(me, "franchise", fid, "admin");
        Activity form = openForm(me, fid);

        // the logo row's menu opens the gallery; the picked picture comes back as a content address
        View parent = Screens.field(form, "School Name");
        // The text field sits inside a form row, and climbing until the parent is the RecyclerView
        // finds that row and so the list that holds it.
        while (!(parent.getParent() instanceof RecyclerView)) {
            parent = (View) parent.getParent();
        }
        // Adapter position 0 is the logo row, above the text fields.
        View logo = ((RecyclerView) parent.getParent()).findViewHolderForAdapterPosition(0).itemView;
        assertTrue(logo.isClickable());
        logo.performClick();
        // Idling the main looper lets the click's popup appear before pickFromPopup looks for its
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        SchoolScreens.pickFromPopup("Pick from Gallery");
        // The gallery is launched for a result inside a chooser, and the GET_CONTENT intent is
        // carried in the chooser's EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A blank 64 by 64 PNG is enough for the form to read a picture from the picked address.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Registering the bytes under the content URI lets the form open the picked picture
        // through its ContentResolver.
        shadowOf(form.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // receiveResult is given the intent that was started for a result, which is the chooser
        // and not the inner gallery intent.
        shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Idling again lets the result be handled before the fields are filled.
        shadowOf(Looper.getMainLooper()).idle();

        Screens.field(form, "School Name").setText("Little Stars");
        Screens.field(form, "Area").setText("Baner");
        Screens.field(form, "City").setText("Pune");
        save(form);

        // The form finishes only after a successful create, so waiting for that makes the server
        // checks run after the save.
        AppHost.waitFor(() -> form.isFinishing() ? true : null);
        assertEquals("Created successfully", ShadowToast.getTextOfLatestToast());
        JSONArray schools = find("School", new JSONObject().put("franchiseId", fid));
        assertEquals(1, schools.length());
        JSONObject school = schools.getJSONObject(0);
        assertEquals("Little Stars", school.getString("entityName"));
        assertEquals("Baner", school.getString("area"));
        assertEquals("Pune", school.getString("cityName"));
        // The picked logo was uploaded, and the stored address is an http URL rather than the
        // content address.
        assertTrue(school.getString("smallImageUri").startsWith("http"));
        // The creator is given the admin role in a Membership of the new school.
        assertEquals("admin", find("Membership", new JSONObject().put("userId", me)
                .put("entityId", school.getString("objectId"))).getJSONObject(0).getString("role"));

        // The new school also appears as a row on a freshly opened user dashboard.
        row(dashboard(), "Little Stars");
    }

    @Test
    public void aTooShortNameOrAMissingCityIsRefusedByTheForm() throws Exception {
        String me = logIn("Farah Franchiser");
        String fid = create("Franchise", new JSONObject().put("entityName", "Bright Minds").put("cityName", "Pune"));
        member(me, "franchise", fid, "admin");
        Activity form = openForm(me, fid);

        // A three-letter name is refused even though area and city are filled.
        Screens.field(form, "School Name").setText("Abc");
        Screens.field(form, "Area").setText("Baner");
        Screens.field(form, "City").setText("Pune");
        save(form);
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());

        // Four letters pass the name check, so this time only the empty city causes the refusal.
        Screens.field(form, "School Name").setText("Abcd");
        Screens.field(form, "City").setText("");
        // Resetting the toasts makes the next assertion see the toast from this save, not the one
        // left by the earlier save.
        ShadowToast.reset();
        save(form);
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // A refused save leaves the form open, and no school is stored for the franchise.
        assertFalse(form.isFinishing());
        assertEquals(0, find("School", new JSONObject().put("franchiseId", fid)).length());
    }
}
