/*
 * Previews one student's chat through a snapshot list of AnnouncementObject chat messages, basic
 * entity info, a pending read count and a nullable admin flag.
 */
package com.ixrevik.konnect.c1.schemas.response.Classroom;

import com.ixrevik.konnect.c1.schemas.parse.AnnouncementObject;
import com.ixrevik.konnect.c1.schemas.response.Common.BasicObjectInfo;

import java.io.Serializable;
import java.util.List;

public class StudentChatPreviewInfo implements Serializable{
    public List<AnnouncementObject.ChatMessage> snapshotMessageList;
    public BasicObjectInfo entityInfo;
    public int pendingReadCount;
    public Boolean isAdmin;
}
