/*
 * Serializable doctor contact record; StudentMedicalDetails holds a list of these.
 */
package com.ixrevik.konnect.c1.schemas.response.Student;

import java.io.Serializable;

public class StudentDoctorDetails implements Serializable {
    public String name;
    public String relationship;
    public String email;
    public String mobile;
}
