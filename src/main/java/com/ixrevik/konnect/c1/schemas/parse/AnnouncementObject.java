/*
 * Maps a Parse "Announcement" object to typed getters and setters over string keys. Scalar fields
 * are read and written directly. The conversation and image lists store plain strings, so the
 * nested classes convert themselves to and from JSON with Gson to fit into those lists.
 */
package com.ixrevik.konnect.c1.schemas.parse;

import com.google.gson.Gson;
import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.io.Serializable;
import java.util.List;

/**
 * Ties this subclass to the Parse class "Announcement"; Parse needs the subclass registered before
 * it returns instances of this type.
 */
@ParseClassName("Announcement")
public class AnnouncementObject extends ParseObject {

    public void setEntityId(String value) {
        put("entityId", value);
    }

    public String getEntityId() {
        return getString("entityId");
    }

    public String getEntityType() {
        return getString("entityType");
    }

    public void setEntityType(String value) {
        put("entityType", value);
    }

    public String getCtxType() {
        return getString("ctxType");
    }

    public void setCtxType(String value) {
        put("ctxType", value);
    }

    public String getCtxId() {
        return getString("ctxId");
    }

    public void setCtxId(String value) {
        put("ctxId", value);
    }

    public String getOwnerType() {
        return getString("ownerType");
    }

    public void setOwnerType(String value) {
        put("ownerType", value);
    }

    public String getOwnerId() {
        return getString("ownerId");
    }

    public void setOwnerId(String value) {
        put("ownerId", value);
    }

    public String getSenderId() {
        return getString("senderId");
    }

    public void setSenderId(String value) {
        put("senderId", value);
    }

    public String getSenderIconId() {
        return getString("senderIconId");
    }

    public void setSenderIconId(String value) {
        put("senderIconId", value);
    }

    public String getSenderName() {
        return getString("senderName");
    }

    public void setSenderName(String value) {
        put("senderName", value);
    }


    public String getMessage() {
        return getString("message");
    }

    public void setMessage(String value) {
        put("message", value);
    }

    public String getSubject() {
        return getString("subject");
    }

    public void setSubject(String value) {
        put("subject", value);
    }

    public void setIsSelfChat(boolean value) {
        put("isSelfChat", value);
    }

    /**
     * Parse getBoolean yields false when the key is absent.
     */
    public boolean getIsSelfChat() {
        return getBoolean("isSelfChat");
    }

    /**
     * Each entry is a string, either raw or a ChatMessage JSON string; decode the latter with
     * ChatMessage.fromJson. The result is null when the key was never set.
     */
    public List<String> getConversation() {
        return getList("conversation");
    }

    /**
     * add appends even duplicate entries, unlike the addUnique calls used for channels and images.
     */
    public void addMessageToConversation(String value) {
        add("conversation", value);
    }

    public void addMessageToConversation(ChatMessage value) {
        // Stored as a JSON string so the conversation list holds only strings.
        add("conversation", value.toJson());
    }

    public List<String> getImageList() {
        return getList("imageList");
    }

    public List<String> getChannels() {
        return getList("channels");
    }

    public void addChannel(String channel) {
        addUnique("channels", channel);
    }

    /**
     * The old list is dropped first, and then each entry is added uniquely, so ["a","b","a"] is
     * saved as ["a","b"].
     */
    public void setChannels(List<String> channels) {
        remove("channels");
        for (String channel: channels) {
            addUnique("channels", channel);
        }
    }

    public void addImageToImageList(String value) {
        addUnique("imageList", value);
    }

    /**
     * Gson maps the public fields by their Java names, so renaming a field changes the stored JSON
     * and breaks reading older entries.
     */
    public static class ChatMessage implements Serializable {
        public String message;
        public String senderName;
        public String senderId;
        public String senderIcon;
        public long timestamp;
        public String state;
        public String type;
        public String imageUri;
        public int w;
        public int o;
        public int h;

        public String toJson() {
            return new Gson().toJson(this, ChatMessage.class);
        }

        /**
         * Fields missing from the JSON keep Java defaults: null for strings and 0 for numbers.
         */
        public static ChatMessage fromJson(String json) {
            return new Gson().fromJson(json, ChatMessage.class);
        }

    }

    /**
     * Image entry written to imageList through addImageToImageList(SocialItem).
     */
    public static class SocialItem implements Serializable {
        public String thumbnailUri;
        public String itemUri;
        public String caption;
        public boolean isLiked;
        public int likeCount;
        public int w;
        public int o;
        public int h;
        public String state;

        public String toJson() {
            return new Gson().toJson(this, SocialItem.class);
        }

        public static SocialItem fromJson(String json) {
            return new Gson().fromJson(json, SocialItem.class);
        }
    }

    /**
     * Records who saw a chat message and when; it goes through the same Gson string form as
     * ChatMessage.
     */
    public static class ChatMessageSeenMeta implements Serializable {

        public long timestamp;
        public String memberId;
        public String memberName;
        public String memberIcon;

        public String toJson() {
            return new Gson().toJson(this, ChatMessageSeenMeta.class);
        }

        public static ChatMessageSeenMeta fromJson(String json) {
            return new Gson().fromJson(json, ChatMessageSeenMeta.class);
        }
    }


    /**
     * Uniqueness compares the whole JSON string, so two items that differ only in likeCount or
     * isLiked are both kept.
     */
    public void addImageToImageList(SocialItem socialItem) {
        addUnique("imageList", socialItem.toJson());
    }

}
