/*
 * Gives one entity's permissions: super and plain read/write flags, whether access is direct, a
 * role name and type, and a list of role names.
 */
package com.ixrevik.konnect.c1.schemas.response.Common;

import java.io.Serializable;
import java.util.ArrayList;

public class UserPermissionMeta implements Serializable{
    public String objectId;
    public String icon;
    public String entityName;
    public String entityType;
    public boolean superRead;
    public boolean superWrite;
    public boolean read;
    public boolean write;
    public boolean isDirect;
    public String roleName;
    public String roleType;
    /**
     * The field is declared as ArrayList rather than List, so only an ArrayList instance can be
     * assigned to it.
     */
    public ArrayList<String> roleNameList;
}
