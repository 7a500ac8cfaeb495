/*
 * Image message part that converts itself to and from JSON with Gson, building a fresh Gson
 * instance on every call so no converter state is shared.
 */
package com.ixrevik.konnect.c1.schemas.response.Communication.ConversationMessageSchemas;

import com.google.gson.Gson;

import java.io.Serializable;

public class ConversationImageMessageSchema implements Serializable
{
    public String imageUri;
    public int o;
    public int w;
    public int h;
    public String state;


    /**
     * Writes every non-transient field; default Gson leaves a null imageUri or state out of the
     * output rather than writing null.
     */
    public String toJson(){
        return new Gson().toJson(this, ConversationImageMessageSchema.class);
    }

    /**
     * Malformed text makes Gson throw JsonSyntaxException; keys missing from the text leave fields
     * at null or 0.
     */
    public static ConversationImageMessageSchema fromJson(String messagePart){
        return new Gson().fromJson( messagePart, ConversationImageMessageSchema.class);
    }
}
