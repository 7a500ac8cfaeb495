/*
 * Combines a class profile, its feed items and its admin user profiles into one serializable view
 * payload.
 */
package com.ixrevik.konnect.c1.schemas.response.Classroom;

import com.ixrevik.konnect.c1.schemas.response.Communication.FeedItemSchema;
import com.ixrevik.konnect.c1.schemas.response.User.UserProfileResponse;

import java.io.Serializable;
import java.util.List;

public class ClassPublicViewResponse implements Serializable{
    public ClassProfileResponse profileResponse;
    public List<FeedItemSchema> feedList;
    public List<UserProfileResponse> adminList;
}
