/*
 * Serializable curriculum record keyed by class, school and curriculum ids, with title, completion
 * time, timestamp, status and topics.
 */
package com.ixrevik.konnect.c1.schemas.response.Curriculum;

import java.io.Serializable;
import java.util.List;

public class CurriculumItemSchema implements Serializable
{
    public String classId;
    public String schoolId;
    public String curriculumId;
    public int completionTime;
    public String title;
    public long timestamp;
    public String status;
    public List<CurriculumTopicSchema> topics;
}
