/*
 * Wraps a single result value that is held as a String.
 */
package com.ixrevik.konnect.c1.schemas.response.Common;

import java.io.Serializable;

public class ParseRestResponse implements Serializable{
    public String result;
}
