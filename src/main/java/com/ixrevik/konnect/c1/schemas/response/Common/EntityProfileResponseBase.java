/*
 * Acts as the shared base of profile responses, holding the identity, three image URI sizes,
 * contact details, the ctx and entity id/type pairs, the city and the creator, all as nullable
 * strings.
 */
package com.ixrevik.konnect.c1.schemas.response.Common;

import java.io.Serializable;

public class EntityProfileResponseBase implements Serializable{
    public String objectId;
    public String entityName;
    public String smallImageUri;
    public String largeImageUri;
    public String midImageUri;
    public String email;
    public String phone;
    public String entityCode;
    public String ctxId;
    public String ctxType;
    public String entityId;
    public String entityType;
    public String cityName;
    public String createdBy;
}
