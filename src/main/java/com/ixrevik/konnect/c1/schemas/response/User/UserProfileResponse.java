/*
 * Extends EntityProfileResponseBase with a user's account details: sex, auth id, login type and
 * profile completeness as strings, mail and mobile lists, and lists of linked group, school,
 * class, kid and franchise profiles. Each linked list reuses that entity's own profile response
 * type, so a user profile nests whole profiles.
 */
package com.ixrevik.konnect.c1.schemas.response.User;

import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Common.EntityProfileResponseBase;
import com.ixrevik.konnect.c1.schemas.response.Common.Mail;
import com.ixrevik.konnect.c1.schemas.response.Common.Mobile;
import com.ixrevik.konnect.c1.schemas.response.Franchise.FranchiseProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Group.GroupProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.School.SchoolProfileResponse;

import java.util.List;

public class UserProfileResponse extends EntityProfileResponseBase {
    public String sex;
    public String authId;

    public String loginType;

    public String profileComplete;

    public List<Mail> mailList;

    public List<Mobile> mobileList;

    public List<GroupProfileResponse> groupList;

    public List<SchoolProfileResponse> schoolList;

    public List<ClassProfileResponse> classList;

    public List<KidProfileResponse> kidList;

    public List<FranchiseProfileResponse> franchiseList;

    /**
     * Boolean wrappers, so both verification flags may be null in addition to true or false.
     */
    public Boolean phoneVerified;

    public Boolean emailVerified;
}
