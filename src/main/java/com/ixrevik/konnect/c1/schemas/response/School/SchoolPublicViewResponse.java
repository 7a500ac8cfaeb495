/*
 * Serializable holder of a school profile and its feed items; unlike both dashboard holders it has
 * no isAdmin flag.
 */
package com.ixrevik.konnect.c1.schemas.response.School;

import com.ixrevik.konnect.c1.schemas.response.Communication.FeedItemSchema;

import java.io.Serializable;
import java.util.List;

public class SchoolPublicViewResponse implements Serializable {
    public SchoolProfileResponse profileResponse;
    public List<FeedItemSchema> feedList;
}
