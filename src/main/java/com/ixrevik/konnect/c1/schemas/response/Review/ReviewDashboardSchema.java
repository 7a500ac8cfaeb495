/*
 * Groups review items with an admin-access flag and a BasicObjectInfo describing an entity.
 */
package com.ixrevik.konnect.c1.schemas.response.Review;

import com.ixrevik.konnect.c1.schemas.response.Common.BasicObjectInfo;

import java.io.Serializable;
import java.util.List;

public class ReviewDashboardSchema implements Serializable{
    public List<ReviewItemSchema> reviewItemList;
    public boolean hasAdminAccess;
    public BasicObjectInfo entityObject;
}
