/*
 * Shared helpers for the preview block builders. One builds a subtitle with HTML-tinted recipient
 * names, one tests channel names for a group post, and one maps recipients to dialog entities.
 * Subclasses call these while filling their row schemas.
 */
package com.ixrevik.konnect.c1.activities.feed.viewfactory;

import com.ixrevik.konnect.c1.schemas.response.Common.ParseRelationMeta;
import com.ixrevik.konnect.c1.ui.widget.EntityListDialog;

import java.util.ArrayList;
import java.util.List;

public class FeedPreviewBlockViewBase {

    /**
     * Returns null when the sender is null or empty, or when contextType ends with student;
     * contextType must be non-null. For a non-group post by S with recipients A, B and C, the
     * result is "S shared a post with A, B and 1 more.", with each name and the count in font
     * tags. Group posts, or posts with no recipients, end at "S shared a post."
     */
    String getSubtitleForFeedTile(String senderName, String contextType, List<ParseRelationMeta> studentMetaList, boolean isGroupFeed) {
        if (senderName == null || senderName.isEmpty()) {
            return null;
        }
        String feedTile;
        if (contextType.endsWith("student")) {
            return null;

        } else {
            feedTile =  senderName + " shared a post";
        }

        if (isGroupFeed || studentMetaList == null || studentMetaList.size() == 0) {
            feedTile += ".";
        } else if (studentMetaList.size() == 1) {
            feedTile += " with <font color='#0097A7'>" + studentMetaList.get(0).entityName + "</font>" + ".";
        } else if (studentMetaList.size() == 2) {
            feedTile += " with "
                    + "<font color='#0097A7'>" + studentMetaList.get(0).entityName + "</font>"
                    + " and "
                    + "<font color='#0097A7'>" + studentMetaList.get(1).entityName + "</font>"
                    + ".";
        } else {
            int size = studentMetaList.size() - 2;
            feedTile +=  " with "
                    + "<font color='#0097A7'>" + studentMetaList.get(0).entityName + "</font>"
                    + ", "
                    + "<font color='#0097A7'>" + studentMetaList.get(1).entityName + "</font>"
                    + " and "
                    + "<font color='#0097A7'>" + size + " more</font>"
                    + ".";
        }

        return feedTile;
    }

    /**
     * True when any channel contains guardians_class_ or guardians_school_, and also for a null or
     * empty list. It is false only for a non-empty list with no such channel.
     */
    static boolean isGroupFeed(List<String> channels) {
        if (channels != null && channels.size() > 0) {
            for (String channel : channels) {
                if (channel.contains("guardians_class_") ||
                        channel.contains("guardians_school_")) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Creates one EntitySchema per recipient meta, in order. A null list yields an empty list,
     * never null.
     */
    List<EntityListDialog.EntitySchema> getEntityListItems(List<ParseRelationMeta> studentMetaList) {
        List<EntityListDialog.EntitySchema> entityList = new ArrayList<>();

        if (studentMetaList == null) {
            return entityList;
        }
        for (ParseRelationMeta meta : studentMetaList) {
            EntityListDialog.EntitySchema entitySchema = new EntityListDialog.EntitySchema();
            entitySchema.entityId = meta.objectId;
            entitySchema.entityName = meta.entityName;
            entitySchema.entityType = meta.entityType;
            entitySchema.smallImageUri = meta.icon;
            entityList.add(entitySchema);
        }

        return entityList;
    }
}
