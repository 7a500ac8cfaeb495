/*
 * Gathers connected entities grouped by kind into separate typed lists, next to a primitive
 * admin-access flag that defaults to false. Unlike the types it lists, this class does not itself
 * implement Serializable.
 */
package com.ixrevik.konnect.c1.schemas.response.Common;

import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Franchise.FranchiseProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Group.GroupProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.School.SchoolProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.User.UserProfileResponse;

import java.util.List;

public class ConnectionResponse {
    public boolean hasAdminAccess;
    public List<KidProfileResponse> kidList;
    public List<GroupProfileResponse> groupList;
    public List<ClassProfileResponse> classList;
    public List<SchoolProfileResponse> schoolList;
    public List<FranchiseProfileResponse> franchiseList;
    /**
     * Both kidList and this field hold KidProfileResponse, so the element type alone does not tell
     * the two lists apart.
     */
    public List<KidProfileResponse> studentList;
    public List<UserProfileResponse> memberList;
    public List<UserProfileResponse> guardianList;
}
