/*
 * Aggregates fee data for one class: per-student StudentFeeResponse entries, the class's
 * FeeItemSchema list, totals and an admin-access flag.
 */
package com.ixrevik.konnect.c1.schemas.response.Fee;

import java.util.List;

public class ClassFeeResponse {
    public String classId;
    public String classImageUri;
    public String className;
    public String classType;
    public List<StudentFeeResponse> studentFeeResponseList;
    public List<FeeItemSchema> feeItemSchemaList;
    /**
     * totalFee is a nullable Long, while totalFeePaid and totalFeeDue are primitives defaulting to
     * 0.
     */
    public Long totalFee;
    public long totalFeePaid;
    public long totalFeeDue;
    public int studentCount;
    public boolean hasAdminAccess;

}
