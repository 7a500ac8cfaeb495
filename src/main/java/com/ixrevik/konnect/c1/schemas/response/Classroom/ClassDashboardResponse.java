/*
 * Bundles a class profile, an admin flag, the student profiles, a pending-conversation count and
 * today's attendance record into one serializable payload.
 */
package com.ixrevik.konnect.c1.schemas.response.Classroom;

import com.ixrevik.konnect.c1.schemas.response.Attendance.AttendanceResponse;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;

import java.io.Serializable;
import java.util.List;

public class ClassDashboardResponse implements Serializable{
    public ClassProfileResponse profileResponse;
    public Boolean isAdmin;
    public List<KidProfileResponse> studentList;
    /**
     * The count is a String, so callers must parse it before doing arithmetic with it.
     */
    public String pendingConversationCount;
    public AttendanceResponse todayAttendanceResponse;
}
