/*
 * One line of a fee breakdown: discount is an int while the amounts are longs, and total is stored
 * rather than computed.
 */
package com.ixrevik.konnect.c1.schemas.response.Fee;

import java.io.Serializable;

public class FeeComponentSchema implements Serializable{
    public String itemTitle;
    public long feeAmount;
    public int discount;
    public long lateFee;
    public long total;
}
