/*
 * Serializable titled choice list like MultiSelectSchema, but holding one selectedId string
 * instead of a list.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import java.io.Serializable;
import java.util.List;

public class SingleSelectSchema implements Serializable {
    public String title;
    public List<SelectionItem> selectionItems;
    public String selectedId;
}
