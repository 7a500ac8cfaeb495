/*
 * Serializable guardian contact record with the same four fields as StudentDoctorDetails;
 * StudentPersonalDetails lists these.
 */
package com.ixrevik.konnect.c1.schemas.response.Student;

import java.io.Serializable;

public class StudentGuardianDetails implements Serializable {
    public String name;
    public String relationship;
    public String email;
    public String mobile;
}
