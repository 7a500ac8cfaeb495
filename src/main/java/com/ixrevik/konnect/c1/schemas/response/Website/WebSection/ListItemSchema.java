/*
 * Serializable wrapper holding a list of SubPropertySchema entries, each itself a PropertySchema
 * list.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import java.io.Serializable;
import java.util.List;

public class ListItemSchema implements Serializable {
    public List<SubPropertySchema> items;
}
