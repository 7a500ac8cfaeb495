/*
 * Serializable topic record with name, id, description, learning skill, status and timestamp, plus
 * its list of notes.
 */
package com.ixrevik.konnect.c1.schemas.response.Curriculum;

import java.io.Serializable;
import java.util.List;

public class CurriculumTopicSchema implements Serializable
{
    public String topic;
    public String topicId;
    public String description;
    public String learningSkill;
    public String status;
    public long timestamp;
    public List<CurriculumNoteSchema> notes;
}
