/*
 * Serializable payload pairing a list of PersonInfo members with an admin-access flag, which,
 * being primitive, reads false when never set.
 */
package com.ixrevik.konnect.c1.schemas.response.Communication;

import com.ixrevik.konnect.c1.schemas.response.Common.PersonInfo;

import java.io.Serializable;
import java.util.List;

public class AnnouncementCreateResponse implements Serializable
{
    public  List<PersonInfo> memberList;
    public boolean hasAdminAccess;
}
