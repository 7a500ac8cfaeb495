/*
 * Pairs a class teacher's PersonInfo with a student count that is held as a String rather than a
 * number.
 */
package com.ixrevik.konnect.c1.schemas.response.Classroom;

import com.ixrevik.konnect.c1.schemas.response.Common.PersonInfo;

import java.io.Serializable;

public class ClassBasicDetails implements Serializable{
    public PersonInfo classTeacher;
    public String studentCount;
}
