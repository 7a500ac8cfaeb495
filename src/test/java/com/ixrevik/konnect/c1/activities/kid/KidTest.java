/*
 * Tests a kid's screens end to end. It covers an admin creating a kid from a school page, the
 * invited parent connecting by verifying the invited phone, and a guardian using the kid
 * dashboard's tabs, the school review, the guardian list and unlinking. Most tests get their data
 * from kidDashboard, which seeds a school, a class and a kid with one connected and one pending
 * guardian, signs the user in and opens the kid from the dashboard. The diary test uses
 * kidDashboardWithDiary and entry instead. The ids these helpers create are kept in fields, so
 * assertions can compare stored objects and started addresses against them. Server side effects
 * are checked by querying stored objects and the recorded SMS and mail.
 */
package com.ixrevik.konnect.c1.activities.kid;

import static com.ixrevik.konnect.c1.Screens.type;
import static com.ixrevik.konnect.c1.Screens.user;
import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.find;
import static com.ixrevik.konnect.c1.ServerFixture.member;
import static com.ixrevik.konnect.c1.activities.EntityScreens.showTab;
import static com.ixrevik.konnect.c1.activities.EntityScreens.shows;
import static com.ixrevik.konnect.c1.activities.EntityScreens.signInToDashboard;
import static com.ixrevik.konnect.c1.activities.EntityScreens.tap;
import static com.ixrevik.konnect.c1.activities.EntityScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.EntityScreens;
import com.ixrevik.konnect.c1.activities.edit_object.EditObjectActivity;
import com.ixrevik.konnect.c1.activities.kid.kid_create.KidCreateActivity;
import com.ixrevik.konnect.c1.activities.kid.kid_dashboard.KidDashboardActivity;
import com.ixrevik.konnect.c1.activities.kid.kid_guardians.KidGuardiansActivity;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A kid: creating one, its dashboard's About, Diary and Options tabs, the school review, its guardians. */
@RunWith(AppTestRunner.class)
public class KidTest {
    /**
     * Filled in by whichever setup helper a test calls, then read by that test's assertions and by
     * entry. They are null before a helper runs.
     */
    private String me;
    private String schoolId;
    private String classId;
    private String kidId;

    /** A kid in class "Sunflowers" of "Lotus School", with me as its connected guardian and a pending one. */
    private Activity kidDashboard() throws Exception {
        me = user("Asha Rao");
        // Reads the user's stored email and phone so the first guardian entry matches the
        // signed-in account exactly.
        JSONObject meUser = ServerFixture.rest("GET", "users/" + me, null);
        schoolId = create("School", new JSONObject().put("entityName", "Lotus School").put("area", "Kothrud")
                .put("cityName", "Pune"));
        classId = create("Class", new JSONObject().put("entityName", "Sunflowers").put("schoolId", schoolId));
        // The first entry carries the user's objectId and a relation label, which makes it the
        // connected guardian. The second has an empty objectId, so it is only an invitation and
        // lists as pending.
        JSONArray guardians = new JSONArray()
                .put(new JSONObject().put("id", "g1").put("name", "Asha Rao").put("email", meUser.getString("email"))
                        .put("phone", meUser.getString("phone")).put("objectId", me).put("meta1", "Mother"))
                .put(new JSONObject().put("id", "g2").put("email", "ravi@example.com").put("phone", "+919822000111")
                        .put("objectId", ""));
        // classIds ties the kid to the class, and addressList gives the Options tab a home address
        // to show.
        kidId = create("Student", new JSONObject().put("entityName", "Mira Rao").put("schoolId", schoolId)
                .put("classIds", new JSONArray().put(classId)).put("allGuardianMetaList", guardians)
                .put("addressList", new JSONArray().put(new JSONObject().put("id", "a1").put("addressType", "Home")
                        .put("firstLine", "12 Lane Road").put("secondLine", "").put("landmark", "Park")
                        .put("locality", "Kothrud").put("city", "Pune").put("pincode", "411038").put("country", "India"))));
        // Gives the signed-in user the guardian role on the kid.
        member(me, "student", kidId, "guardian");

        Activity dashboard = signInToDashboard(me);
        // Tapping the kid's name on the dashboard pager starts the kid dashboard, which follow
        // then returns.
        tap(dashboard.findViewById(R.id.view_pager), "Mira Rao");
        Activity kid = AppHost.follow(dashboard);
        assertTrue(kid instanceof KidDashboardActivity);
        return kid;
    }

