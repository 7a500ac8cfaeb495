/*
 * Serializable holder of a student's mobile, class name and mail, all strings.
 */
package com.ixrevik.konnect.c1.schemas.response.Student;

import java.io.Serializable;

public class StudentBasicDetails implements Serializable {
    public String mobile;
    public String className;
    public String mail;
}
