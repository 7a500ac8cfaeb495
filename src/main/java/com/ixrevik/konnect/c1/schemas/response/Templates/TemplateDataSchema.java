/*
 * Serializable template body: metadata plus a list of TemplateItemSchema items; TemplateSchema
 * embeds it as templateData.
 */
package com.ixrevik.konnect.c1.schemas.response.Templates;

import java.io.Serializable;
import java.util.List;

public class TemplateDataSchema implements Serializable {
    public TemplateMetaSchema meta;
    public List<TemplateItemSchema> itemList;
}
