/*
 * Serializable note with an id, its text and a timestamp.
 */
package com.ixrevik.konnect.c1.schemas.response.Curriculum;

import java.io.Serializable;

public class CurriculumNoteSchema implements Serializable
{
    public String id;
    public String note;
    public long timestamp;
}
