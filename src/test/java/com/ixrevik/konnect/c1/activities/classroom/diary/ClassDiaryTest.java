/*
 * Tests the class diary on the class dashboard's DIARY tab. Entries are seeded straight into the
 * server fixture through ClassroomTestSupport.diaryEntry, and openDiary reaches the tab by
 * navigating to the class dashboard URI and selecting the tab. dateList then finds the date strip
 * beside the list by walking up the view tree. The tests check today's entries and the admin rows,
 * switching to an earlier date, that switch under a zone west of UTC, and e-mailing today's diary
 * to a guardian, which is confirmed through the server fixture's recorded mail.
 */
package com.ixrevik.konnect.c1.activities.classroom.diary;

import static com.ixrevik.konnect.c1.Screens.waitForToast;
import static com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport.itemAt;
import static com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport.itemWithText;
import static com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport.textOf;
import static com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport.waitForItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport;
import com.ixrevik.konnect.c1.activities.classroom.class_dashboard.ClassDashboardActivity;
import com.ixrevik.konnect.c1.activities.classroom.diary.class_diary.ClassDiaryFragment;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The class diary (the class dashboard's DIARY tab): a day's entries, other dates, e-mailing today's diary. */
@RunWith(AppTestRunner.class)
public class ClassDiaryTest {

    @Test
    public void todaysDiaryWithItsEntriesThenAnEarlierDate() throws Exception {
        // The returned support object supplies the school, class and student ids, and it seeds the
        // entries below.
        ClassroomTestSupport s = ClassroomTestSupport.seedAndSignIn();
        Calendar today = Calendar.getInstance();
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DAY_OF_MONTH, -2);
        // A last argument of -1 gives a class-wide entry, shown with "Class" as its recipient; the
        // reward below passes 1 and is shown with a single student's name instead.
        s.diaryEntry(today, new JSONObject().put("title", "Colour the apple").put("message", "Page 4 of the book"), -1);
        s.diaryEntry(today, new JSONObject().put("message", "Well done").put("rewardMetaList", new JSONArray()
                .put(new JSONObject().put("title", "Smart").put("description", "I am Smart").put("custom1", "smart"))), 1);
        s.diaryEntry(earlier, new JSONObject().put("title", "Bring a leaf").put("message", "Any green leaf"), -1);

        RecyclerView list = openDiary(s);
        RecyclerView dates = dateList(list);
        // two days with entries, padded by two disabled days before and two after; today is selected
        assertEquals(12, dates.getAdapter().getItemCount());
        // Exactly one date square is selected when the diary opens, and it must be today's.
        List<Integer> selected = ((MixedListAdapter) dates.getAdapter()).getSelectedItems();
        assertEquals(1, selected.size());
        // Day numbers are zero-padded to two digits, so the 5th of the month is looked up as "05".
        assertEquals(String.format("%02d", today.get(Calendar.DAY_OF_MONTH)),
                textOf(itemAt(dates, selected.get(0)), R.id.title_view));

        // an admin on today: the add squares, the day's entries with their recipients, the e-mail row
        itemWithText(list, R.id.title_text, "Diary Entry");
        itemWithText(list, R.id.title_text, "Reward");
        itemWithText(list, R.id.title_text, "Activity");
        // The subtitle of each entry is its recipient: "Class" for the class-wide entry, a
        // student's name for the single-student reward.
        assertEquals("Class", textOf(itemWithText(list, R.id.title_text, "Colour the apple"), R.id.subtitle_text));
        assertEquals("Bala", textOf(itemWithText(list, R.id.title_text, "I am Smart"), R.id.subtitle_text));
        itemWithText(list, R.id.title_view, "Email today's diary");

        // the earlier date: that day's entry only, read-only
        String earlierDay = String.format("%02d", earlier.get(Calendar.DAY_OF_MONTH));
        itemWithText(dates, R.id.title_view, earlierDay).performClick();
        // The list is reloaded for the chosen day, and the wait ends only when it holds exactly
        // three items, the size expected for the earlier, read-only day with one entry.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 3 ? list : null);
        assertEquals("Any green leaf", textOf(itemWithText(list, R.id.title_text, "Bring a leaf"), R.id.body_text));
        // The selection must have moved to the clicked square, so the selected square's day number
        // is read again from the adapter.
        assertEquals(earlierDay, textOf(itemAt(dates, ((MixedListAdapter) dates.getAdapter()).getSelectedItems().get(0)),
                R.id.title_view));
    }

    @Test
    public void anEarlierDateWestOfUtcLoadsThatDay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is swapped for one west of UTC and restored in finally, so later tests
        // in the same JVM get the original zone back even when an assertion here fails.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            ClassroomTestSupport s = ClassroomTestSupport.seedAndSignIn();
            Calendar earlier = Calendar.getInstance();
            // Yesterday is taken in the swapped zone. The checks below expect that local day's
            // entry and weekday, not a neighbouring day's shifted by the zone offset.
            earlier.add(Calendar.DAY_OF_MONTH, -1);
            s.diaryEntry(earlier, new JSONObject().put("title", "Bring a leaf").put("message", "Any green leaf"), -1);

            RecyclerView list = openDiary(s);
            RecyclerView dates = dateList(list);
            String earlierDay = String.format("%02d", earlier.get(Calendar.DAY_OF_MONTH));
            itemWithText(dates, R.id.title_view, earlierDay).performClick();
            AppHost.waitFor(() -> list.getAdapter().getItemCount() == 3 ? list : null);
            itemWithText(list, R.id.title_text, "Bring a leaf");
            View square = itemAt(dates, ((MixedListAdapter) dates.getAdapter()).getSelectedItems().get(0));
            assertEquals(earlierDay, textOf(square, R.id.title_view));
            // the weekday under the day number is that same day's
            assertEquals(new SimpleDateFormat("EE").format(earlier.getTime()), textOf(square, R.id.subtitle_view));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void emailTodaysDiaryToTheGuardians() throws Exception {
        ClassroomTestSupport s = ClassroomTestSupport.seedAndSignIn();
        String parent = ServerFixture.uniqueEmail("parent");
        String parentId = ServerFixture.createUser(parent, ServerFixture.PASSWORD, true, null, "Parent Priya");
        // A guardian membership on the first student is the link the mail check relies on: the
        // test expects this parent's address as the first recipient.
        ServerFixture.create("Membership", new JSONObject().put("userId", parentId).put("entityType", "student")
                .put("entityId", s.studentIds[0]).put("role", "guardian"));
        s.diaryEntry(Calendar.getInstance(), new JSONObject().put("title", "Colour the apple")
                .put("message", "Page 4 of the book"), -1);
        // Counting mails already recorded makes the check below need exactly one new mail, however
        // many earlier tests have sent.
        int mailsBefore = ServerFixture.recorded("mail").size();

        RecyclerView list = openDiary(s);
        itemWithText(list, R.id.title_view, "Email today's diary").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.code)).setText("YES");
        confirm.findViewById(R.id.verify_button).performClick();
        waitForToast("Email sent successfully");
        assertFalse(confirm.isShowing());

        List<JSONObject> mails = ServerFixture.recorded("mail");
        assertEquals(mailsBefore + 1, mails.size());
        // The newest recorded mail is the last in the list.
        JSONObject mail = mails.get(mails.size() - 1);
        assertEquals("diary", mail.getString("kind"));
        assertEquals(parent, mail.getJSONArray("to").getString(0));
        assertTrue(mail.getString("subject").startsWith("Nursery A diary"));
        // The body lists each entry as its title, the recipient in parentheses, a newline, then
        // its message.
        assertTrue(mail.getString("text").contains("Colour the apple (Class)\nPage 4 of the book"));
    }

    /** The date strip beside the diary's list. */
    static RecyclerView dateList(RecyclerView list) {
        // Starts at the list itself and climbs one parent at a time until some ancestor contains
        // the date strip, then returns the strip found from that ancestor.
        View v = list;
        while (v.findViewById(R.id.dateListView) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(R.id.dateListView);
    }

    /** The class dashboard opened as the user dashboard's class card opens it, on its DIARY tab. */
    static RecyclerView openDiary(ClassroomTestSupport s) throws Exception {
        Activity dashboard = Screens.dashboard();
        NavigationHelper.navigateToUri(dashboard, NavigationHelper.getDashboardUri("school", s.schoolId, "class", s.classId));
        Activity klass = AppHost.follow(dashboard);
        assertTrue(klass instanceof ClassDashboardActivity);
        TabLayout tabs = klass.findViewById(R.id.sliding_tabs);
        // The DIARY tab is selected by its position, index 2, so changing the tab order would
        // break this helper and every test that uses it.
        tabs.getTabAt(2).select();
        RecyclerView list = AppHost.waitFor(() -> {
            for (Fragment f : klass.getFragmentManager().getFragments()) {
                // A non-null view means the fragment has built its layout; a diary fragment
                // without a view yet is skipped, so the wait goes on.
                if (f instanceof ClassDiaryFragment && f.getView() != null) {
                    return (RecyclerView) f.getView().findViewById(R.id.listView);
                }
            }
            return null;
        });
        // waitForItems is given 1 as the count, so callers get the list back only after that wait
        // succeeds.
        return waitForItems(list, 1);
    }
}
