/*
 * Serializable full conversation view combining its header info, channel list, recipients and
 * messages into one response object.
 */
package com.ixrevik.konnect.c1.schemas.response.Communication;

import java.io.Serializable;
import java.util.List;

public class ConversationResponseSchema implements Serializable
{
    public ConversationInfoSchema conversationInfo;
    public  List<String> channels;
    public List<RecipientResponseSchema>recipientList;
    public  List<MessageResponseSchema>messageList;
}
