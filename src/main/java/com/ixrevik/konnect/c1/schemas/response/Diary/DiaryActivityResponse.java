/*
 * Serializable wrapper holding a list of diary activity definitions.
 */
package com.ixrevik.konnect.c1.schemas.response.Diary;

import java.io.Serializable;
import java.util.List;

public class DiaryActivityResponse implements Serializable
{
    public List<DiaryActivitySchema>activityList;
}
