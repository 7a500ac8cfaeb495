/*
 * Serializable holder like SchoolDashboardResponse, keeping the school profile and isAdmin flag
 * but carrying lists of class and group profiles where that class has a feed list.
 */
package com.ixrevik.konnect.c1.schemas.response.School;

import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Group.GroupProfileResponse;

import java.io.Serializable;
import java.util.List;

public class SchoolDashboardResponseV2 implements Serializable {
    public SchoolProfileResponse profileResponse;
    public boolean isAdmin;
    public List<ClassProfileResponse> classList;
    public List<GroupProfileResponse> groupList;
}
