/*
 * Wraps a list of SearchItemSchema entries as one serializable payload.
 */
package com.ixrevik.konnect.c1.schemas.response.Common;

import java.io.Serializable;
import java.util.List;

public class SearchMetaResponse implements Serializable{
    public List<SearchItemSchema> itemList;
}
