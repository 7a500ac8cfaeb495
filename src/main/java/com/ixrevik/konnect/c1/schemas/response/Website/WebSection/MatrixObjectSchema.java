/*
 * Serializable titled table: hints and colIds as string lists, and rows as MatrixRowSchema
 * entries, each holding a list of strings.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import java.io.Serializable;
import java.util.List;

public class MatrixObjectSchema implements Serializable {
    public String title;
    public List<String> hints;
    public List<String> colIds;
    public List<MatrixRowSchema> rows;
}
