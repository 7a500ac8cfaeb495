package com.ixrevik.konnect.c1.activities.curriculum;

import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.ServerFixture.member;

import android.app.Activity;

import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared setup of the curriculum and website tests: a school with a class and a kid, the school's admin
 * and the kid's guardian (stored as stubs/server/README.md describes), and curricula stored as the stand-in
 * stores them.
 */
public final class CurriculumWorld {

    public final String schoolId;
    public final String classId;
    public final String kidId;
    public final String adminEmail;
    public final String guardianEmail;

    public CurriculumWorld() throws Exception {
        schoolId = create("School", new JSONObject().put("entityName", "Green Park School"));
        classId = create("Class", new JSONObject().put("entityName", "Nursery A").put("schoolId", schoolId));
        kidId = create("Student", new JSONObject().put("entityName", "Asha Rao").put("schoolId", schoolId)
                .put("classIds", new JSONArray().put(classId)));
        adminEmail = ServerFixture.uniqueEmail("cur-admin");
        member(ServerFixture.createUser(adminEmail, ServerFixture.PASSWORD, true, "+919800000011", "Meera Admin"),
                "school", schoolId, "admin");
        guardianEmail = ServerFixture.uniqueEmail("cur-parent");
        member(ServerFixture.createUser(guardianEmail, ServerFixture.PASSWORD, true, "+919800000012", "Ravi Rao"),
                "student", kidId, "guardian");
    }

    /** A topic as the curriculum form posts it. */
    static JSONObject topic(String id, String name, String status, String... notes) throws Exception {
        JSONArray noteList = new JSONArray();
        for (int i = 0; i < notes.length; i++) {
            noteList.put(new JSONObject().put("id", "note_" + i).put("note", notes[i]).put("timestamp", 1700000000000L));
        }
        return new JSONObject().put("topicId", id).put("topic", name).put("learningSkill", "Counting")
                .put("description", "About " + name).put("status", status).put("timestamp", 1700000000000L)
                .put("notes", noteList);
    }

    /** A stored curriculum of the class, as the stand-in stores a saved one. */
    String curriculum(String title, int days, String status, JSONObject... topics) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject t : topics) {
            list.put(t);
        }
        JSONObject c = new JSONObject().put("ctxType", "class").put("ctxId", classId).put("title", title)
                .put("completionTime", days).put("timestamp", 1700000000000L).put("topics", list);
        if (status != null) {
            c.put("status", status);
        }
        return create("Curriculum", c);
    }

    /** The class options' "Curriculum" row. */
    Activity classCurriculum(String email) throws Exception {
        return Screens.open(Screens.signInAndLaunch(email), NavigationHelper.getCurriculumDashboardUri("class", classId));
    }

}
