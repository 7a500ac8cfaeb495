/*
 * Serializable key and value string pair, the option type of both select schemas.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import java.io.Serializable;

public class SelectionItem implements Serializable {
    public String key;
    public String value;
}
