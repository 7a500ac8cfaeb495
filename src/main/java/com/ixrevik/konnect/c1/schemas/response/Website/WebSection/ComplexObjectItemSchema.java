/*
 * Serializable item of a ComplexObjectSchema: id, type, hint and value, all plain strings.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import java.io.Serializable;

public class ComplexObjectItemSchema implements Serializable {
    public String id;
    public String type;
    public String hint;
    public String value;
}