    /**
     * An admin adds a kid with a parent's email and phone, the invitations go out, and a parent
     * who later verifies that phone becomes the kid's connected guardian.
     */
    @Test
    public void schoolAdminCreatesAKidAndTheInvitedParentConnectsByVerifyingThePhone() throws Exception {
        // Makes ten digits starting with 98. The random fraction times 1e8 is truncated and
        // zero-padded to eight digits, so 0.5 gives 50000000 and the number 9850000000.
        String phone = String.format("98%08d", (long) (Math.random() * 1e8));
        String admin = user("School Admin");
        String sid = create("School", new JSONObject().put("entityName", "Cedar School").put("area", "Baner")
                .put("cityName", "Pune"));
        // The admin membership lists the school on the admin's dashboard.
        member(admin, "school", sid, "admin");
        Activity dashboard = signInToDashboard(admin);
        tap(dashboard.findViewById(R.id.view_pager), "Cedar School");
        Activity school = AppHost.follow(dashboard);
        // the school's STUDENTS tab offers its admin the "Add" row
        showTab(school, 2);
        // Tapping the "Add Kid" row starts the create form, checked next by its type.
        tap(school.findViewById(R.id.view_pager), "Add Kid");
        Activity create = AppHost.follow(school);
        assertTrue(create instanceof KidCreateActivity);
        View form = create.getWindow().getDecorView();

        // A logo is picked before saving, and the stored kid's image URI must later point at an
        // uploaded file.
        EntityScreens.pickLogo(create);
        type(form, "Kid Name", "Arjun");
        // This address has no domain suffix. The create action refuses the form with the "Invalid
        // input" toast and leaves the screen open.
        type(form, "Parent Email", "parent@example");
        type(form, "Parent Phone", phone);
        Screens.menu(create, R.id.create_menu);
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        // Only the email is corrected. The other typed fields keep their values for the second
        // attempt.
        type(form, "Parent Email", "parent@example.com");
        Screens.menu(create, R.id.create_menu);
        // Waits for the form to finish, which signals that the kid was created.
        AppHost.waitFor(() -> create.isFinishing() ? true : null);

        // Looks up the new kid by name and school and takes the first match.
        JSONObject kid = find("Student", new JSONObject().put("entityName", "Arjun").put("schoolId", sid)).getJSONObject(0);
        assertTrue(kid.getString("smallImageUri").startsWith(ServerFixture.URL + "files/"));
        JSONObject guardian = kid.getJSONArray("allGuardianMetaList").getJSONObject(0);
        assertEquals("parent@example.com", guardian.getString("email"));
        // The ten typed digits are stored with the +91 prefix, so 9850000000 becomes
        // +919850000000.
        assertEquals("+91" + phone, guardian.getString("phone"));
        // The empty objectId shows that no account is linked yet, so the guardian stays an
        // invitation.
        assertEquals("", guardian.getString("objectId"));
        // The creator also gets exactly one admin membership on the new kid.
        assertEquals(1, find("Membership", new JSONObject().put("userId", admin).put("entityType", "student")
                .put("entityId", kid.getString("objectId")).put("role", "admin")).length());
        // The invitation goes out twice: an SMS that names the kid, sent to the +91 number, and a
        // mail to the parent's address.
        assertTrue(lastRecorded("sms").getString("text").contains("Arjun"));
        assertEquals("+91" + phone, lastRecorded("sms").getString("to"));
        assertEquals("parent@example.com", lastRecorded("mail").getString("to"));

        // the parent signs up, verifies the invited phone on the phone screen and finds the kid
        String parentEmail = ServerFixture.uniqueEmail("parent");
        // The parent is created with a verified email but no phone, so launching after login opens
        // the phone screen.
        ServerFixture.createUser(parentEmail, ServerFixture.PASSWORD, true, null, "Neha Kulkarni");
        ParseUser.logIn(parentEmail, ServerFixture.PASSWORD);
        Activity phoneSeek = AppHost.follow(AppHost.launch());
        ((EditText) phoneSeek.findViewById(R.id.phone_number)).setText(phone);
        phoneSeek.findViewById(R.id.send_button).performClick();
        // The invitation SMS was recorded earlier, so this waits until the latest SMS is of kind
        // phoneVerification. The code is that SMS's first word.
        String code = AppHost.waitFor(() -> "phoneVerification".equals(lastRecorded("sms").optString("kind"))
                ? lastRecorded("sms").getString("text").split(" ")[0] : null);
        ((EditText) phoneSeek.findViewById(R.id.verify_code)).setText(code);
        phoneSeek.findViewById(R.id.verify_button).performClick();
        // After verification the kid shows on the new parent's dashboard, so the invitation was
        // matched through the verified phone.
        Activity home = AppHost.follow(phoneSeek);
        text(home.findViewById(R.id.view_pager), "Arjun");
        // The school's guardian list for the kid now shows the parent by name and as connected.
        View guardians = Screens.open(home, NavigationHelper.getKidParentsUri("school", sid, "student",
                kid.getString("objectId"))).getWindow().getDecorView();
        text(guardians, "Neha Kulkarni");
        text(guardians, "Connected");
    }

