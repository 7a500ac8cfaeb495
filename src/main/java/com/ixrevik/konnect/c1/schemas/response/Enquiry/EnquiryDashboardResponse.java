/*
 * Carries enquiry dashboard data: two lists of EnquiryItemSchema follow-ups, four counters and a
 * context type and id.
 */
package com.ixrevik.konnect.c1.schemas.response.Enquiry;

import java.io.Serializable;
import java.util.List;

public class EnquiryDashboardResponse implements Serializable {
    public List<EnquiryItemSchema> upcomingFollowups;
    public List<EnquiryItemSchema> recentFollowups;
    /**
     * The counters are plain ints that default to 0, and nothing here derives them from the lists.
     */
    public int total;
    public int converted;
    public int rejected;
    public int remaining;
    public String ctxType;
    public String ctxId;
}
