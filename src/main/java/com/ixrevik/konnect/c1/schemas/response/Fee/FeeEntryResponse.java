/*
 * Pairs one FeeItemSchema with its student relations and a further ParseRelationMeta for the group
 * bill entity, each null until assigned.
 */
package com.ixrevik.konnect.c1.schemas.response.Fee;

import com.ixrevik.konnect.c1.schemas.response.Common.ParseRelationMeta;

import java.io.Serializable;
import java.util.List;

public class FeeEntryResponse implements Serializable{
    public FeeItemSchema feeItem;
    public List<ParseRelationMeta> studentList;
    public ParseRelationMeta groupBillEntityMeta;
}
