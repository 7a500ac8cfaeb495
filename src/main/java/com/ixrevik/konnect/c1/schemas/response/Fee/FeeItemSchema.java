/*
 * Represents one fee item: identifiers, owning school, class and student, its FeeComponentSchema
 * breakdown, payment status and dates, channels and a LogMeta list.
 */
package com.ixrevik.konnect.c1.schemas.response.Fee;

import com.ixrevik.konnect.c1.schemas.response.Common.LogMeta;

import java.io.Serializable;
import java.util.List;

public class FeeItemSchema implements Serializable{
    public String objectId;
    public String entityType;
    public String entityId;
    public String studentId;
    public String schoolId;
    public String classId;
    public List<FeeComponentSchema> componentList;
    /**
     * amount is stored alongside componentList rather than summed from it here.
     */
    public Long amount;
    public String paidBy;
    public String paymentNotes;
    public Long paidDate;
    public Boolean isPaid;
    public String receiptId;
    public String billId;
    public List<String> channels;
    public List<LogMeta> logMetaList;
    /**
     * createdAt and updatedAt are primitives that read 0 when unset, while the other dates are
     * nullable Long.
     */
    public long createdAt;
    public long updatedAt;
    public String feeType;
    public Long dueDate;
    public Long feeDate;
    public Long feeCreateDate;
    public String description;
    public String billGroupId;
}
