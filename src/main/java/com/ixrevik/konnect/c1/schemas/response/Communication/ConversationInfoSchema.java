/*
 * Serializable flat record describing a conversation: who sent it, who owns it, which entity it
 * concerns, its type, subject and message, and the channels it goes out on.
 */
package com.ixrevik.konnect.c1.schemas.response.Communication;

import java.io.Serializable;
import java.util.List;

public class ConversationInfoSchema implements Serializable
{
    public String senderRole;
    public String senderId;
    public String senderName;
    public String senderIconId;
    /**
     * Primitive, so it holds 0 rather than null when never set; its unit is not fixed here.
     */
    public long timestamp;
    public String conversationType;
    public String ownerId;
    public String ownerType;
    public String ownerName;
    public String entityId;
    public String entityType;
    public String subject;
    public String message;
    public List<String> channels;
}
