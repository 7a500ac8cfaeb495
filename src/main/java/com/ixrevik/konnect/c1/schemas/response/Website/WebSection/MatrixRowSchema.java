/*
 * Serializable row of a MatrixObjectSchema, holding one list of string objects.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import java.io.Serializable;
import java.util.List;

public class MatrixRowSchema implements Serializable {
    public List<String> objects;
}
