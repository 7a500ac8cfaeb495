/*
 * Text message part holding a single string, with Gson helpers to write it as JSON and read it
 * back.
 */
package com.ixrevik.konnect.c1.schemas.response.Communication.ConversationMessageSchemas;

import com.google.gson.Gson;

import java.io.Serializable;

public class ConversationTextMessageSchema implements Serializable
{
    public String message;

    /**
     * Default Gson omits a null message from the output, so reading that JSON back gives a null
     * message again.
     */
    public String toJson(){
        return new Gson().toJson(this, ConversationTextMessageSchema.class);
    }

    public static ConversationTextMessageSchema fromJson(String messagePart){
        return new Gson().fromJson( messagePart, ConversationTextMessageSchema.class);
    }

}
