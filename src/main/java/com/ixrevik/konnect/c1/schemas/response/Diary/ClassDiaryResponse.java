/*
 * Serializable class diary payload: entries, admin flag, a list of diary dates and a time zone
 * offset.
 */
package com.ixrevik.konnect.c1.schemas.response.Diary;

import java.io.Serializable;
import java.util.List;

public class ClassDiaryResponse implements Serializable
{
    public List<DiaryItemSchema> entryList;
    public boolean hasAdminAccess;
    public List<Long> diaryDateList;
    public long timeZoneOffset;
}
