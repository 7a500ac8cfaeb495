/*
 * Serializable wrapper for a single curriculum item plus an admin-access flag.
 */
package com.ixrevik.konnect.c1.schemas.response.Curriculum;

import java.io.Serializable;

public class CurriculumItemResponse implements Serializable
{
    public CurriculumItemSchema curriculum;
    public boolean hasAdminAccess;
}
