/*
 * Extends EntityProfileResponseBase with four school-specific string fields and a list of Address
 * entries; inherited members come from that base class.
 */
package com.ixrevik.konnect.c1.schemas.response.School;

import com.ixrevik.konnect.c1.schemas.response.Common.Address;
import com.ixrevik.konnect.c1.schemas.response.Common.EntityProfileResponseBase;

import java.util.List;

public class SchoolProfileResponse extends EntityProfileResponseBase {
    public String website;
    public String pinCode;
    public String area;
    public String publicCode;
    public List<Address> addressList;
}
