/*
 * Serializable titled choice list whose selectedIds are plain strings kept apart from the
 * SelectionItem options.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import java.io.Serializable;
import java.util.List;

public class MultiSelectSchema implements Serializable {
    public String title;
    public List<SelectionItem> selectionItems;
    public List<String> selectedIds;
}
