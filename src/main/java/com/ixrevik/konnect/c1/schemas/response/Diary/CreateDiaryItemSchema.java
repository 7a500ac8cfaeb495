/*
 * Serializable record for creating a diary entry: calendar day, month and year with a time zone
 * offset, context, entry type, start and end, sender, title and message, plus activity, channels,
 * images, student relations and rewards.
 */
package com.ixrevik.konnect.c1.schemas.response.Diary;

import com.ixrevik.konnect.c1.activities.feed.create.FeedsCreateModel;
import com.ixrevik.konnect.c1.schemas.response.Common.BasicObjectInfo;
import com.ixrevik.konnect.c1.schemas.response.Common.ParseRelationMeta;

import java.io.Serializable;
import java.util.List;

public class CreateDiaryItemSchema implements Serializable
{
    public int day;
    public int month;
    public int year;
    /**
     * Spelled timezoneOffset here but timeZoneOffset in DiaryItemSchema and ClassDiaryResponse;
     * name-based mappers treat these as different keys.
     */
    public long timezoneOffset;
    public String ctxType; //Class
    public String ctxId; //class Id
    public String entryType; //event

    public long startDate;
    public long endDate;
    public String senderName; //teacher name
    public String senderId;//teacher id
    public String senderIcon;
    public String title;
    public String message;


    public DiaryActivitySchema activityInfo;
    public List<String> channels;
    public List<FeedsCreateModel.FeedSocialImage> imageList;

    public List<ParseRelationMeta> studentMetaList;
    public List<BasicObjectInfo> rewardMetaList;
}
