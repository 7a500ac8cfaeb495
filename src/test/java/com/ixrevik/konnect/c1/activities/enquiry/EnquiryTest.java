/*
 * Tests the school enquiry screens under Robolectric against the server fixture. setUp stores
 * three enquiries through EnquiryWorld. Each test opens the dashboard or one enquiry's view as the
 * school admin, acts through rows and toolbar menus, then polls the server or the screen until the
 * expected state appears. Only the first enquiry has a follow-up, due two days ahead; the other
 * two have none and are stored as converted and rejected. The local helpers collect dropdowns from
 * a view tree and read a downloaded report into a string.
 */
package com.ixrevik.konnect.c1.activities.enquiry;

import static com.ixrevik.konnect.c1.Screens.idle;
import static com.ixrevik.konnect.c1.Screens.open;
import static com.ixrevik.konnect.c1.Screens.rowOf;
import static com.ixrevik.konnect.c1.Screens.tapRow;
import static com.ixrevik.konnect.c1.Screens.texts;
import static com.ixrevik.konnect.c1.Screens.waitForText;
import static com.ixrevik.konnect.c1.activities.enquiry.EnquiryWorld.DAY;
import static com.ixrevik.konnect.c1.activities.enquiry.EnquiryWorld.editTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.enquiry.create.EnquiryCreateActivity;
import com.ixrevik.konnect.c1.activities.enquiry.dashboard.EnquiryDashboardActivity;
import com.ixrevik.konnect.c1.activities.enquiry.view.EnquiryViewActivity;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Enquiries of a school: the dashboard, its report, the form, and the enquiry's own screen and actions. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class EnquiryTest {
    /**
     * Made anew before each test. ravi is the objectId of the enquiry with the follow-up, the one
     * most tests open.
     */
    private EnquiryWorld world;
    private String ravi;

    @Before
    public void setUp() throws Exception {
        world = new EnquiryWorld();
        long now = System.currentTimeMillis();
        // The next follow-up is two DAYs after now. That puts this enquiry under "Upcoming" on the
        // dashboard, and its note is the only follow-up entry.
        ravi = world.enquiry("Ravi Rao", "Asha Rao", "Nursery", "inprogress", now + 2 * DAY, "Visit on Monday");
        // A follow-up time of 0 and a null note give an empty follow-up list. There is one enquiry
        // per final status, so the converted and rejected counts each start at 1.
        world.enquiry("Vijay Das", "Vikram Das", "Preschool", "converted", 0, null);
        world.enquiry("Anil Sen", "Rina Sen", "Class 1", "rejected", 0, null);
    }

    @Test
    public void dashboardCountsTheStoredEnquiriesListsThemAndARowOpensTheEnquiry() throws Exception {
        Activity dashboard = world.enquiryDashboard();
        assertTrue(dashboard instanceof EnquiryDashboardActivity);
        waitForText(dashboard, "Rina Sen");
        List<String> shown = texts(dashboard.findViewById(R.id.enquiry_view_frag));
        String all = shown.toString();
        assertTrue(all, shown.contains("Fill new form."));
        // Each count has its own text view: total 3 for the three stored enquiries, 1 converted
        // and 1 rejected. The failure message is the full list of shown texts.
        assertEquals(all, "3", ((TextView) dashboard.findViewById(R.id.total_text)).getText());
        assertEquals(all, "1", ((TextView) dashboard.findViewById(R.id.converted_text)).getText());
        assertEquals(all, "1", ((TextView) dashboard.findViewById(R.id.rejected_text)).getText());
        // Positions in the texts list check the sections: the upcoming enquiry's child name sits
        // between "Upcoming" and "Recent", and a settled enquiry's child comes after "Recent".
        assertTrue(all, shown.indexOf("Upcoming") < shown.indexOf("Asha Rao"));
        assertTrue(all, shown.indexOf("Asha Rao") < shown.indexOf("Recent"));
        assertTrue(all, shown.indexOf("Recent") < shown.indexOf("Vikram Das"));
        assertTrue(all, shown.contains("Visit on Monday") && shown.contains("CONVERTED") && shown.contains("REJECTED"));

        // The row must start EnquiryViewActivity with exactly the view Uri built from this school
        // and objectId.
        tapRow(dashboard, "Asha Rao");
        Activity view = AppHost.follow(dashboard);
        assertTrue(view instanceof EnquiryViewActivity);
        assertEquals(NavigationHelper.getEnquiryViewUri("school", world.schoolId, ravi), view.getIntent().getData());
        waitForText(view, "Ravi Rao");
    }

    @Test
    public void exportHandsTheServersEnquiryReportToTheDownloadManager() throws Exception {
        Activity dashboard = world.enquiryDashboard();
        waitForText(dashboard, "Rina Sen");
        Toolbar toolbar = dashboard.findViewById(R.id.toolbar_actionbar);
        // Export is a toolbar menu action. The report is queued with Android's DownloadManager,
        // whose Robolectric shadow records requests instead of downloading.
        toolbar.getMenu().performIdentifierAction(R.id.export_menu, 0);

        ShadowDownloadManager downloads =
                shadowOf((DownloadManager) dashboard.getSystemService(Context.DOWNLOAD_SERVICE));
        // Polls until at least one request exists, since the report must first be produced on the
        // server.
        AppHost.waitFor(() -> downloads.getRequestCount() > 0 ? true : null);
        Uri report = shadowOf(downloads.getRequest(0)).getUri();
        // The request must fetch from the fixture's files/ path and save into Download/Reports,
        // under the same name as the URL's last path segment.
        assertTrue(report.toString(), report.toString().startsWith(ServerFixture.URL + "files/"));
        assertTrue(shadowOf(downloads.getRequest(0)).getDestination().getPath()
                .endsWith("/Download/Reports/" + report.getLastPathSegment()));
        // The CSV is fetched directly and must have four lines, one more than the number of stored
        // enquiries. split drops trailing empty strings, so a final newline adds no line.
        String csv = read(new URL(report.toString()).openStream());
        assertEquals(csv, 4, csv.split("\n").length);
        // The expected row is wrapped in commas so it matches only whole adjacent columns: child,
        // age, class, father, mobile, mail, mother, status and then 1.
        assertTrue(csv, csv.contains(",Asha Rao,3-4 year,Nursery,Ravi Rao,+919811111111,father@example.com,Lata Rao,inprogress,1,"));
        assertTrue(csv, csv.contains(",Rina Sen,3-4 year,Class 1,Anil Sen,") && csv.contains(",rejected,"));
    }

    @Test
    public void newFormRefusesMissingFieldsThenSavesAndEditingLoadsAndUpdatesIt() throws Exception {
        Activity dashboard = world.enquiryDashboard();
        tapRow(dashboard, "Fill new form.");
        Activity form = AppHost.follow(dashboard);
        assertTrue(form instanceof EnquiryCreateActivity);
        // The form builds its fields after it starts, so the test waits for at least 9 visible
        // edit boxes first.
        AppHost.waitFor(() -> editTexts(form.findViewById(R.id.main_fragment)).size() >= 9 ? true : null);

        Toolbar toolbar = form.findViewById(R.id.toolbar_actionbar);
        // Creating with every field empty must be refused. idle lets the queued work run before
        // the latest toast is read.
        toolbar.getMenu().performIdentifierAction(R.id.create_menu, 0);
        idle();
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());

        List<EditText> boxes = editTexts(form.findViewById(R.id.main_fragment));
        // Values are typed by position, and empty strings leave optional boxes blank. Index 3
        // becomes motherName, index 6 the organisation (changed later in the edit step) and the
        // last index childName, as the stored meta shows.
        String[] values = {"Kiran Rao", "kiran@example.com", "+919822222222", "Nita Rao", "", "", "Bolt Ltd",
                "Sector 3", "", "Meena Rao"};
        for (int i = 0; i < values.length; i++) {
            boxes.get(i).setText(values[i]);
        }
        List<Spinner> dropdowns = spinners(form.findViewById(R.id.main_fragment));
        // The first dropdown sets the child's age and the second the class. Positions 2 and 3 are
        // stored as "2-3 year" and "Junior KG".
        dropdowns.get(0).setSelection(2);
        dropdowns.get(1).setSelection(3);
        idle();
        toolbar.getMenu().performIdentifierAction(R.id.create_menu, 0);
        // A successful create finishes the form, so isFinishing is the sign the save went through.
        AppHost.waitFor(() -> form.isFinishing() ? true : null);

        // The new record is found by seeker name and school, and exactly one must exist. It starts
        // as inprogress, and seekerMeta is stored as a JSON string, so it is parsed before its
        // fields are read.
        JSONArray made = ServerFixture.find("Enquiry", new JSONObject().put("seekerName", "Kiran Rao")
                .put("ctxId", world.schoolId));
        assertEquals(1, made.length());
        JSONObject stored = made.getJSONObject(0);
        assertEquals(world.schoolId, stored.getString("ctxId"));
        assertEquals("inprogress", stored.getString("status"));
        JSONObject meta = new JSONObject(stored.getString("seekerMeta"));
        assertEquals("Meena Rao", meta.getString("childName"));
        assertEquals("2-3 year", meta.getString("childAge"));
        assertEquals("Junior KG", meta.getString("classroom"));
        assertEquals("Nita Rao", meta.getString("motherName"));

        // editing: the view's menu opens the form with the stored values, which save over it
        Activity view = open(dashboard, NavigationHelper.getEnquiryViewUri("school", world.schoolId,
                stored.getString("objectId")));
        waitForText(view, "Kiran Rao");
        ((Toolbar) view.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(R.id.menu_edit, 0);
        Activity edit = AppHost.follow(view);
        assertTrue(edit instanceof EnquiryCreateActivity);
        // The edit form is ready only when box 0 holds the stored seeker name. By then the class
        // dropdown must already show "Junior KG".
        AppHost.waitFor(() -> editTexts(edit.findViewById(R.id.main_fragment)).size() >= 9
                && "Kiran Rao".equals(editTexts(edit.findViewById(R.id.main_fragment)).get(0).getText().toString()) ? true : null);
        assertEquals("Junior KG", spinners(edit.findViewById(R.id.main_fragment)).get(1).getSelectedItem().toString());
        // Only the organisation box is changed. The later check that childName survived shows the
        // save writes back the loaded meta instead of blanking it.
        editTexts(edit.findViewById(R.id.main_fragment)).get(6).setText("Volt Ltd");
        ((Toolbar) edit.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(R.id.create_menu, 0);
        AppHost.waitFor(() -> edit.isFinishing() ? true : null);
        // Reads the same objectId, so the edit updated the existing enquiry instead of creating a
        // new one.
        JSONObject updated = ServerFixture.get("Enquiry", stored.getString("objectId"));
        assertEquals("Volt Ltd", updated.getString("seekerOrganisation"));
        assertEquals("Meena Rao", new JSONObject(updated.getString("seekerMeta")).getString("childName"));
    }

    @Test
    public void viewShowsParentChildInterestAndFollowUpsAndItsPhoneAndMailRowsOpenTheirApps() throws Exception {
        // Another enquiry with the same parent and child but no follow-up. Texts checked below
        // must therefore come from the enquiry opened by id.
        world.enquiry("Ravi Rao", "Asha Rao", "Nursery", "inprogress", 0, null);
        JSONObject later = new JSONObject().put("followUpNote", "Called back").put("timestamp", System.currentTimeMillis())
                .put("nextFollowUpTimestamp", 0);
        // The PUT sends the whole follow-up list, the seeded entry first and the new note second,
        // so the enquiry ends up with two notes with different timestamps.
        JSONObject first = ServerFixture.get("Enquiry", ravi).getJSONArray("followUpList").getJSONObject(0);
        ServerFixture.rest("PUT", "classes/Enquiry/" + ravi, new JSONObject()
                .put("followUpList", new JSONArray().put(first).put(later)));
        Activity view = open(Screens.signInAndLaunch(world.adminEmail),
                NavigationHelper.getEnquiryViewUri("school", world.schoolId, ravi));
        // Waiting for the appended note ensures the view loaded the updated list.
        waitForText(view, "Called back");
        List<String> shown = texts(view.findViewById(R.id.feed_view_frag));
        String all = shown.toString();
        // Each label and value must appear as a separate text. The mother's name and mobile and
        // the locality come from seekerMeta as EnquiryWorld stores it.
        for (String text : new String[] {"PARENT INFO", "Ravi Rao", "Acme Ltd", "+919811111111", "father@example.com",
                "Lata Rao", "+919811111112", "Sector 9", "CHILD INFO", "Asha Rao", "3-4 year", "Nursery",
                "INTEREST LEVEL IN ADMISSION", "NOTES", "Visit on Monday"}) {
            assertTrue(text + " in " + all, shown.contains(text));
        }
        // The newer note is listed above the older one.
        assertTrue(all, shown.indexOf("Called back") < shown.indexOf("Visit on Monday"));

        // Each contact row has an action image. For the phone row it starts ACTION_DIAL with a
        // tel: Uri, which Robolectric records as the next started activity.
        rowOf(waitForText(view, "+919811111111")).findViewById(R.id.action_image_wrapper).performClick();
        Intent dial = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+919811111111"), dial.getData());
        rowOf(waitForText(view, "father@example.com")).findViewById(R.id.action_image_wrapper).performClick();
        // The mail row starts a chooser, so the ACTION_SEND intent is taken from its EXTRA_INTENT.
        // Its first recipient must be the parent's mail.
        Intent chooser = shadowOf(view).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("father@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void interestLevelIsStoredAndTheViewReloads() throws Exception {
        Activity view = open(Screens.signInAndLaunch(world.adminEmail),
                NavigationHelper.getEnquiryViewUri("school", world.schoolId, ravi));
        waitForText(view, "Visit on Monday");
        // The high-interest box stores interestLevel 2, up from the seeded 1, and shows "Updated
        // successfully". The last wait checks the note still shows afterwards.
        view.findViewById(R.id.high_interest_layout).performClick();
        AppHost.waitFor(() -> ServerFixture.get("Enquiry", ravi).getInt("interestLevel") == 2 ? true : null);
        AppHost.waitFor(() -> "Updated successfully".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        waitForText(view, "Visit on Monday");
    }

    @Test
    public void followUpNoteIsStoredAndShowsFirstAfterTheReload() throws Exception {
        Activity view = open(Screens.signInAndLaunch(world.adminEmail),
                NavigationHelper.getEnquiryViewUri("school", world.schoolId, ravi));
        waitForText(view, "Visit on Monday");
        // The note box and its save button share a row, reached through rowOf, so the click saves
        // this note.
        EditText note = (EditText) view.findViewById(R.id.edit_text);
        note.setText("Fees explained");
        rowOf(note).findViewById(R.id.save_button).performClick();
        waitForText(view, "Fees explained");
        // The stored list grows from 1 to 2 entries, and the new note also becomes
        // nextFollowUpNote.
        JSONObject stored = ServerFixture.get("Enquiry", ravi);
        assertEquals(2, stored.getJSONArray("followUpList").length());
        assertEquals("Fees explained", stored.getString("nextFollowUpNote"));
        List<String> shown = texts(view.findViewById(R.id.feed_view_frag));
        // After the reload the new note is listed above the seeded one.
        assertTrue(shown.toString(), shown.indexOf("Fees explained") < shown.indexOf("Visit on Monday"));
    }

    @Test
    public void statusChangesAreStoredAndTheDashboardCountsFollow() throws Exception {
        Activity dashboard = world.enquiryDashboard();
        waitForText(dashboard, "Rina Sen");
        tapRow(dashboard, "Asha Rao");
        Activity view = AppHost.follow(dashboard);
        waitForText(view, "Visit on Monday");
        Toolbar toolbar = view.findViewById(R.id.toolbar_actionbar);
        // Each status change is followed by polling the server until it is stored, so the second
        // change starts only after the first is saved.
        toolbar.getMenu().performIdentifierAction(R.id.menu_mark_converted, 0);
        AppHost.waitFor(() -> "converted".equals(ServerFixture.get("Enquiry", ravi).getString("status")) ? true : null);
        toolbar.getMenu().performIdentifierAction(R.id.menu_mark_rejected, 0);
        AppHost.waitFor(() -> "rejected".equals(ServerFixture.get("Enquiry", ravi).getString("status")) ? true : null);

        // A fresh dashboard counts 2 rejected, the seeded one plus this one. With the only
        // follow-up enquiry settled, the "Upcoming" section is gone.
        Activity again = world.enquiryDashboard();
        waitForText(again, "Asha Rao");
        assertEquals("2", ((TextView) again.findViewById(R.id.rejected_text)).getText());
        assertFalse(texts(again.findViewById(R.id.enquiry_view_frag)).contains("Upcoming"));
    }

    @Test
    public void deleteRemovesTheEnquiryAndClosesTheView() throws Exception {
        Activity view = open(Screens.signInAndLaunch(world.adminEmail),
                NavigationHelper.getEnquiryViewUri("school", world.schoolId, ravi));
        waitForText(view, "Visit on Monday");
        ((Toolbar) view.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        // Waits for the view to finish after delete, then queries the fixture by objectId, which
        // must return no record.
        AppHost.waitFor(() -> view.isFinishing() ? true : null);
        assertEquals(0, ServerFixture.find("Enquiry", new JSONObject().put("objectId", ravi)).length());
    }

    /**
     * Collects every Spinner under the view, depth-first in child order. Unlike editTexts it
     * ignores visibility, so hidden dropdowns count toward the indexes used above.
     */
    private static List<Spinner> spinners(View view) {
        List<Spinner> out = new ArrayList<>();
        if (view instanceof Spinner) {
            out.add((Spinner) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(spinners(group.getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Copies the stream in 8 KB chunks until read reports the end, closes it, and decodes all
     * bytes at once as UTF-8, so a character split across chunks still decodes.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
