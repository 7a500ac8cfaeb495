/*
 * Serializable text block with type, title and text; its int length limits read 0 when unset.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import java.io.Serializable;

public class WebTextSchema implements Serializable {
    public String type;
    public String text;
    public String title;
    public int minLength;
    public int maxLength;
}
