/*
 * Serializable attendance row; isPresent is a Boolean wrapper, so null is possible besides true
 * and false.
 */
package com.ixrevik.konnect.c1.schemas.response.Student;

import java.io.Serializable;

public class StudentAttendanceMeta implements Serializable {
    public String entityId;
    public String name;
    public String imageUri;
    public Boolean isPresent;
}
