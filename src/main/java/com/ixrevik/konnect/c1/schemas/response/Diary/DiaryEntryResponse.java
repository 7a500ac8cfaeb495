/*
 * Serializable view of one diary entry together with the students, templates and activity
 * definition that accompany it.
 */
package com.ixrevik.konnect.c1.schemas.response.Diary;

import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Templates.TemplateSchema;

import java.io.Serializable;
import java.util.List;

public class DiaryEntryResponse implements Serializable
{
    public DiaryItemSchema entry;
    public List<KidProfileResponse>studentList;
    public List<TemplateSchema> templateList;
    public DiaryActivitySchema activityInfo;
}
