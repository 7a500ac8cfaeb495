/*
 * Serializable teacher contact record, nested in StudentAcademicDetails as its teacher field.
 */
package com.ixrevik.konnect.c1.schemas.response.Student;

import java.io.Serializable;

public class StudentTeacherDetails implements Serializable {
    public String name;
    public String mobile;
    public String email;
}
