package com.ixrevik.konnect.c1.activities.classroom.view_attendance;

import static com.ixrevik.konnect.c1.ServerFixture.create;
import static com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport.itemAt;
import static com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport.textOf;
import static com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport.waitForItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.activities.classroom.ClassroomTestSupport;
import com.ixrevik.konnect.c1.activities.classroom.attendance.AttendanceActivity;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** A class's attendance a month at a time, and a day's card opening its sheet. */
@RunWith(AppTestRunner.class)
public class ViewAttendanceTest {

    @Test
    public void monthsOfAttendanceAndADayCardOpensItsSheet() throws Exception {
        ClassroomTestSupport s = ClassroomTestSupport.seedAndSignIn();
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        String bala = sheet(s, last, 10, false);
        sheet(s, last, 12, true);
        Activity dashboard = Screens.dashboard();

        // the class options' Attendance row
        NavigationHelper.navigateToUri(dashboard,
                NavigationHelper.getAddUri("school", s.schoolId, "class", s.classId, "attendance"));
        Activity months = AppHost.follow(dashboard);
        assertTrue(months instanceof ViewAttendanceActivity);
        assertEquals(new SimpleDateFormat("MMMM, y").format(new Date()), textOf(months.getWindow().getDecorView(),
                R.id.dateTextView));

        // this month has no sheet: only today's card, with nothing counted
        RecyclerView list = waitForItems(months.findViewById(R.id.class_attendance_list), 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(new SimpleDateFormat("E, MMMM d, y").format(new Date()), textOf(itemAt(list, 0), R.id.dateTextView));
        assertEquals("0", textOf(itemAt(list, 0), R.id.presentCountTextView));

        months.findViewById(R.id.decrementDateView).performClick();
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 4 ? list : null);
        assertEquals(new SimpleDateFormat("MMMM, y").format(last.getTime()), textOf(months.getWindow().getDecorView(),
                R.id.dateTextView));
        // oldest first in the adapter, shown newest first by the reversed layout
        View day10 = itemAt(list, 0);
        assertEquals(dayText(last, 10), textOf(day10, R.id.dateTextView));
        assertEquals("2", textOf(day10, R.id.presentCountTextView));
        assertEquals("1", textOf(day10, R.id.absentCountTextView));
        assertTrue(hasText(day10, "Bala"));
        assertEquals(dayText(last, 12), textOf(itemAt(list, 2), R.id.dateTextView));
        assertEquals("0", textOf(itemAt(list, 2), R.id.absentCountTextView));
        assertTrue(list.getLayoutManager().canScrollVertically());

        day10.performClick();
        Activity sheet = AppHost.follow(months);
        assertTrue(sheet instanceof AttendanceActivity);
        assertEquals(bala, NavigationHelper.getParamValue(sheet.getIntent().getData(), "attendanceId"));
        RecyclerView students = waitForItems(sheet.findViewById(R.id.class_attendance_list), 4);
        assertEquals("1", textOf(itemAt(students, 0), R.id.absentCountTextView));

        months.findViewById(R.id.incrementDateView).performClick();
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 1 ? list : null);
    }

    /** A sheet stored as updateOrInsertAttendance stores it, taken at local midnight of that day. */
    private static String sheet(ClassroomTestSupport s, Calendar month, int day, boolean balaPresent)
            throws Exception {
        Calendar midnight = Calendar.getInstance();
        midnight.clear();
        midnight.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day);
        JSONArray metas = new JSONArray();
        for (int i = 0; i < ClassroomTestSupport.STUDENTS.length; i++) {
            metas.put(new JSONObject().put("entityId", s.studentIds[i]).put("name", ClassroomTestSupport.STUDENTS[i])
                    .put("isPresent", i != 1 || balaPresent));
        }
        return create("Attendance", new JSONObject().put("classId", s.classId).put("schoolId", s.schoolId)
                .put("teacherId", s.teacherId).put("year", month.get(Calendar.YEAR))
                .put("month", month.get(Calendar.MONTH)).put("day", day)
                .put("utcTime", midnight.getTimeInMillis())
                .put("timeZoneOffset", TimeZone.getDefault().getOffset(midnight.getTimeInMillis()) / -60000)
                .put("studentAttendanceMetaList", metas));
    }

    private static String dayText(Calendar month, int day) {
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, day);
        return new SimpleDateFormat("E, MMMM d, y").format(c.getTime());
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
