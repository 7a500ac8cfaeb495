/*
 * Describes one related entity by id, icon, name and type, and adds two free custom string slots.
 */
package com.ixrevik.konnect.c1.schemas.response.Common;

import java.io.Serializable;

public class ParseRelationMeta implements Serializable{
    public String objectId;
    public String icon;
    public String entityName;
    public String entityType;
    public String custom1;
    public String custom2;
}
