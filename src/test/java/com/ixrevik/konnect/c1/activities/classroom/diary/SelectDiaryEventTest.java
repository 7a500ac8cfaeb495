package com.ixrevik.konnect.c1.activities.classroom.diary;

import static com.ixrevik.konnect.c1.ServerFixture.find;
import static com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport.itemAt;
import static com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport.itemWithText;
import static com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport.textOf;
import static com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport.waitForItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport;
import com.ixrevik.konnect.c1.activities.classroom.diary.create_diary_entry.CreateDiaryEntryActivity;
import com.ixrevik.konnect.c1.activities.classroom.diary.select_diary_event.SelectDiaryEventActivity;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The diary's Activity square: choosing an activity type, then the activity entry for a chosen student. */
@RunWith(AppTestRunner.class)
public class SelectDiaryEventTest {

    @Test
    public void pickAnActivityTypeAndSendItToAStudent() throws Exception {
        ClassroomTestSupport s = ClassroomTestSupport.seedAndSignIn();
        RecyclerView diary = ClassDiaryTest.openDiary(s);
        itemWithText(diary, R.id.title_text, "Activity").performClick();
        Activity types = AppHost.follow((Activity) diary.getContext());
        assertTrue(types instanceof SelectDiaryEventActivity);

        // the layout's fragment tag gives the fragment's list its own id
        RecyclerView list = waitForItems(types.findViewById(R.id.main_frag), 5);
        assertEquals("Meal", textOf(itemAt(list, 0), R.id.title_text));
        itemWithText(list, R.id.title_text, "Nap").performClick();
        Activity form = AppHost.follow(types);
        assertTrue(form instanceof CreateDiaryEntryActivity);
        assertEquals("nap", NavigationHelper.getParamValue(form.getIntent().getData(), "addId"));

        // the activity, recipients without the whole class, its default title, its time range and notes
        RecyclerView fields = waitForItems(form.findViewById(R.id.listView), 8);
        assertEquals("Nap", textOf(itemAt(fields, 0), R.id.title_text));
        assertEquals("Afternoon nap", textOf(itemAt(fields, 3), R.id.edit_text));
        assertEquals("From", textOf(itemAt(fields, 5), R.id.timeStartHeaderTitle));
        assertEquals("Slept well", textOf(itemAt(fields, 7), R.id.edit_text));

        itemAt(fields, 1).performClick();
        Dialog recipients = ShadowDialog.getLatestDialog();
        RecyclerView people = waitForItems(recipients.findViewById(R.id.listView), 3);
        assertEquals(3, people.getAdapter().getItemCount());
        itemWithText(people, R.id.title_text, "Asha").performClick();
        recipients.findViewById(R.id.done_button).performClick();
        CreateDiaryEntryTest.save(form);
        AppHost.waitFor(() -> form.isFinishing() ? form : null);

        JSONObject entry = find("DiaryEntry", new JSONObject().put("classId", s.classId)).getJSONObject(0);
        assertEquals("activity", entry.getString("entryType"));
        assertEquals("nap", entry.getJSONObject("activityInfo").getString("id"));
        assertEquals("Afternoon nap", entry.getString("title"));
        assertEquals("student_" + s.studentIds[0], entry.getJSONArray("channels").getString(0));
        assertEquals(1800000, entry.getLong("endDate") - entry.getLong("startDate"));
    }
}
