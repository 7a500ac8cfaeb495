/*
 * Works on one curriculum with two topics, opening each topic from the admin's class dashboard.
 * The test adds a note to the first topic and saves it. It then marks the second topic done and
 * finally deletes it, re-reading the stored curriculum after each step.
 */
package com.ixrevik.konnect.c1.activities.curriculum;

import static com.ixrevik.konnect.c1.Screens.answer;
import static com.ixrevik.konnect.c1.Screens.idle;
import static com.ixrevik.konnect.c1.Screens.menu;
import static com.ixrevik.konnect.c1.Screens.rowOf;
import static com.ixrevik.konnect.c1.Screens.tapRow;
import static com.ixrevik.konnect.c1.Screens.waitForFinish;
import static com.ixrevik.konnect.c1.Screens.waitForText;
import static com.ixrevik.konnect.c1.ServerFixture.get;
import static com.ixrevik.konnect.c1.activities.curriculum.CurriculumWorld.topic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.curriculum.topic_view.CurriculumTopicViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** One topic of a curriculum opened from the dashboard: its notes, a new note, mark done, delete. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class CurriculumTopicViewTest {
    private CurriculumWorld world;
    /**
     * Set in setUp and read by topicOf to look up the stored curriculum.
     */
    private String curriculumId;

    @Before
    public void setUp() throws Exception {
        world = new CurriculumWorld();
        // topic_1 starts with one note; topic_2 has none.
        curriculumId = world.curriculum("Numbers", 30, null,
                topic("topic_1", "Counting to ten", null, "Used beads"), topic("topic_2", "Shapes", null));
    }

    @Test
    public void addANoteSavesItMarkDoneAndDeleteChangeTheStoredTopic() throws Exception {
        Activity dashboard = world.classCurriculum(world.adminEmail);
        tapRow(dashboard, "Counting to ten");
        Activity topicView = AppHost.follow(dashboard);
        assertTrue(topicView instanceof CurriculumTopicViewActivity);
        waitForText(topicView, "Used beads");
        assertEquals("Counting to ten", ((AppCompatActivity) topicView).getSupportActionBar().getTitle());

        // The note entry row is found through its save button, and the text is typed into that
        // row's edit field.
        View entry = rowOf(topicView.findViewById(R.id.save_button));
        ((EditText) entry.findViewById(R.id.edit_text)).setText("Counted crayons");
        entry.findViewById(R.id.save_button).performClick();
        // Lets queued work run so that the added note can be shown before the wait.
        idle();
        waitForText(topicView, "Counted crayons");
        menu(topicView, R.id.curriculum_save);
        answer("YES");
        waitForFinish(topicView);
        JSONObject stored = topicOf(0);
        assertEquals("topic_1", stored.getString("topicId"));
        assertEquals("Counting to ten", stored.getString("topic"));
        JSONArray notes = stored.getJSONArray("notes");
        // The new note is stored first, ahead of the existing "Used beads".
        assertEquals("Counted crayons", notes.getJSONObject(0).getString("note"));
        assertEquals("Used beads", notes.getJSONObject(1).getString("note"));

        tapRow(dashboard, "Shapes");
        topicView = AppHost.follow(dashboard);
        waitForText(topicView, "About Shapes");
        menu(topicView, R.id.curriculum_mark_done);
        waitForFinish(topicView);
        // Marking done finishes the screen without a dialog and stores status "completed" on the
        // second topic.
        assertEquals("completed", topicOf(1).getString("status"));

        tapRow(dashboard, "Shapes");
        topicView = AppHost.follow(dashboard);
        waitForText(topicView, "About Shapes");
        menu(topicView, R.id.curriculum_remove);
        answer("YES");
        waitForFinish(topicView);
        // After deletion only topic_1 is left in the stored topics.
        JSONArray topics = get("Curriculum", curriculumId).getJSONArray("topics");
        assertEquals(1, topics.length());
        assertEquals("topic_1", topics.getJSONObject(0).getString("topicId"));
    }

    /**
     * Reads the curriculum from the server on each call, so it reflects the latest save; index is
     * the topic's position in the stored topics array.
     */
    private JSONObject topicOf(int index) throws Exception {
        return get("Curriculum", curriculumId).getJSONArray("topics").getJSONObject(index);
    }
}