    /**
     * Checks that the About tab shows the kid, the school, the payment and chat entries, both
     * guardians, and the class and school lines. The connected guardian appears by name and
     * relation, the pending one by email.
     */
    @Test
    public void aboutTabShowsKidGuardiansSchoolAndClass() throws Exception {
        Activity kid = kidDashboard();
        View pager = kid.findViewById(R.id.view_pager);
        text(pager, "Mira Rao");
        text(pager, "Lotus School");
        text(pager, "Payment");
        text(pager, "Parents Teachers Chat");
        text(pager, "Asha Rao");
        text(pager, "Mother");
        text(pager, "ravi@example.com");
        text(pager, "Sunflowers, Lotus School");
        // texts collects every shown string, and a frequency of 1 means the class line appears
        // only once.
        assertEquals(1, Collections.frequency(Screens.texts(pager), "Sunflowers, Lotus School"));
        text(pager, "Lotus School, Kothrud");
        text(pager, "Rate School");

        // Tapping the school address line starts the school's public view. The intent is read from
        // the activity's shadow and its address ends with the user and school ids.
        tap(pager, "Lotus School, Kothrud");
        Intent school = shadowOf(kid).getNextStartedActivity();
        assertTrue(school.getData().toString().endsWith("publicview/user/" + me + "/school/" + schoolId));

        // Tabs 1 and 3 are shown in turn, and tab 3 (Options) holds the unlink row.
        showTab(kid, 1);
        showTab(kid, 3);
        text(pager, "Unlink Mira Rao");
    }

    /**
     * A guardian fills in the rating dialog from the About tab. The review then shows on the tab
     * and is stored with the kid's and the reviewer's ids and names.
     */
    @Test
    public void guardianRatesTheKidsSchool() throws Exception {
        Activity kid = kidDashboard();
        View pager = kid.findViewById(R.id.view_pager);
        tap(pager, "Rate School");
        // The rating dialog is polled for because it does not exist yet when the tap returns.
        Dialog dialog = AppHost.waitFor(ShadowDialog::getLatestDialog);
        View box = dialog.getWindow().getDecorView();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(4);
        type(box, "Title", "Caring teachers");
        type(box, "Message", "Mira loves going there.");
        dialog.findViewById(R.id.ok_action).performClick();

        // The new review shows in the pager under its title.
        text(pager, "Caring teachers");
        // Takes the first review stored for the school. Its reviewer fields come from the
        // signed-in user and its student fields from the kid.
        JSONObject review = find("Review", new JSONObject().put("schoolId", schoolId)).getJSONObject(0);
        assertEquals(4, review.getInt("rating"));
        assertEquals("Mira loves going there.", review.getString("reviewMessage"));
        assertEquals(kidId, review.getString("studentId"));
        assertEquals("Mira Rao", review.getString("studentName"));
        assertEquals(me, review.getString("reviewerId"));
        assertEquals("Asha Rao", review.getString("reviewerName"));
    }

