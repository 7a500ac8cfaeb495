/*
 * Serializable wrapper holding a single list of WebImageSchema images.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import java.io.Serializable;
import java.util.List;

public class ImageListSchema implements Serializable {
    public List<WebImageSchema> list;
}
