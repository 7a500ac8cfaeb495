/*
 * Serializable wrapper for one curriculum topic and an admin-access flag.
 */
package com.ixrevik.konnect.c1.schemas.response.Curriculum;

import java.io.Serializable;

public class CurriculumTopicResponse implements Serializable
{
    public CurriculumTopicSchema topic;
    public boolean hasAdminAccess;
}
