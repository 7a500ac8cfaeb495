/*
 * Describes a person by name, two separate id fields, an icon, two meta strings, contact details
 * and a nested Address.
 */
package com.ixrevik.konnect.c1.schemas.response.Common;

import java.io.Serializable;

public class PersonInfo implements Serializable{
    public String name;
    public String id;
    public String objectId;
    public String icon;
    public String meta2;
    public String meta1;
    public String phone;
    public String email;
    public Address address;
}
