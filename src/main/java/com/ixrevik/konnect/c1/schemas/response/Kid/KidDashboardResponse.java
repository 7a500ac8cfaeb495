/*
 * Combines a kid profile, three admin flags and a single ReviewItemSchema, and the flags are
 * independent booleans with none derived from another.
 */
package com.ixrevik.konnect.c1.schemas.response.Kid;

import com.ixrevik.konnect.c1.schemas.response.Review.ReviewItemSchema;

import java.io.Serializable;

public class KidDashboardResponse implements Serializable {
    public KidProfileResponse profileResponse;
    public boolean isAdmin;
    public boolean isDirectAdmin;
    public boolean isSchoolAdmin;
    public ReviewItemSchema reviewItemSchema;
}
