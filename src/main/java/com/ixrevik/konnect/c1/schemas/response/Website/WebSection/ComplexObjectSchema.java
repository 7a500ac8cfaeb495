/*
 * Serializable titled object whose content is an ordered list of ComplexObjectItemSchema entries.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import java.io.Serializable;
import java.util.List;

public class ComplexObjectSchema implements Serializable {
    public String title;
    public List<ComplexObjectItemSchema> items;
}
