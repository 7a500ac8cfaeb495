package com.ixrevik.konnect.c1.activities.school.school_dashboard;

import static com.ixrevik.konnect.c1.activities.school.SchoolScreens.listTexts;
import static com.ixrevik.konnect.c1.activities.school.SchoolScreens.member;
import static com.ixrevik.konnect.c1.activities.school.SchoolScreens.openSchool;
import static com.ixrevik.konnect.c1.activities.school.SchoolScreens.row;
import static com.ixrevik.konnect.c1.activities.school.SchoolScreens.school;
import static com.ixrevik.konnect.c1.activities.school.SchoolScreens.signIn;
import static com.ixrevik.konnect.c1.activities.school.SchoolScreens.userDashboard;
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

    /** The OPTIONS tab's list, opened as a tap on the tab does. */
    private static View optionsTab(Activity dashboard) throws Exception {
        TabLayout tabs = dashboard.findViewById(R.id.sliding_tabs);
        tabs.getTabAt(3).select();
        return AppHost.waitFor(() -> dashboard.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SchoolOptionsFragment && f.getView() != null)
                .map(f -> f.getView()).findFirst().orElse(null));
    }

    private static Intent tap(Activity dashboard, View row) {
        shadowOf(dashboard).clearNextStartedActivities();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @Test
    public void anAdminsRowsOpenTheirScreens() throws Exception {
        String me = signIn("Asha Admin");
        String sid = school("Little Stars", "Baner", "Pune");
        member(me, "school", sid, "admin");
        Activity dashboard = openSchool(userDashboard(), "Little Stars");
        View options = optionsTab(dashboard);
        row(options, "Leave School");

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
        assertTrue(tap(dashboard, row(options, "Holidays")).getData().toString().endsWith("/isAdmin"));

        Intent edit = tap(dashboard, row(options, "Little Stars").findViewById(R.id.edit_button));
        assertEquals("com.ixrevik.konnect.c1.activities.edit_object.EditObjectActivity",
                edit.getComponent().getClassName());
        assertEquals("smallImageUri,entityName", edit.getData().getQueryParameter("propList"));
        List<String> texts = listTexts(options);
        assertTrue(texts.toString(), texts.containsAll(List.of("Add Mobile", "Add Mail", "Add Website",
                "Baner, Pune", "School Code : Set code")));
    }

    @Test
    public void aMemberSeesOnlyTheMembersRowsWithoutPencils() throws Exception {
        String me = signIn("Mona Member");
        String sid = school("Sunrise", "Aundh", "Pune");
        member(me, "school", sid, "member");
        Activity dashboard = openSchool(userDashboard(), "Sunrise");
        View options = optionsTab(dashboard);
        row(options, "Leave School");

        List<String> texts = listTexts(options);
        assertTrue(texts.toString(), texts.containsAll(List.of("Members", "Students", "Students Archive",
                "Holidays", "Groups")));
        for (String adminOnly : new String[] {"Payments", "Reviews & Ratings", "Enquiry", "Website", "Templates"}) {
            assertFalse(adminOnly, texts.contains(adminOnly));
        }
        assertFalse(tap(dashboard, row(options, "Holidays")).getData().toString().endsWith("/isAdmin"));
        assertTrue(row(options, "Sunrise").findViewById(R.id.edit_button).getVisibility() != View.VISIBLE);
    }

    @Test
    public void leavingWithYesRemovesTheMembershipClosesTheDashboardAndDropsTheSchool() throws Exception {
        String me = signIn("Mona Member");
        String sid = school("Sunrise", "Aundh", "Pune");
        member(me, "school", sid, "member");
        Activity dashboard = openSchool(userDashboard(), "Sunrise");

        row(optionsTab(dashboard), "Leave School").performClick();
        Dialog dialog = AppHost.waitFor(ShadowDialog::getLatestDialog);
        ((EditText) dialog.findViewById(R.id.code)).setText("yes");
        dialog.findViewById(R.id.verify_button).performClick();

        AppHost.waitFor(() -> dashboard.isFinishing() ? true : null);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ServerFixture.rest("GET", "classes/Membership?where="
                + java.net.URLEncoder.encode(new JSONObject().put("userId", me).put("entityId", sid).toString(),
                "UTF-8"), null).getJSONArray("results").length());
        assertFalse(listTexts(userDashboard()).contains("Sunrise"));
    }

    @Test
    public void anythingButYesIsRefusedAndKeepsTheMembership() throws Exception {
        String me = signIn("Mona Member");
        String sid = school("Sunrise", "Aundh", "Pune");
        member(me, "school", sid, "member");
        Activity dashboard = openSchool(userDashboard(), "Sunrise");

        row(optionsTab(dashboard), "Leave School").performClick();
        Dialog dialog = AppHost.waitFor(ShadowDialog::getLatestDialog);
        ((EditText) dialog.findViewById(R.id.code)).setText("no");
        dialog.findViewById(R.id.verify_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Incorrect confirmation code", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertFalse(dashboard.isFinishing());
        assertEquals(1, ServerFixture.rest("GET", "classes/Membership?where="
                + java.net.URLEncoder.encode(new JSONObject().put("userId", me).put("entityId", sid).toString(),
                "UTF-8"), null).getJSONArray("results").length());
    }
}
