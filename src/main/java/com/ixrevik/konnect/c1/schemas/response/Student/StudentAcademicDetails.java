/*
 * Serializable academic details: admission date and class name kept as plain strings, one
 * teacher's contact details, and a list of ClassInfo entries.
 */
package com.ixrevik.konnect.c1.schemas.response.Student;

import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassInfo;

import java.io.Serializable;
import java.util.List;

public class StudentAcademicDetails implements Serializable {
    public String admissiondate;
    public String classname;
    public String activities;
    public StudentTeacherDetails teacher;
    public List<ClassInfo> classes;
}
