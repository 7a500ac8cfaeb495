/*
 * Serializable key and value string pair used in EditSubPropertySchema lists.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import java.io.Serializable;

public class EditSubPropertyItemSchema implements Serializable {
    public String key;
    public String value;
}
