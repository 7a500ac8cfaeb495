/*
 * Serializable page of messages for one context id, stamped with a timestamp; the list stays null
 * if never filled.
 */
package com.ixrevik.konnect.c1.schemas.response.Communication;

import java.io.Serializable;
import java.util.List;

public class ConversationListResponseSchema implements Serializable
{
    public String ctxId;
    public List<MessageResponseSchema>messageList;
    public long timestamp;
}
