/*
 * Holds one log entry: a boxed timestamp that may be null, a type, an id and a message.
 */
package com.ixrevik.konnect.c1.schemas.response.Common;

import java.io.Serializable;

public class LogMeta implements Serializable{
    public Long timestamp;
    public String type;
    public String id;
    public String message;
}
