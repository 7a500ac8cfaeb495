/*
 * Serializable description of a web section property: naming and input strings, Gson JsonObject
 * options, and int width, height, length and line limits that read 0 when unset.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.List;

public class WebSectionPropertyMeta implements Serializable {
    public String type;
    public String name;
    public String input;
    public String path;
    public String title;
    public List<JsonObject> optionList;
    public String description;
    public boolean isComplex;
    public String optionType;
    public int width;
    public int height;
    /**
     * Self-referencing, like listObjectMeta, so property metadata forms a tree that can nest to
     * any depth.
     */
    public WebSectionPropertyMeta typeMeta;
    public int minLength;
    public int maxLength;
    public int maxLines;
    public String imageUri;
    public String listObjectType;
    public WebSectionPropertyMeta listObjectMeta;
}
