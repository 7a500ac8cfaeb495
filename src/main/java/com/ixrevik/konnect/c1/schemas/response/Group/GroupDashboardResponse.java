/*
 * Wraps a group profile together with an isAdmin flag that defaults to false.
 */
package com.ixrevik.konnect.c1.schemas.response.Group;

import java.io.Serializable;

public class GroupDashboardResponse implements Serializable{
    public GroupProfileResponse profileResponse;
    public boolean isAdmin;
}
