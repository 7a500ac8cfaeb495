/*
 * Lists one student's FeeItemSchema entries with totals: totalFee may be null, whereas the paid
 * and due totals default to 0.
 */
package com.ixrevik.konnect.c1.schemas.response.Fee;

import java.util.List;

public class StudentFeeResponse {
    public String studentId;
    public String studentImageUri;
    public String studentName;
    public List<FeeItemSchema> feeItemSchemaList;
    public Long totalFee;
    public long totalFeePaid;
    public long totalFeeDue;
}
