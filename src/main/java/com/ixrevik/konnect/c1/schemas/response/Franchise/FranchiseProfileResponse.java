/*
 * Extends the shared entity profile base with a website, addresses, pin and public codes, and
 * nested member, school and group profiles. The nested lists reuse UserProfileResponse,
 * SchoolProfileResponse and GroupProfileResponse, so one response can carry complete nested
 * profiles.
 */
package com.ixrevik.konnect.c1.schemas.response.Franchise;

import com.ixrevik.konnect.c1.schemas.response.Common.Address;
import com.ixrevik.konnect.c1.schemas.response.Common.EntityProfileResponseBase;
import com.ixrevik.konnect.c1.schemas.response.Group.GroupProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.School.SchoolProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.User.UserProfileResponse;

import java.util.List;

public class FranchiseProfileResponse extends EntityProfileResponseBase {
    public String website;
    public List<Address> addressList;
    public List<UserProfileResponse> memberList;
    public List<SchoolProfileResponse> schoolList;
    public List<GroupProfileResponse> groupList;
    public String pinCode;
    public String publicCode;
}
