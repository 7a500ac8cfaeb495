/*
 * Serializable record for one message: ids, sender details, a type tag, a string body part and a
 * timestamp.
 */
package com.ixrevik.konnect.c1.schemas.response.Communication;

import java.io.Serializable;

public class MessageResponseSchema implements Serializable
{
    public String messageId;
    public String senderId;
    public String senderIcon;
    public String senderName;
    public String messageType;
    public String messagePart;
    public long timestamp;
}
