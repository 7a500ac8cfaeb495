/*
 * Adds class-specific fields to the shared entity profile fields: section, type and school data, a
 * student count, teacher relation entries and student profiles. It inherits Serializable from
 * EntityProfileResponseBase, so it can be nested inside other serializable responses.
 */
package com.ixrevik.konnect.c1.schemas.response.Classroom;

import com.ixrevik.konnect.c1.schemas.response.Common.EntityProfileResponseBase;
import com.ixrevik.konnect.c1.schemas.response.Common.ParseRelationMeta;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;

import java.util.List;

public class ClassProfileResponse extends EntityProfileResponseBase{
    public String sectionName;
    public String classType;
    public String schoolId;
    public String schoolName;
    public int studentsCount;
    public List<ParseRelationMeta> teacherMetaList;
    public List<KidProfileResponse> kidProfileResponseList;
}
