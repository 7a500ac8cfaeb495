/*
 * Pairs a school id with an image URI string, both null until assigned.
 */
package com.ixrevik.konnect.c1.schemas.response.Holiday;

import java.io.Serializable;

public class HolidayDashboardItem implements Serializable {
    public String schoolId;
    public String imageUri;
}
