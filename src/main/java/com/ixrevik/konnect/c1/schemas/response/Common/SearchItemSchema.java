/*
 * Describes one search hit by id, title, subtitle, image URI, and the entity's name and type.
 */
package com.ixrevik.konnect.c1.schemas.response.Common;

import java.io.Serializable;

public class SearchItemSchema implements Serializable{
    public String objectId;
    public String title;
    public String smallImageUri;
    public String entityName;
    public String entityType;
    public String subTitle;
}
