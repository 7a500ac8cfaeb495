/*
 * Holds one phone number string tagged with a type and an id.
 */
package com.ixrevik.konnect.c1.schemas.response.Common;

import java.io.Serializable;

public class Mobile implements Serializable{
    public String mobile;
    public String mobileType;
    public String id;
}
