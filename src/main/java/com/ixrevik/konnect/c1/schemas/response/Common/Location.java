/*
 * Stores one point as float coordinates plus a free-text address.
 */
package com.ixrevik.konnect.c1.schemas.response.Common;

import java.io.Serializable;

public class Location implements Serializable {
    public float latitude;
    public float longitude;
    public String address;
}
