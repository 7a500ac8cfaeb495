/*
 * Serializable record for one recipient: id, name, icon and role, all held as strings.
 */
package com.ixrevik.konnect.c1.schemas.response.Communication;

import java.io.Serializable;

public class RecipientResponseSchema implements Serializable
{
    public String id;
    public String name;
    public String icon;
    public String role;
}
