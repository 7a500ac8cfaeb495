/*
 * Serializable attendance record: teacher, class and school identifiers as strings, a
 * java.util.Date, and a list of StudentAttendanceMeta entries.
 */
package com.ixrevik.konnect.c1.schemas.response.Student;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class AttendanceDetails implements Serializable {
    public String attendanceId;
    public String teacherId;
    public String classId;
    public String schoolId;
    public Date date;
    public List<StudentAttendanceMeta> studentAttendanceMetaList;
}
