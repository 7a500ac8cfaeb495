/*
 * File message part describing a file by type, remote and local URIs, name, thumbnail and state,
 * with Gson helpers to convert it to and from JSON.
 */
package com.ixrevik.konnect.c1.schemas.response.Communication.ConversationMessageSchemas;

import com.google.gson.Gson;

import java.io.Serializable;

public class ConversationVideoMessageSchema implements Serializable
{
    public String fileType;

    public String fileUri;

    /**
     * No field here is transient, so the local URI is written into the JSON along with the remote
     * one.
     */
    public String fileLocalUri;

    public String fileName;

    public String fileThumbnailUri;


    public String state;


    public String toJson(){
        return new Gson().toJson(this, ConversationVideoMessageSchema.class);
    }

    /**
     * Same contract as the other message parts: malformed text throws, and absent keys stay null.
     */
    public static ConversationVideoMessageSchema fromJson(String messagePart){
        return new Gson().fromJson( messagePart, ConversationVideoMessageSchema.class);
    }
}
