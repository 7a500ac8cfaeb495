/*
 * Pairs a list of user profiles with a list of role metadata entries in one serializable payload.
 */
package com.ixrevik.konnect.c1.schemas.response.Common;

import com.ixrevik.konnect.c1.schemas.response.User.UserProfileResponse;

import java.io.Serializable;
import java.util.List;

public class MembershipCandidatesResponse implements Serializable{
    public List<UserProfileResponse> userList;
    public List<RoleMeta> roleMetaList;
}
