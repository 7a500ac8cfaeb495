/*
 * Drives the curriculum form against the server fixture, with a fresh CurriculumWorld per test
 * supplying a class and its users. The first test creates a curriculum from the dashboard's create
 * row. It adds a topic in the topic sub-form, hands that form's result back by hand with
 * receiveResult, saves, and checks the stored record. The second test seeds a curriculum, marks it
 * done with the days field emptied, then reopens it from the same dashboard and removes it.
 */
package com.ixrevik.konnect.c1.activities.curriculum;

import static com.ixrevik.konnect.c1.Screens.answer;
import static com.ixrevik.konnect.c1.Screens.menu;
import static com.ixrevik.konnect.c1.Screens.tapRow;
import static com.ixrevik.konnect.c1.Screens.type;
import static com.ixrevik.konnect.c1.Screens.waitForFinish;
import static com.ixrevik.konnect.c1.Screens.waitForText;
import static com.ixrevik.konnect.c1.ServerFixture.find;
import static com.ixrevik.konnect.c1.ServerFixture.get;
import static com.ixrevik.konnect.c1.activities.curriculum.CurriculumWorld.topic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.curriculum.addtopic.AddCurriculumTopicActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Creating a curriculum with a topic added in the topic form, and marking done / removing one. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class CurriculumCreateTest {
    private CurriculumWorld world;

    @Before
    public void setUp() throws Exception {
        world = new CurriculumWorld();
    }

    @Test
    public void createWithATopicAddedInTheTopicFormStoresItAndTheDashboardShowsIt() throws Exception {
        Activity dashboard = world.classCurriculum(world.adminEmail);
        tapRow(dashboard, "Create new curriculum");
        Activity form = AppHost.follow(dashboard);
        waitForText(form, "Topics");
        type(form, "Enter title here", "Nature walks");
        // Field hints are matched exactly as the screen shows them, spelling included.
        type(form, "Days for completition", "21");

        form.findViewById(R.id.add_topic_action).performClick();
        // The started intent is only peeked, so it can be reused below to address the topic form's
        // result to the same request.
        Intent started = shadowOf(form).peekNextStartedActivityForResult().intent;
        Activity addTopic = AppHost.follow(form);
        assertTrue(addTopic instanceof AddCurriculumTopicActivity);
        type(addTopic, "Enter topic title here", "Leaves and trees");
        type(addTopic, "This topic help student to learn", "Observation");
        menu(addTopic, R.id.curriculum_save);
        // Confirms the save dialog; without it the topic form would not finish.
        answer("YES");
        waitForFinish(addTopic);
        // The topic form finishes with RESULT_OK and an intent whose action extra is "SAVE_EDIT";
        // the test forwards that intent to the create form itself.
        assertEquals(Activity.RESULT_OK, shadowOf(addTopic).getResultCode());
        Intent result = shadowOf(addTopic).getResultIntent();
        assertEquals("SAVE_EDIT", result.getStringExtra("action"));
        shadowOf(form).receiveResult(started, Activity.RESULT_OK, result);
        waitForText(form, "Leaves and trees");

        menu(form, R.id.curriculum_save);
        answer("YES");
        waitForFinish(form);

        // Exactly one curriculum must be stored for the class, with the days saved as the integer
        // completionTime.
        JSONArray stored = find("Curriculum", new JSONObject().put("ctxType", "class").put("ctxId", world.classId));
        assertEquals(1, stored.length());
        JSONObject curriculum = stored.getJSONObject(0);
        assertEquals("Nature walks", curriculum.getString("title"));
        assertEquals(21, curriculum.getInt("completionTime"));
        JSONObject topic = curriculum.getJSONArray("topics").getJSONObject(0);
        assertEquals("Leaves and trees", topic.getString("topic"));
        assertEquals("Observation", topic.getString("learningSkill"));
        // The topic gets a generated id beginning "topic_".
        assertTrue(topic.getString("topicId").startsWith("topic_"));
    }

    @Test
    public void markDoneAndRemoveFromTheEditForm() throws Exception {
        // Seeds "Numbers" with 30 days, no status and one topic.
        String id = world.curriculum("Numbers", 30, null, topic("topic_1", "Counting to ten", null));
        Activity dashboard = world.classCurriculum(world.adminEmail);
        tapRow(dashboard, "Numbers");
        Activity form = AppHost.follow(dashboard);
        waitForText(form, "Counting to ten");
        // the days may be left empty: none are stored
        type(form, "Days for completition", "");
        menu(form, R.id.curriculum_mark_done);
        waitForFinish(form);
        assertEquals("completed", get("Curriculum", id).getString("status"));
        // Marking done sets the status to "completed", reads completionTime back as 0 and leaves
        // the topic untouched.
        assertEquals(0, get("Curriculum", id).getInt("completionTime"));
        assertEquals("Counting to ten", get("Curriculum", id).getJSONArray("topics").getJSONObject(0).getString("topic"));

        // The dashboard is still open after the form finishes, so the same row is tapped again to
        // reopen it.
        tapRow(dashboard, "Numbers");
        form = AppHost.follow(dashboard);
        waitForText(form, "Counting to ten");
        menu(form, R.id.curriculum_remove);
        answer("YES");
        waitForFinish(form);
        // After removal, a lookup by the curriculum's objectId finds nothing.
        assertEquals(0, find("Curriculum", new JSONObject().put("objectId", id)).length());
    }
}
