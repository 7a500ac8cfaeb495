/*
 * Serializable medical details: blood group, age and allergies as free strings, plus a list of
 * StudentDoctorDetails contacts.
 */
package com.ixrevik.konnect.c1.schemas.response.Student;

import java.io.Serializable;
import java.util.List;

public class StudentMedicalDetails implements Serializable {
    public String bloodgroup;
    public String age;
    public String allergies;
    public List<StudentDoctorDetails> doctors;
}
