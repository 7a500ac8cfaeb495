/*
 * Carries one attendance record as public fields: the date split into day, month and year ints,
 * related ids, three timing longs, and a list of per-student entries.
 */
package com.ixrevik.konnect.c1.schemas.response.Attendance;

import com.ixrevik.konnect.c1.schemas.response.Student.StudentAttendanceMeta;

import java.io.Serializable;
import java.util.List;

public class AttendanceResponse implements Serializable{
    public String objectId;
    public String schoolId;
    public int day;
    public int month;
    public int year;
    public String classId;
    public String teacherId;
    public long timeZoneOffset;
    public long updatedAt;
    public long utcTime;

    public List<StudentAttendanceMeta> studentAttendanceMetaList;
}
