/*
 * Plain record for one feed entry: identity and creation time, owner, entity and context
 * references, path, sender details, subject and message, plus channels, social items, student
 * relations and a conversation list.
 */
package com.ixrevik.konnect.c1.schemas.response.Communication;

import com.ixrevik.konnect.c1.schemas.parse.AnnouncementObject;
import com.ixrevik.konnect.c1.schemas.response.Common.ParseRelationMeta;

import java.util.List;

public class FeedItemSchema
{
    public String objectId;
    public long createdAt;
    public String feedType;
    public String state;

    public String ownerType;
    public String ownerId;
    public String ownerIconId;

    public String entityType;
    public String entityId;

    public String ctxType;
    public String ctxId;

    public String path;
    public String senderId;

    public String senderName;
    public String senderIconId;

    public String subject;
    public String message;

    /**
     * Primitive flag, so it is false unless explicitly set.
     */
    public boolean isSelfChat;

    public List<String> channels;
    /**
     * Nested types from AnnouncementObject are reused here, so changes to them alter this record's
     * shape.
     */
    public List<AnnouncementObject.SocialItem> itemsList;
    public List<ParseRelationMeta> studentMetaList;
    public List<AnnouncementObject.ChatMessage> conversation;
    public String ownerName;

}
