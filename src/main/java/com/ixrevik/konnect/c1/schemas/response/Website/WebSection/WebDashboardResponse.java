/*
 * Serializable wrapper listing WebSectionPropertyMeta entries for web sections.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import java.io.Serializable;
import java.util.List;

public class WebDashboardResponse implements Serializable {
    public List<WebSectionPropertyMeta> webSectionMetaList;
}
