/*
 * Extends the shared entity profile base with school links, addresses, guardians, personal
 * details, classes and conversation data. The school appears both as the schoolId and schoolName
 * strings and as a full SchoolProfileResponse, and this class does not keep them in sync.
 */
package com.ixrevik.konnect.c1.schemas.response.Kid;

import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Common.Address;
import com.ixrevik.konnect.c1.schemas.response.Common.EntityProfileResponseBase;
import com.ixrevik.konnect.c1.schemas.response.Common.PersonInfo;
import com.ixrevik.konnect.c1.schemas.response.School.SchoolProfileResponse;

import java.util.List;

public class KidProfileResponse extends EntityProfileResponseBase {
    public String schoolId;
    public String schoolName;
    public String academicDetails;
    public SchoolProfileResponse school;
    public List<Address> addressList;
    public List<PersonInfo> allGuardianMetaList;
    public String sex;
    public String DOB;
    public String bloodGroup;
    public List<ClassProfileResponse> classList;
    public String conversationId;
    /**
     * These counts are held as String, so callers must parse them before doing arithmetic.
     */
    public String pendingConversationCount;
    public String unseenBillCount;
}
