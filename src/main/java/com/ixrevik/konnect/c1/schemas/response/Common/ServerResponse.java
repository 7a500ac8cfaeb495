/*
 * Its fields are package-private and have no accessors, so only same-package code or reflection
 * can set them.
 */
package com.ixrevik.konnect.c1.schemas.response.Common;

import java.io.Serializable;

public class ServerResponse implements Serializable {
    String type;
    String data;
    long timestamp;
    String version;
    long serverResponseTime;
}
