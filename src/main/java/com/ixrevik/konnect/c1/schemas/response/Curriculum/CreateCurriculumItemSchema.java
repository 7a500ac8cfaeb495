/*
 * Serializable record for a curriculum being created, tied to a context by id and type, carrying
 * title, timing, status and its topics.
 */
package com.ixrevik.konnect.c1.schemas.response.Curriculum;

import java.io.Serializable;
import java.util.List;

public class CreateCurriculumItemSchema implements Serializable
{
    public String ctxId;
    public String ctxType;
    public String curriculumId;
    public String title;
    public long timestamp;
    public int completionTime;
    public String status;
    public List<CurriculumTopicSchema> topics;
}
