/*
 * Holds an admin flag, a class title and a list with one chat preview entry per student.
 */
package com.ixrevik.konnect.c1.schemas.response.Classroom;

import java.io.Serializable;
import java.util.List;

public class ClassChatDashboardResponseV2  implements Serializable {
    public Boolean isAdmin;
    public String classTitle;
    public List<StudentChatPreviewInfo> studentChatInfoList;
}
