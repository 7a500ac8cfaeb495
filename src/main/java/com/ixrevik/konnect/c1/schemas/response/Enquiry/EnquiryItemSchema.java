/*
 * Describes one enquiry record: its identifiers, context, seeker details, status and follow-up
 * data, with an embedded list of EnquiryFollowUpNoteSchema entries and channel strings. All fields
 * are public and mutable, so callers fill and read them directly.
 */
package com.ixrevik.konnect.c1.schemas.response.Enquiry;

import java.io.Serializable;
import java.util.List;

public class EnquiryItemSchema implements Serializable{
    public String objectId;
    public String entityType;
    public String entityId;
    public String attenderId;
    public String ctxType;
    public String ctxId;
    public String seekerName;
    public String seekerMobile;
    public String seekerEmail;
    public String seekerType;
    public String seekerOrganisation;
    public String seekerMeta;
    public String status;
    public long createdAt;
    public long nextFollowUpTime;
    /**
     * hasFollowUps is stored separately from followUpList, and this class does not keep the two in
     * agreement.
     */
    public boolean hasFollowUps;
    public String nextFollowUpNote;
    public List<EnquiryFollowUpNoteSchema> followUpList;
    public int interestLevel;
    public List<String> channels;
    public String attenderName;
    public String attenderIconId;
}
