/*
 * Adds a member list of user profiles and a context name to the shared entity profile base.
 */
package com.ixrevik.konnect.c1.schemas.response.Group;

import com.ixrevik.konnect.c1.schemas.response.Common.EntityProfileResponseBase;
import com.ixrevik.konnect.c1.schemas.response.User.UserProfileResponse;

import java.util.List;

public class GroupProfileResponse extends EntityProfileResponseBase {
    public List<UserProfileResponse> memberList;
    public String ctxName;
}
