/*
 * Writes diary entries through CreateDiaryEntryActivity, reached from the add squares of the class
 * diary opened by ClassDiaryTest.openDiary. The first test saves a homework entry to the whole
 * class, having first been refused on a too-short title, with the title and description filled
 * from a seeded school template. It then reopens that entry from today's date and edits it in
 * place. The second test picks a single student as the recipient, then a reward. Each save goes
 * through the save helper's toolbar menu action, and the result is checked in the DiaryEntry
 * records of the server fixture.
 */
package com.ixrevik.konnect.c1.activities.classroom.diary;

import static com.ixrevik.konnect.c1.Screens.waitForToast;
import static com.ixrevik.konnect.c1.ServerFixture.find;
import static com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport.itemAt;
import static com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport.itemWithText;
import static com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport.textOf;
import static com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport.waitForItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport;
import com.ixrevik.konnect.c1.activities.classroom.diary.create_diary_entry.CreateDiaryEntryActivity;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import com.ixrevik.konnect.c1.ServerFixture;
import java.util.Calendar;

/** Writing diary entries from the class diary's add squares, and editing today's entry. */
@RunWith(AppTestRunner.class)
public class CreateDiaryEntryTest {

    @Test
    public void homeworkFromATemplateToTheClassThenEditIt() throws Exception {
        ClassroomTestSupport s = ClassroomTestSupport.seedAndSignIn();
        String type = "diary_homework";
        // The template's meta lists two item ids and itemList gives their values. Both are named
        // from the type string plus "_title" or "_notes", and the form matches on these names when
        // it fills its title and description fields.
        ServerFixture.create("Template", new JSONObject().put("schoolId", s.schoolId)
                .put("templateType", type).put("templateData", new JSONObject()
                        .put("meta", new JSONObject().put("id", type).put("itemMetaList", new JSONArray()
                                .put(new JSONObject().put("id", type + "_title"))
                                .put(new JSONObject().put("id", type + "_notes"))))
                        .put("itemList", new JSONArray()
                                .put(new JSONObject().put("name", type + "_title").put("value", "Colouring"))
                                .put(new JSONObject().put("name", type + "_notes").put("value", "Colour page 4")))));
        RecyclerView diary = ClassDiaryTest.openDiary(s);
        // The diary list's context is the class dashboard activity, which is the activity followed
        // when the add square starts the form.
        Activity klass = (Activity) diary.getContext();

        itemWithText(diary, R.id.title_text, "Diary Entry").performClick();
        Activity form = AppHost.follow(klass);
        assertTrue(form instanceof CreateDiaryEntryActivity);
        // The form has five rows. Row 0 holds the recipient ("Class" by default), row 2 the title
        // field and row 4 the description field, as the checks below use them.
        RecyclerView fields = waitForItems(form.findViewById(R.id.listView), 5);
        assertEquals("Class", textOf(itemAt(fields, 0), R.id.action_title));

        // too short for the app's own rules
        ((EditText) itemAt(fields, 2).findViewById(R.id.edit_text)).setText("Hi");
        save(form);
        waitForToast("Invalid input");
        assertFalse(form.isFinishing());

        // the template fills the title and the description
        form.findViewById(R.id.addImage).performClick();
        Dialog templates = ShadowDialog.getLatestDialog();
        RecyclerView choices = waitForItems(templates.findViewById(R.id.listView), 1);
        itemAt(choices, 0).performClick();
        templates.findViewById(R.id.done_button).performClick();
        // The wait ends once the template's title value appears in row 2; only then is the
        // description value in row 4 checked.
        AppHost.waitFor(() -> "Colouring".equals(textOf(itemAt(fields, 2), R.id.edit_text)) ? fields : null);
        assertEquals("Colour page 4", textOf(itemAt(fields, 4), R.id.edit_text));
        save(form);
        AppHost.waitFor(() -> form.isFinishing() ? form : null);

        JSONArray stored = find("DiaryEntry", new JSONObject().put("classId", s.classId));
        assertEquals(1, stored.length());
        JSONObject entry = stored.getJSONObject(0);
        assertEquals("Colouring", entry.getString("title"));
        // Sent to the class, the entry's first channel is "class_" plus the class id, and it
        // records three student ids and today's day of the month.
        assertEquals("class_" + s.classId, entry.getJSONArray("channels").getString(0));
        assertEquals(3, entry.getJSONArray("studentIds").length());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), entry.getInt("day"));

        // back in the diary, today again: the entry is there and opens for editing
        RecyclerView dates = ClassDiaryTest.dateList(diary);
        // Clicking the selected date square again reloads today's list, so the entry just saved
        // appears in it.
        itemAt(dates, ((MixedListAdapter) dates.getAdapter())
                .getSelectedItems().get(0)).performClick();
        // itemWithText throws an AssertionError while the reloaded list still lacks the entry.
        // Catching it and returning null keeps waitFor polling instead of failing the test.
        AppHost.waitFor(() -> {
            try {
                return itemWithText(diary, R.id.title_text, "Colouring");
            } catch (AssertionError notYet) {
                return null;
            }
        }).performClick();
        Activity edit = AppHost.follow(klass);
        RecyclerView editFields = waitForItems(edit.findViewById(R.id.listView), 5);
        assertEquals("Colouring", textOf(itemAt(editFields, 2), R.id.edit_text));
        ((EditText) itemAt(editFields, 4).findViewById(R.id.edit_text)).setText("Colour page 5");
        save(edit);
        AppHost.waitFor(() -> edit.isFinishing() ? edit : null);
        JSONArray updated = find("DiaryEntry", new JSONObject().put("classId", s.classId));
        assertEquals(1, updated.length());
        // The same objectId, with still one record stored, shows that saving the edit updated the
        // entry rather than creating a second one.
        assertEquals(entry.getString("objectId"), updated.getJSONObject(0).getString("objectId"));
        assertEquals("Colour page 5", updated.getJSONObject(0).getString("message"));
    }

    @Test
    public void rewardForOneStudent() throws Exception {
        ClassroomTestSupport s = ClassroomTestSupport.seedAndSignIn();
        RecyclerView diary = ClassDiaryTest.openDiary(s);
        itemWithText(diary, R.id.title_text, "Reward").performClick();
        Activity form = AppHost.follow((Activity) diary.getContext());
        RecyclerView fields = waitForItems(form.findViewById(R.id.listView), 3);

        // recipients: Bala only, instead of the class
        itemAt(fields, 0).performClick();
        Dialog recipients = ShadowDialog.getLatestDialog();
        RecyclerView people = waitForItems(recipients.findViewById(R.id.listView), 4);
        // The class-wide choice is tapped off before the student is tapped on, so only that
        // student is the recipient; row 0 then shows the student's name.
        itemWithText(people, R.id.title_text, "Class").performClick();
        itemWithText(people, R.id.title_text, "Bala").performClick();
        recipients.findViewById(R.id.done_button).performClick();
        AppHost.waitFor(() -> "Bala".equals(textOf(itemAt(fields, 0), R.id.action_title)) ? fields : null);

        // The reward row holds its own nested list, which must reach nine choices before one is
        // picked.
        RecyclerView rewards = waitForItems(itemAt(fields, 2).findViewById(R.id.edit_list), 9);
        itemWithText(rewards, R.id.title_text, "Smart").performClick();
        save(form);
        AppHost.waitFor(() -> form.isFinishing() ? form : null);

        JSONObject entry = find("DiaryEntry", new JSONObject().put("classId", s.classId)).getJSONObject(0);
        assertEquals("smart", entry.getJSONArray("rewardMetaList").getJSONObject(0).getString("custom1"));
        // Sent to one student, the channel becomes "student_" plus that student's id, and
        // studentIds holds only that id.
        assertEquals("student_" + s.studentIds[1], entry.getJSONArray("channels").getString(0));
        assertEquals(1, entry.getJSONArray("studentIds").length());
        assertEquals(s.studentIds[1], entry.getJSONArray("studentIds").getString(0));
    }

    /**
     * Runs the toolbar's create menu item directly. performIdentifierAction returns false when no
     * item with that id is found, and the assert turns that into a test failure.
     */
    static void save(Activity form) {
        Toolbar toolbar = form.findViewById(R.id.toolbar_actionbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.create_menu, 0));
    }
}
