/*
 * Serializable edit payload naming a web section and its key-value properties; the int index reads
 * 0 when unset.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import java.io.Serializable;
import java.util.List;

public class EditSubPropertySchema implements Serializable {
    public String webSectionId;
    public List<EditSubPropertyItemSchema> propertyList;
    public int index;
}