    /**
     * The diary tab opens on today's entries, and picking yesterday in the date list swaps them
     * for yesterday's.
     */
    @Test
    public void diaryTabShowsTheDaysEntriesAndAnotherDateLoads() throws Exception {
        Calendar today = Calendar.getInstance();
        // yesterday is a clone, so moving it back a day leaves today unchanged. add rolls over
        // month and year ends, so 1 March becomes the last day of February.
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // as the class diary stores them (CreateDiaryItemSchema): one for the whole class today, two yesterday
        Activity kid = kidDashboardWithDiary(today, yesterday);
        // Tab 2 is the diary, which opens on today's date.
        showTab(kid, 2);
        View pager = kid.findViewById(R.id.view_pager);
        text(pager, "Painting");
        // Yesterday's homework must not show while today is selected.
        assertFalse(shows(pager, "Read chapter 2"));

        // Date cells are labelled with the zero-padded day of the month, so the 5th reads "05".
        // Tapping yesterday's cell loads that date.
        tap(kid.findViewById(R.id.dateListView), String.format("%02d", yesterday.get(Calendar.DAY_OF_MONTH)));
        text(pager, "Read chapter 2");
        // The reward entry shows its reward's description, taken from rewardMetaList.
        text(pager, "Star of the day");
        assertFalse(shows(pager, "Painting"));
    }

    /**
     * This setup is leaner than kidDashboard, with no guardian list or addresses. The three diary
     * entries are created before sign-in, and the method returns the kid dashboard followed from
     * the dashboard.
     */
    private Activity kidDashboardWithDiary(Calendar today, Calendar yesterday) throws Exception {
        me = user("Asha Rao");
        schoolId = create("School", new JSONObject().put("entityName", "Lotus School").put("area", "Kothrud"));
        classId = create("Class", new JSONObject().put("entityName", "Sunflowers").put("schoolId", schoolId));
        kidId = create("Student", new JSONObject().put("entityName", "Mira Rao").put("schoolId", schoolId)
                .put("classIds", new JSONArray().put(classId)));
        member(me, "student", kidId, "guardian");
        // Today's entry is for the whole class and carries activityInfo. The two entries for
        // yesterday go only to this kid.
        entry(today, "activity", "Painting", new JSONObject().put("id", "art").put("title", "Art"), null, null);
        entry(yesterday, "homework", "Read chapter 2", null, null, kidId);
        entry(yesterday, "reward", "Well done", null, new JSONArray().put(new JSONObject()
                .put("objectId", "star").put("description", "Star of the day")), kidId);
        Activity dashboard = signInToDashboard(me);
        tap(dashboard.findViewById(R.id.view_pager), "Mira Rao");
        return AppHost.follow(dashboard);
    }

    /**
     * Stores one class diary entry dated by the calendar's year, month and day.
     */
    private void entry(Calendar day, String entryType, String title, JSONObject activityInfo, JSONArray rewards,
            String studentId) throws Exception {
        // Calendar.MONTH is zero-based, so a March day is saved with month 2. timezoneOffset is
        // the default zone's offset in milliseconds at that instant. With no studentId the entry
        // goes to the class_ channel with an empty student list. Otherwise it goes to the student_
        // channel and lists that kid.
        JSONObject e = new JSONObject().put("ctxType", "class").put("ctxId", classId)
                .put("year", day.get(Calendar.YEAR)).put("month", day.get(Calendar.MONTH))
                .put("day", day.get(Calendar.DAY_OF_MONTH))
                .put("timezoneOffset", TimeZone.getDefault().getOffset(day.getTimeInMillis()))
                .put("entryType", entryType).put("title", title).put("message", title + " notes")
                .put("senderName", "Ms Joshi")
                .put("channels", new JSONArray().put(studentId == null ? "class_" + classId : "student_" + studentId))
                .put("studentMetaList", studentId == null ? new JSONArray()
                        : new JSONArray().put(new JSONObject().put("objectId", studentId).put("entityName", "Mira Rao")));
        // activityInfo and rewardMetaList are set only when given. Otherwise the entry has no such
        // key at all, rather than a null value.
        if (activityInfo != null) {
            e.put("activityInfo", activityInfo);
        }
        if (rewards != null) {
            e.put("rewardMetaList", rewards);
        }
        create("DiaryEntry", e);
    }

