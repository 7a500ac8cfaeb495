/*
 * Serializable wrapper carrying one list of ParseRelationMeta entries, named studentMetaList, with
 * no logic of its own.
 */
package com.ixrevik.konnect.c1.schemas.response.Communication;

import com.ixrevik.konnect.c1.schemas.response.Common.ParseRelationMeta;

import java.io.Serializable;
import java.util.List;

public class FeedCreateItemSchema implements Serializable
{
    public List<ParseRelationMeta> studentMetaList;
}
