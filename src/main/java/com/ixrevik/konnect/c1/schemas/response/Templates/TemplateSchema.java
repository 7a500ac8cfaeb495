/*
 * Serializable template record identified by objectId, whose nested TemplateDataSchema carries
 * metadata and the item list.
 */
package com.ixrevik.konnect.c1.schemas.response.Templates;

import java.io.Serializable;

public class TemplateSchema implements Serializable {
    public String objectId;
    public String title;
    public String templateType;
    public String smallImageUri;
    public TemplateDataSchema templateData;
}
