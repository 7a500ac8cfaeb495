/*
 * Reports a class's student profiles together with pending and connected tallies for parents and
 * students, a total, an admin flag and the class name; the int counts default to 0 when unset.
 */
package com.ixrevik.konnect.c1.schemas.response.Classroom;

import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;

import java.io.Serializable;
import java.util.List;

public class ClassParentsResponse implements Serializable{
    public List<KidProfileResponse> studentList;
    public int nPendingParents;
    public int nConnectedParents;
    public int nPendingStudents;
    public int nConnectedStudents;
    public int totalStudents;
    public Boolean isAdmin;
    public String className;
}
