/*
 * Serializable id, type and value string triple, reused across web section schemas.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import java.io.Serializable;

public class PropertySchema implements Serializable {
    public String id;
    public String type;
    public String value;
}
