/*
 * Serializable dashboard payload listing curriculum items for one context id and type, with an
 * admin-access flag.
 */
package com.ixrevik.konnect.c1.schemas.response.Curriculum;

import java.io.Serializable;
import java.util.List;

public class CurriculumDashboardResponse implements Serializable
{
    public  String ctxId;
    public String ctxType;
    public List<CurriculumItemSchema>curriculumList;
    public boolean hasAdminAccess;
}
