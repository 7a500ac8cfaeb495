/*
 * Holds one email address string tagged with a type and an id.
 */
package com.ixrevik.konnect.c1.schemas.response.Common;

import java.io.Serializable;

public class Mail implements Serializable{
    public String mail;
    public String mailType;
    public String id;
}
