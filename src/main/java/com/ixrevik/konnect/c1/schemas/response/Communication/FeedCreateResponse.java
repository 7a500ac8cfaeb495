/*
 * Serializable payload pairing a list of KidProfileResponse students with an admin-access flag
 * that defaults to false.
 */
package com.ixrevik.konnect.c1.schemas.response.Communication;

import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;

import java.io.Serializable;
import java.util.List;

public class FeedCreateResponse implements Serializable
{
    public List<KidProfileResponse> studentList;
    public boolean hasAdminAccess;
}
