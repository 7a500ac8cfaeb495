/*
 * Serializable list of feed entries together with an admin-access flag.
 */
package com.ixrevik.konnect.c1.schemas.response.Communication;

import java.io.Serializable;
import java.util.List;

public class FeedResponse implements Serializable
{
    public List<FeedItemSchema> feedList;
    public boolean hasAdminAccess;
}
