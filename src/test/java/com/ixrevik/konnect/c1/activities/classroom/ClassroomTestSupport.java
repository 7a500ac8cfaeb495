package com.ixrevik.konnect.c1.activities.classroom;

import static com.ixrevik.konnect.c1.ServerFixture.create;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.ServerFixture;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Shared setup of the classroom tests: a school with a class of three students and its teacher (the class's
 * admin) on the server stand-in, the teacher signed in, diary entries stored as the stand-in stores them; and
 * small helpers to read and tap the screens' lists.
 */
public class ClassroomTestSupport {
    public static final String[] STUDENTS = {"Asha", "Bala", "Chitra"};

    public String teacherId;
    public String schoolId;
    public String classId;
    public String[] studentIds = new String[STUDENTS.length];

    /** Seeds the school, class, students and the teacher's memberships, signs the teacher in. */
    public static ClassroomTestSupport seedAndSignIn() throws Exception {
        ClassroomTestSupport s = new ClassroomTestSupport();
        String email = ServerFixture.uniqueEmail("teacher");
        s.teacherId = ServerFixture.createUser(email, ServerFixture.PASSWORD, true, "+919800000001", "Teacher Tara");
        s.schoolId = create("School", new JSONObject().put("entityName", "Sunrise School"));
        s.classId = create("Class", new JSONObject().put("entityName", "Nursery A").put("classType", "nursery")
                .put("schoolId", s.schoolId));
        for (int i = 0; i < STUDENTS.length; i++) {
            s.studentIds[i] = create("Student", new JSONObject().put("entityName", STUDENTS[i])
                    .put("schoolId", s.schoolId).put("classIds", new JSONArray().put(s.classId)));
        }
        create("Membership", new JSONObject().put("userId", s.teacherId).put("entityType", "class")
                .put("entityId", s.classId).put("role", "admin"));
        ParseUser.logIn(email, ServerFixture.PASSWORD);
        return s;
    }

    /**
     * A diary entry of the class on {@code day}, stored as the diary stand-in stores a saved one, sent by the
     * teacher to the whole class ({@code student} -1) or to one student.
     */
    public String diaryEntry(Calendar day, JSONObject fields, int student) throws Exception {
        Calendar midnight = Calendar.getInstance();
        midnight.clear();
        midnight.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        long offset = TimeZone.getDefault().getOffset(midnight.getTimeInMillis());
        JSONArray metas = new JSONArray();
        JSONArray channels = new JSONArray();
        for (int i = 0; i < STUDENTS.length; i++) {
            if (student == -1 || student == i) {
                metas.put(new JSONObject().put("objectId", studentIds[i]).put("entityType", "student")
                        .put("entityName", STUDENTS[i]));
            }
        }
        channels.put(student == -1 ? "class_" + classId : "student_" + studentIds[student]);
        fields.put("classId", classId).put("schoolId", schoolId).put("ctxType", "class").put("ctxId", classId)
                .put("year", day.get(Calendar.YEAR)).put("month", day.get(Calendar.MONTH))
                .put("day", day.get(Calendar.DAY_OF_MONTH)).put("timezoneOffset", offset)
                .put("diaryDate", midnight.getTimeInMillis()).put("senderId", teacherId)
                .put("senderName", "Teacher Tara").put("channels", channels).put("studentMetaList", metas)
                .put("studentIds", new JSONArray()).put("startDate", 0).put("endDate", 0);
        for (int i = 0; i < metas.length(); i++) {
            fields.getJSONArray("studentIds").put(metas.getJSONObject(i).getString("objectId"));
        }
        return create("DiaryEntry", fields);
    }

    /** Waits until the list has at least {@code count} items and shows its first. */
    public static RecyclerView waitForItems(RecyclerView list, int count) throws Exception {
        return AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count
                && list.findViewHolderForAdapterPosition(0) != null ? list : null);
    }

    public static View itemAt(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        return AppHost.waitFor(() -> {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
            return h == null ? null : h.itemView;
        });
    }

    public static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first shown item of the list whose text view {@code id} reads {@code text}. */
    public static View itemWithText(RecyclerView list, int id, String text) throws Exception {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = itemAt(list, i);
            View v = item.findViewById(id);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return item;
            }
        }
        throw new AssertionError("no item reads " + text);
    }

}
