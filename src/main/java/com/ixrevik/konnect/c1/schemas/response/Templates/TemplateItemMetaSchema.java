/*
 * Serializable id, title and type string triple; TemplateMetaSchema lists these as itemMetaList.
 */
package com.ixrevik.konnect.c1.schemas.response.Templates;

import java.io.Serializable;

public class TemplateItemMetaSchema implements Serializable {
    public String id;
    public String title;
    public String type;
}
