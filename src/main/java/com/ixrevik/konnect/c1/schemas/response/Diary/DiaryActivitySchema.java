/*
 * Diary activity definition with display text, image URI, default texts, and default start and end
 * times with their titles.
 */
package com.ixrevik.konnect.c1.schemas.response.Diary;

public class DiaryActivitySchema
{
    public String id;
    public String title;
    public String description;
    public String smallImageUri;
    public String defaultTitleText;
    public String defaultNoteText;
    /**
     * Boxed Boolean, so it is null rather than false when never set; callers that unbox it must
     * check for null first.
     */
    public Boolean hasEndTime;
    public long defaultStartTime;
    public long defaultEndTime;
    public String startTimeTitle;
    public String endTimeTitle;

    public Boolean isDescMandatory;
}
