/*
 * Serializable pair of one TemplateMetaSchema and one TemplateSchema, both public fields that may
 * be null.
 */
package com.ixrevik.konnect.c1.schemas.response.Templates;

import java.io.Serializable;

public class TemplateCreateMetaResponse implements Serializable {
    public TemplateMetaSchema templateMeta;
    public TemplateSchema template;
}
