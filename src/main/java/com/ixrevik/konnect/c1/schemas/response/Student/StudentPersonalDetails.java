/*
 * Serializable personal details holding age as a string, a list of StudentGuardianDetails, and one
 * Address from the common response package.
 */
package com.ixrevik.konnect.c1.schemas.response.Student;

import com.ixrevik.konnect.c1.schemas.response.Common.Address;

import java.io.Serializable;
import java.util.List;

public class StudentPersonalDetails implements Serializable {

    public String age;
    public List<StudentGuardianDetails> guardians;
    public Address address;
}
