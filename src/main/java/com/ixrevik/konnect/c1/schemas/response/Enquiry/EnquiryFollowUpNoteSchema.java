/*
 * Holds one follow-up note with two primitive long timestamps, each reading 0 when unset.
 */
package com.ixrevik.konnect.c1.schemas.response.Enquiry;

import java.io.Serializable;

public class EnquiryFollowUpNoteSchema implements Serializable{
    public String followUpNote;
    public long timestamp;
    public long nextFollowUpTimestamp;
}
