/*
 * Checks the teachers–parents chat list reached from a class dashboard. The test seeds a teacher's
 * class with two students, a parent user and one kid conversation owned by the first student,
 * holding two timestamped text messages. It then taps the chat row on the class dashboard and
 * checks the list in the activity that opens: a count of 2, the later message as the preview, and
 * a "Click to chat" placeholder for the student with no conversation. Tapping the first student's
 * row must start ConversationActivity on a path built from the class and student ids. The private
 * message helper writes records straight into the server fixture, so the screens only read what
 * was seeded.
 */
package com.ixrevik.konnect.c1.activities.classroom.chat_dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.classroom.Classroom;
import com.ixrevik.konnect.c1.activities.conversation.ConversationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The teachers–parents chat dashboard, opened from the class dashboard's chat row. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Classroom.TALL_SCREEN)
public class ChatDashboardTest {

    @Test
    public void chatDashboardShowsEachKidsLastMessageAndPendingCount() throws Exception {
        Classroom room = Classroom.withTeacher("Meera Rao");
        String aarav = room.student("Aarav", room.classId);
        room.student("Diya", room.classId);
        String parentId = ServerFixture.createUser(ServerFixture.uniqueEmail("parent"), ServerFixture.PASSWORD, true,
                "+919800000002", "Ravi");
        // The conversation's owner is the first student (ownerType student), so it belongs to that
        // child's row, and the second student is left without one.
        String conversation = ServerFixture.create("Announcement", new JSONObject().put("entityType", "kidConversation")
                .put("ownerType", "student").put("ownerId", aarav));
        // The offsets of 60 000 ms and 30 000 ms before now order the messages, so the second one
        // is the latest and is the preview text awaited below.
        long now = System.currentTimeMillis();
        message(conversation, parentId, "Good morning", now - 60000);
        message(conversation, parentId, "Is Aarav's homework due today?", now - 30000);

        Activity dashboard = Classroom.classDashboard();
        Screens.waitForText(dashboard, "Teachers - Parents Chat");
        // Exactly one "2" must appear on the class dashboard, matching the two seeded messages;
        // any other "2" on the page would make this count fail.
        assertEquals(1, Classroom.texts(dashboard, "2").size());
        // waitForText returns the matching view, so the same call both waits for the row and
        // supplies the view to tap.
        Screens.tap(Screens.waitForText(dashboard, "Teachers - Parents Chat"));
        Activity chats = AppHost.follow(dashboard);
        assertTrue(chats instanceof ChatDashboardActivity);

        Screens.waitForText(chats, "Is Aarav's homework due today?");
        assertEquals(1, Classroom.texts(chats, "2").size());
        assertEquals(1, Classroom.texts(chats, "Tulips").size());
        assertEquals(1, Classroom.texts(chats, "Diya").size());
        // The second student has no conversation, so its row shows the placeholder, and it must
        // appear exactly once.
        assertEquals(1, Classroom.texts(chats, "Click to chat").size());

        Screens.tap(Screens.waitForText(chats, "Aarav"));
        // The row tap is not followed with AppHost here; the intent is read from the shadow's
        // record of started activities instead.
        Intent opened = shadowOf(chats).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        // The path chains the class id, the student id and the kid conversation segment, which
        // repeats the student id, and ends in /admin.
        assertEquals("/conversation/class/" + room.classId + "/student/" + aarav + "/kidConversation/" + aarav
                + "/admin", opened.getData().getPath());
    }

    /**
     * Writes one text Message record for the conversation. messagePart is stored as a JSON string
     * made with toString, not as a nested object, and the timestamp decides which message is
     * newest.
     */
    private static void message(String conversation, String senderId, String text, long timestamp)
            throws Exception {
        ServerFixture.create("Message", new JSONObject().put("conversationId", conversation)
                .put("senderId", senderId).put("senderName", "Ravi").put("messageType", "text")
                .put("messagePart", new JSONObject().put("message", text).toString()).put("timestamp", timestamp));
    }
}
