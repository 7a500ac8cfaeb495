/*
 * Exercises the OPTIONS tab, index 3, of a school dashboard: which rows an admin and a member see,
 * which activity each row starts, and the leave-school dialog. optionsTab selects the tab and
 * hands back the SchoolOptionsFragment's view. tap clicks a row and returns the intent that click
 * started. The two leave tests share the fields me, sid and dashboard. leaveWith sets them, and
 * memberships and the asserts read them afterwards, so leaveWith has to run first in each of those
 * tests.
 */
package com.ixrevik.konnect.c1.activities.school.school_dashboard;

import static com.ixrevik.konnect.c1.Screens.dashboard;
import static com.ixrevik.konnect.c1.Screens.logIn;
import static com.ixrevik.konnect.c1.Screens.row;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static com.ixrevik.konnect.c1.activities.school.SchoolScreens.listTexts;
import static com.ixrevik.konnect.c1.activities.school.SchoolScreens.openSchool;
import static com.ixrevik.konnect.c1.activities.school.SchoolScreens.school;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.ServerFixture;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The school dashboard's OPTIONS tab and leaving the school from it. */
@RunWith(AppTestRunner.class)
public class SchoolOptionsTest {
    /**
     * These fields are set only by leaveWith. The admin and member tests use locals of the same
     * names instead.
     */
    private String me;
    private String sid;
    private Activity dashboard;

