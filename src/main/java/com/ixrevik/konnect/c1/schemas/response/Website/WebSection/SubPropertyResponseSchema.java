/*
 * Serializable sub-property result tying school, web section and property ids to a PropertySchema
 * list; the int index reads 0 when unset.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import java.io.Serializable;
import java.util.List;

public class SubPropertyResponseSchema implements Serializable {
    public String schoolId;
    public String webSectionId;
    public String propertyId;
    public List<PropertySchema> propertyList;
    public int index;
}
