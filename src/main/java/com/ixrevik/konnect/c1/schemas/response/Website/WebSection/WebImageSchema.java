/*
 * Serializable image entry with state, caption, image and thumbnail URIs; its three int fields
 * read 0 when unset.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import java.io.Serializable;

public class WebImageSchema implements Serializable {
    public String state;
    public String caption;
    public int o;
    public int w;
    public int h;
    public String imageUri;
    public String thumbnailUri;
}
