/*
 * Serializable wrapper holding one list of PropertySchema entries.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import java.io.Serializable;
import java.util.List;

public class SubPropertySchema implements Serializable {
    public List<PropertySchema> list;
}
