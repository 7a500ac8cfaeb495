/*
 * Serializable web section payload offering several value fields side by side: a raw Object and
 * Object list, Gson JsonObject and JsonObject list, and two PropertySchema lists, together with
 * WebSectionPropertyMeta entries and school and franchise ids.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.List;

public class WebSectionResponseSchema implements Serializable {
    public String webSectionId;
    public String schoolId;
    public String franchiseId;
    public String title;
    public Object sectionValue;
    public List<Object> sectionValueList;
    public JsonObject sectionObject;
    public List<JsonObject> sectionObjectList;
    public List<PropertySchema> propertyList;
    public List<WebSectionPropertyMeta> propertyMetaList;
    public WebSectionPropertyMeta sectionMeta;
    public List<PropertySchema> listWebSectionProperties;
}
