/*
 * Groups context and seeker details into one serializable object whose public fields carry no
 * validation.
 */
package com.ixrevik.konnect.c1.schemas.response.Enquiry;

import java.io.Serializable;

public class EnquiryItemCreateSchema implements Serializable {
    public String ctxType;
    public String ctxId;
    public String seekerName;
    public String seekerMobile;
    public String seekerEmail;
    public String seekerType;
    public String seekerOrganisation;
    /**
     * seekerMeta is a free-form String, and no structure is enforced on it here.
     */
    public String seekerMeta;
    public long timestamp;
}