    /**
     * Checks that the Options tab lists the kid's address, guardian, profile rows and links, and
     * that its rows start the right edit and holiday screens.
     */
    @Test
    public void optionsTabListsProfileAddressesGuardiansAndLinks() throws Exception {
        Activity kid = kidDashboard();
        showTab(kid, 3);
        View pager = kid.findViewById(R.id.view_pager);
        text(pager, "12 Lane Road");
        // The address's landmark and locality are shown together on one line.
        text(pager, "Park, Kothrud");
        text(pager, "Asha Rao");
        text(pager, "Date of birth");
        text(pager, "Curriculum");
        text(pager, "Holidays");
        text(pager, "Unlink Mira Rao");

        // Add address starts EditObjectActivity for this kid, with propName naming addressList as
        // the property to edit.
        tap(pager, "Add address");
        Intent add = shadowOf(kid).getNextStartedActivity();
        assertEquals(EditObjectActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getData().toString().contains("editobject/student/" + kidId));
        assertTrue(add.getData().toString().contains("propName=addressList"));

        // The holidays address names both the kid and the kid's school.
        tap(pager, "Holidays");
        Intent holidays = shadowOf(kid).getNextStartedActivity();
        assertTrue(holidays.getData().toString().endsWith("holidays/student/" + kidId + "/school/" + schoolId));
    }

    /**
     * The guardian list marks one guardian as connected and one as pending. Resending the pending
     * invite sends one more SMS, and Add guardian starts an edit of the guardian list.
     */
    @Test
    public void guardiansListAndResendInvite() throws Exception {
        Activity kid = kidDashboard();
        // the class's PARENTS tab opens this address for a kid (ParentsModel)
        Activity guardians = Screens.open(kid, NavigationHelper.getKidParentsUri("class", classId, "student", kidId));
        assertTrue(guardians instanceof KidGuardiansActivity);
        View list = guardians.getWindow().getDecorView();
        text(list, "Add guardian");
        text(list, "Connected");
        text(list, "Pending");
        text(list, "+919822000111");

        // The SMS count is taken first, so the assertion below demands exactly one new message
        // whatever the setup recorded.
        int before = ServerFixture.recorded("sms").size();
        // Opens the menu of the pending row, found by its phone, and picks Resend Invite.
        EntityScreens.rowMenu(guardians, "+919822000111", "Resend Invite");
        // Waits for the confirmation toast before counting SMS.
        AppHost.waitFor(() -> "Invite sent".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        List<JSONObject> sms = ServerFixture.recorded("sms");
        assertEquals(before + 1, sms.size());
        assertEquals("+919822000111", sms.get(sms.size() - 1).getString("to"));

        // Add guardian starts an edit of allGuardianMetaList.
        tap(list, "Add guardian");
        Intent add = shadowOf(guardians).getNextStartedActivity();
        assertTrue(add.getData().toString().contains("propName=allGuardianMetaList"));
    }

    /**
     * Unlinking from the Options tab closes the kid dashboard and turns the user's guardian entry
     * back into a pending one.
     */
    @Test
    public void aGuardianWhoUnlinksTheKidIsListedPendingAgain() throws Exception {
        Activity kid = kidDashboard();
        showTab(kid, 3);
        tap(kid.findViewById(R.id.view_pager), "Unlink Mira Rao");
        Dialog dialog = AppHost.waitFor(ShadowDialog::getLatestDialog);
        ((EditText) dialog.findViewById(R.id.code)).setText("YES");
        dialog.findViewById(R.id.verify_button).performClick();
        // The kid dashboard finishes once the unlink goes through.
        AppHost.waitFor(() -> kid.isFinishing() ? true : null);

        // In the school's guardian list the user now appears by the stored phone, and no row is
        // labelled Connected.
        View list = Screens.open(kid, NavigationHelper.getKidParentsUri("school", schoolId, "student", kidId))
                .getWindow().getDecorView();
        text(list, ServerFixture.rest("GET", "users/" + me, null).getString("phone"));
        assertFalse(Screens.texts(list).contains("Connected"));
    }

    /**
     * Returns the most recent recorded message of the given kind. get(size - 1) throws
     * IndexOutOfBoundsException when none is recorded.
     */
    private static JSONObject lastRecorded(String kind) throws Exception {
        List<JSONObject> all = ServerFixture.recorded(kind);
        return all.get(all.size() - 1);
    }
}
