/*
 * Serializable wrapper holding a single list of full TemplateSchema objects.
 */
package com.ixrevik.konnect.c1.schemas.response.Templates;

import java.io.Serializable;
import java.util.List;

public class TemplateDashboardResponse implements Serializable {
    public List<TemplateSchema> templateList;
}
