/*
 * Summarises an object of any kind through its id, type, title, image URI, description and two
 * free custom string slots.
 */
package com.ixrevik.konnect.c1.schemas.response.Common;

import java.io.Serializable;

public class BasicObjectInfo implements Serializable {
    public String objectId;
    public String type;
    public String title;
    public String smallImageUri;
    public String description;
    public String custom1;
    public String custom2;
}
