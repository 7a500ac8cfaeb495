/*
 * Serializable view of a web section: ids, title, a Gson JsonObject response, a PropertySchema
 * list, and property and section WebSectionPropertyMeta, mirroring part of
 * WebSectionResponseSchema.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.List;

public class WebSectionViewResponseSchema implements Serializable {
    public String webSectionId;
    public String schoolId;
    public String title;
    public JsonObject sectionResponse;
    public List<PropertySchema> listWebSectionProperties;
    public List<WebSectionPropertyMeta> propertyMetaList;
    public WebSectionPropertyMeta sectionMeta;
}
