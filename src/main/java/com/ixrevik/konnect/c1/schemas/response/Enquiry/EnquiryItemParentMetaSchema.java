/*
 * Holds child, classroom, mother and residence details as public String fields, each null until
 * assigned.
 */
package com.ixrevik.konnect.c1.schemas.response.Enquiry;

import java.io.Serializable;

public class EnquiryItemParentMetaSchema implements Serializable {
    public String childName;
    /**
     * childAge is kept as text, so no numeric range is checked.
     */
    public String childAge;
    public String classroom;
    public String motherName;
    public String motherEmail;
    public String motherMobile;
    public String seekerApartment;
    public String seekerLocality;
}
