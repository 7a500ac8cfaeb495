/*
 * Serializable holder pairing a school profile with a list of feed items; the primitive isAdmin
 * flag reads false when never assigned.
 */
package com.ixrevik.konnect.c1.schemas.response.School;

import com.ixrevik.konnect.c1.schemas.response.Communication.FeedItemSchema;

import java.io.Serializable;
import java.util.List;

public class SchoolDashboardResponse implements Serializable {
    public SchoolProfileResponse profileResponse;
    public boolean isAdmin;
    public List<FeedItemSchema> feedList;
}
