/*
 * Holds an address as strings plus float lat and lng; a float keeps only about seven significant
 * digits, which limits coordinate precision.
 */
package com.ixrevik.konnect.c1.schemas.response.Common;

import java.io.Serializable;

public class Address implements Serializable {

    public String id;
    public String idxKey;
    public float lat;
    public float lng;
    public String firstLine;
    public String secondLine;
    public String pincode;
    public String locality;
    public String city;
    public String landmark;
    public String addressType;
    public String country;

}
