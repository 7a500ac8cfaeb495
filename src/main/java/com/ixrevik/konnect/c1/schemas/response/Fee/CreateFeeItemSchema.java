/*
 * Collects the inputs for a fee item: the students it targets as ParseRelationMeta entries, its
 * FeeComponentSchema breakdown, payment and date fields, sender details and context. Wrapper types
 * such as Boolean and Long let these fields stay null when unset.
 */
package com.ixrevik.konnect.c1.schemas.response.Fee;

import com.ixrevik.konnect.c1.schemas.response.Common.ParseRelationMeta;

import java.io.Serializable;
import java.util.List;

public class CreateFeeItemSchema implements Serializable{
    /**
     * Students are referenced through ParseRelationMeta entries, and there is no separate
     * studentId field.
     */
    public List<ParseRelationMeta> studentMetaList;
    public String classId;
    public String schoolId;
    public List<FeeComponentSchema> componentList;
    public String feeType;
    public String paidBy;
    public String description;
    public Boolean isPaid;
    public Long feeDate;
    public Long feeUpdateDate;
    public Long feeCreateDate;
    public Long dueDate;
    public String billId;
    public String receiptId;
    public String senderId;
    public String senderName;
    public String senderIcon;
    public List<String> channels;
    public String ctxType;
    public String ctxId;
    public String objectId;
}
