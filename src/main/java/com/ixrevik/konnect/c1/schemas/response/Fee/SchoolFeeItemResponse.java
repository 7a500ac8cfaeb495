/*
 * Rolls ClassFeeResponse entries up under one school, and all three totals are nullable Long,
 * unlike the class-level primitives.
 */
package com.ixrevik.konnect.c1.schemas.response.Fee;

import java.util.List;

public class SchoolFeeItemResponse {
    public String schoolId;
    public String schoolName;
    public List<ClassFeeResponse> classFeeResponseList;
    public Long totalFee;
    public Long totalFeePaid;
    public Long totalFeeDue;
}
