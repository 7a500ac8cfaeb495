/*
 * Holds an error's numeric code as a long together with its message text.
 */
package com.ixrevik.konnect.c1.schemas.response.Common;

import java.io.Serializable;

public class ParseErrorResponse  implements Serializable {
    public long code;
    public String error;
}
