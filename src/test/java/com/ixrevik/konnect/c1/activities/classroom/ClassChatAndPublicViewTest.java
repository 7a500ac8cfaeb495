package com.ixrevik.konnect.c1.activities.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.classroom.chat_dashboard.ChatDashboardActivity;
import com.ixrevik.konnect.c1.activities.classroom.class_public_view.ClassPublicViewActivity;
import com.ixrevik.konnect.c1.activities.conversation.ConversationActivity;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The teachers–parents chat dashboard of a class, and the class's public view. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Classroom.TALL_SCREEN)
public class ClassChatAndPublicViewTest {

    @Test
    public void chatDashboardShowsEachKidsLastMessageAndPendingCount() throws Exception {
        Classroom room = Classroom.withTeacher("Meera Rao");
        String aarav = room.student("Aarav", room.classId);
        room.student("Diya", room.classId);
        String parentId = ServerFixture.createUser(ServerFixture.uniqueEmail("parent"), "secret123", true,
                "+919800000002", "Ravi");
        String conversation = Classroom.create("Conversation", new JSONObject().put("entityType", "student")
                .put("entityId", aarav));
        long now = System.currentTimeMillis();
        message(conversation, parentId, "Good morning", now - 60000);
        message(conversation, parentId, "Is Aarav's homework due today?", now - 30000);

        Activity dashboard = Classroom.classDashboard();
        Classroom.waitForText(dashboard, "Teachers - Parents Chat");
        assertEquals(1, Classroom.texts(dashboard, "2").size());
        Classroom.tap(Classroom.waitForText(dashboard, "Teachers - Parents Chat"));
        Activity chats = AppHost.follow(dashboard);
        assertTrue(chats instanceof ChatDashboardActivity);

        Classroom.waitForText(chats, "Is Aarav's homework due today?");
        assertEquals(1, Classroom.texts(chats, "2").size());
        assertEquals(1, Classroom.texts(chats, "Tulips").size());
        assertEquals(1, Classroom.texts(chats, "Diya").size());
        assertEquals(1, Classroom.texts(chats, "Click to chat").size());

        Classroom.tap(Classroom.waitForText(chats, "Aarav"));
        Intent opened = shadowOf(chats).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("/conversation/class/" + room.classId + "/student/" + aarav + "/kidConversation/" + aarav
                + "/admin", opened.getData().getPath());
    }

    @Test
    public void publicViewShowsTheClassTeacherAndStoryBoard() throws Exception {
        Classroom room = Classroom.withTeacher("Meera Rao");
        Classroom.create("Feed", new JSONObject().put("ownerType", "class").put("ownerId", room.classId)
                .put("senderName", "Meera Rao").put("subject", "Sports day").put("message", "Races at 10")
                .put("itemsList", new JSONArray()));

        Activity home = Classroom.userDashboard();
        NavigationHelper.navigateToUri(home, NavigationHelper.getPublicViewUri("class", room.classId));
        Activity view = AppHost.follow(home);
        assertTrue(view instanceof ClassPublicViewActivity);

        Classroom.waitForText(view, "Sports day");
        assertEquals(1, Classroom.texts(view, "Tulips").size());
        assertEquals(2, Classroom.texts(view, "Class Teacher").size());
        assertEquals(1, Classroom.texts(view, "+919800000001").size());
        Classroom.tap(Classroom.waitForText(view, "+919800000001"));
        Intent dial = shadowOf(view).getNextStartedActivity();
        assertEquals("tel:+919800000001", dial.getDataString());
    }

    private static void message(String conversation, String senderId, String text, long timestamp)
            throws Exception {
        Classroom.create("ConversationMessage", new JSONObject().put("conversationId", conversation)
                .put("senderId", senderId).put("senderName", "Ravi").put("messageType", "text")
                .put("messagePart", new JSONObject().put("message", text).toString()).put("timestamp", timestamp));
    }
}
