/*
 * Serializable wrapper holding a single list of TemplateMetaSchema entries.
 */
package com.ixrevik.konnect.c1.schemas.response.Templates;

import java.io.Serializable;
import java.util.List;

public class SupportedTemplateResponse implements Serializable {
    public List<TemplateMetaSchema> supportedTemplateMetaList;
}
