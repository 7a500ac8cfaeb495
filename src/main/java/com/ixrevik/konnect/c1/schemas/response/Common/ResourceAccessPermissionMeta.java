/*
 * Combines an admin-access flag with a list of per-user permission entries and a list of role
 * entries.
 */
package com.ixrevik.konnect.c1.schemas.response.Common;

import java.io.Serializable;
import java.util.List;

public class ResourceAccessPermissionMeta implements Serializable {
    public boolean hasAdminAccess;
    public List<UserPermissionMeta> userPermissionMetaList;
    public List<RoleMeta> roleMetaList;
}