    /** The OPTIONS tab's list, opened as a tap on the tab does. */
    private static View optionsTab(Activity dashboard) throws Exception {
        TabLayout tabs = dashboard.findViewById(R.id.sliding_tabs);
        tabs.getTabAt(3).select();
        // The lambda yields null while no SchoolOptionsFragment has a created view. A fragment
        // whose view is still null is skipped.
        return AppHost.waitFor(() -> dashboard.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SchoolOptionsFragment && f.getView() != null)
                .map(f -> f.getView()).findFirst().orElse(null));
    }

    private static Intent tap(Activity dashboard, View row) {
        // Clearing the recorded starts first ties the returned intent to this click alone. It is
        // null if the click started nothing.
        shadowOf(dashboard).clearNextStartedActivities();
        row.performClick();
        // Idling the main looper lets work posted by the click run before the next started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @Test
    public void anAdminsRowsOpenTheirScreens() throws Exception {
        String me = logIn("Asha Admin");
        String sid = school("Little Stars", "Baner", "Pune");
        member(me, "school", sid, "admin");
        Activity dashboard = openSchool(dashboard(), "Little Stars");
        View options = optionsTab(dashboard);
        row(options, "Leave School");

        // The LinkedHashMap keeps the rows in insertion order. Each value is a class name under
        // the activities package; for example, "Payments" must start
        // com.ixrevik.konnect.c1.activities.fee.fee_school_dashboard.FeeSchoolDashboardActivity.
        Map<String, String> screens = new LinkedHashMap<>();
        screens.put("Payments", "fee.fee_school_dashboard.FeeSchoolDashboardActivity");
        screens.put("Reviews & Ratings", "school.review_dashboard.ReviewDashboardActivity");
        screens.put("Enquiry", "enquiry.dashboard.EnquiryDashboardActivity");
        screens.put("Website", "website.dashboard.WebsiteDashboardActivity");
        screens.put("Templates", "school.templates.template_select.TemplateSelectActivity");
        screens.put("Members", "connection.edit_connections.ConnectionEditActivity");
        screens.put("Students", "classroom.edit_students.EditSchoolStudentsActivity");
        screens.put("Students Archive", "classroom.archive_students.ArchiveStudentsActivity");
        screens.put("Holidays", "holiday.dashboard.HolidaysDashboardActivity");
        screens.put("Groups", "connection.show_connections.ConnectionActivity");
        for (Map.Entry<String, String> screen : screens.entrySet()) {
            Intent opened = tap(dashboard, row(options, screen.getKey()));
            assertNotNull(screen.getKey(), opened);
            assertEquals(screen.getKey(), "com.ixrevik.konnect.c1.activities." + screen.getValue(),
                    opened.getComponent().getClassName());
        }
        // For an admin, the Holidays address ends in "/isAdmin". The member test asserts the
        // opposite.
        assertTrue(tap(dashboard, row(options, "Holidays")).getData().toString().endsWith("/isAdmin"));

        // The pencil is the edit_button inside the school's own row. It opens EditObjectActivity
        // limited by propList to the image and the name.
        Intent edit = tap(dashboard, row(options, "Little Stars").findViewById(R.id.edit_button));
        assertEquals("com.ixrevik.konnect.c1.activities.edit_object.EditObjectActivity",
                edit.getComponent().getClassName());
        assertEquals("smallImageUri,entityName", edit.getData().getQueryParameter("propList"));
        List<String> texts = listTexts(options);
        // With no phone, mail, website or code stored, the admin sees these placeholder rows. The
        // location reads "Baner, Pune".
        assertTrue(texts.toString(), texts.containsAll(List.of("Add Mobile", "Add Mail", "Add Website",
                "Baner, Pune", "School Code : Set code")));
    }

    @Test
    public void aMemberSeesOnlyTheMembersRowsWithoutPencils() throws Exception {
        String me = logIn("Mona Member");
        String sid = school("Sunrise", "Aundh", "Pune");
        member(me, "school", sid, "member");
        Activity dashboard = openSchool(dashboard(), "Sunrise");
        View options = optionsTab(dashboard);
        row(options, "Leave School");

        List<String> texts = listTexts(options);
        assertTrue(texts.toString(), texts.containsAll(List.of("Members", "Students", "Students Archive",
                "Holidays", "Groups")));
        for (String adminOnly : new String[] {"Payments", "Reviews & Ratings", "Enquiry", "Website", "Templates"}) {
            assertFalse(adminOnly, texts.contains(adminOnly));
        }
        // A member's Holidays address lacks the "/isAdmin" ending that an admin's carries.
        assertFalse(tap(dashboard, row(options, "Holidays")).getData().toString().endsWith("/isAdmin"));
        // The pencil stays in the member's school row but is not visible.
        assertTrue(row(options, "Sunrise").findViewById(R.id.edit_button).getVisibility() != View.VISIBLE);
    }

    /**
     * A member of the school Sunrise, on its dashboard, taps "Leave School" and confirms with {@code word};
     * answers the confirmation dialog.
     */
    private Dialog leaveWith(String word) throws Exception {
        // Fills the shared fields so the tests can check the server and the dashboard after the
        // dialog.
        me = logIn("Mona Member");
        sid = school("Sunrise", "Aundh", "Pune");
        member(me, "school", sid, "member");
        dashboard = openSchool(dashboard(), "Sunrise");

        row(optionsTab(dashboard), "Leave School").performClick();
        // The latest dialog here is the confirmation opened by the "Leave School" click.
        Dialog dialog = AppHost.waitFor(ShadowDialog::getLatestDialog);
        ((EditText) dialog.findViewById(R.id.code)).setText(word);
        dialog.findViewById(R.id.verify_button).performClick();
        return dialog;
    }

    /** How many memberships of the school the member has. */
    private int memberships() throws Exception {
        // Counts the Membership records matching this user and school: 1 while the member belongs
        // to the school, 0 after leaving.
        return ServerFixture.find("Membership", new JSONObject().put("userId", me).put("entityId", sid)).length();
    }

    @Test
    public void leavingWithYesRemovesTheMembershipClosesTheDashboardAndDropsTheSchool() throws Exception {
        leaveWith("yes");

        // The lambda yields null until the dashboard is finishing, which is how a successful leave
        // ends.
        AppHost.waitFor(() -> dashboard.isFinishing() ? true : null);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals(0, memberships());
        // A freshly opened user dashboard no longer lists the school that was left.
        assertFalse(listTexts(dashboard()).contains("Sunrise"));
    }

    @Test
    public void anythingButYesIsRefusedAndKeepsTheMembership() throws Exception {
        Dialog dialog = leaveWith("no");
        // Idling runs the refusal's posted work, so the toast and the dismissed dialog can be
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Incorrect confirmation code", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertFalse(dashboard.isFinishing());
        // A refused confirmation leaves the one membership on the server.
        assertEquals(1, memberships());
    }
}
