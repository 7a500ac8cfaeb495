/*
 * A background loader fetches one class's attendance for a month, narrowed to a single day when
 * the URI carries a day. It reads the class id, year, month and optional day from the URI, calls
 * the "getAttendanceResponse" Parse Cloud function with them, and uses Gson to parse the returned
 * JSON string into a list of AttendanceResponse objects.
 */
package com.ixrevik.konnect.c1.activities.classroom.view_attendance;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrevik.konnect.c1.framework.GenericAsyncTaskLoader;
import com.ixrevik.konnect.c1.schemas.response.Attendance.AttendanceResponse;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.parse.ParseCloud;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewAttendanceLoader extends GenericAsyncTaskLoader {
    private String schoolId;
    private String classId;
    /**
     * Stays -1 when the URI has no usable day, and is sent to the cloud function as -1 in that
     * case.
     */
    private int day = -1;
    private int month;
    private int year;

    public ViewAttendanceLoader(Context context, Uri intentUri, Bundle args) {
        super(context);

        schoolId = NavigationHelper.getCtxId(intentUri);
        classId = NavigationHelper.getId(intentUri);
        String yearStr = NavigationHelper.getCustomPath1(intentUri);
        String monthStr = NavigationHelper.getCustomPath2(intentUri);
        String dayStr = NavigationHelper.getCustomPath3(intentUri);

        // A day segment that is null, empty or the literal text "null" leaves day at -1.
        if (dayStr != null && !dayStr.isEmpty() && !"null".equals(dayStr)) {
            day = Integer.parseInt(dayStr);
        }

        // Integer.parseInt throws NumberFormatException here if the year or month segment is
        // missing or not numeric, so such a URI fails when the loader is built, not during
        // loading.
        year = Integer.parseInt(yearStr);
        month = Integer.parseInt(monthStr);
    }

    @Override
    public Object loadInBackground() {
        return getAttendanceResponse(classId, year, month, day);
    }

    /**
     * ParseCloud.callFunction runs synchronously, which is why this is called from
     * loadInBackground. Any exception, whether from the call, a non-String result or bad JSON,
     * makes this return null, and the model then reports that there is no data.
     */
    public static List<AttendanceResponse> getAttendanceResponse(String classId, int year, int month, int day) {
        Map<String, Object> params = new HashMap<>();
        params.put("classId", classId);
        params.put("year", year);
        params.put("month", month);
        params.put("day", day);

        try {
            String result = (String) ParseCloud.callFunction("getAttendanceResponse", params);
            String json = result;
            Type collectionType = new TypeToken<ArrayList<AttendanceResponse>>() {}.getType();
            List<AttendanceResponse> data = new Gson().fromJson(json, collectionType);

            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
