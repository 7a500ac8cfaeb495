/*
 * Plain record for one diary entry as returned: object id, diary date, creation time and time zone
 * offset, calendar day, month and year, entry type, class and entity references, sender, start and
 * end, title, plus channels, social items, student relations, activity and rewards.
 */
package com.ixrevik.konnect.c1.schemas.response.Diary;

import com.ixrevik.konnect.c1.schemas.parse.AnnouncementObject;
import com.ixrevik.konnect.c1.schemas.response.Common.BasicObjectInfo;
import com.ixrevik.konnect.c1.schemas.response.Common.ParseRelationMeta;

import java.util.List;

public class DiaryItemSchema
{
    public String  objectId;
    public long diaryDate;
    public long createdAt;
    public long timeZoneOffset;

    /**
     * Kept alongside diaryDate as separate numbers; nothing here keeps the two consistent.
     */
    public int day;
    public int month;
    public int year;
    public String entryType;

    public String classId;
    public String klassName;
    public String entityId;
    public String entityType;
    public String message;
    public String senderName;

    public String senderIconId;

    public long startDate;
    public long endDate;

    public String title;

    public List<String> channels;
    public List<AnnouncementObject.SocialItem> itemsList;
    public List<ParseRelationMeta> studentMetaList;

    public DiaryActivitySchema activityInfo;

    public List<BasicObjectInfo> rewardMetaList;



}
