/*
 * Serializable template metadata: an int count that reads 0 when never set, identifying strings,
 * and a list of TemplateItemMetaSchema entries.
 */
package com.ixrevik.konnect.c1.schemas.response.Templates;

import java.io.Serializable;
import java.util.List;

public class TemplateMetaSchema implements Serializable {
    public int count;
    public String id;
    public String title;
    public String type;
    public String smallImageUri;
    public List<TemplateItemMetaSchema> itemMetaList;
}
