/*
 * Serializable type declaring no fields or methods of its own.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import java.io.Serializable;

public class WebSectionDataResponse implements Serializable {
}
