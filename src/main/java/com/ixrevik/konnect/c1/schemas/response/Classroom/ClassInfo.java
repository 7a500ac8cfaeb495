/*
 * Names a class and lists its teachers, with the class teacher also held separately as its own
 * PersonInfo.
 */
package com.ixrevik.konnect.c1.schemas.response.Classroom;

import com.ixrevik.konnect.c1.schemas.response.Common.PersonInfo;

import java.io.Serializable;
import java.util.List;

public class ClassInfo implements Serializable{
    public String name;
    public PersonInfo classTeacher;
    public List<PersonInfo> teachers;
}
