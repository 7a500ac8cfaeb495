/*
 * Wraps one HolidayDashboardItem with an admin-access flag that defaults to false.
 */
package com.ixrevik.konnect.c1.schemas.response.Holiday;

import java.io.Serializable;

public class HolidayDashboardResponse implements Serializable {
    public HolidayDashboardItem data;
    public boolean hasAdminAccess;
}
