/*
 * Describes one role through its entity id, name, type and icon, the display strings, a
 * context-role flag, and read and write booleans that default to false.
 */
package com.ixrevik.konnect.c1.schemas.response.Common;

import java.io.Serializable;

public class RoleMeta implements Serializable{
    public String roleEntityId;
    public String roleEntityName;
    public String roleType;
    public boolean isCtxRole;
    public String roleEntityType;
    public String roleMembersTitle;
    public String roleEntityIcon;
    public String name;
    public boolean read;
    public boolean write;
}
