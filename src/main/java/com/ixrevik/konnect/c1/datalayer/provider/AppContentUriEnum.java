/*
 * Each constant ties a provider path pattern and a numeric match code to its MIME type and to the
 * table that insert writes to; a null table, as for SEARCH_INDEX, means insert writes nothing.
 */
package com.ixrevik.konnect.c1.datalayer.provider;

/**
 * An enum holding the app content uri parameters
 **/
public enum AppContentUriEnum {
    PROFILE(500, "profile", null, false, "profile"),
    PROFILE_ID(501, "profile/*/*", "profile", true, "profile"),
    SEARCH_SUGGEST(800, "search_suggest_query", null, false, "search_suggest"),
    SEARCH_INDEX(801, "search_index", null, false, null),
    REQUEST_DATA_ITEM(1001, "request_store", "request_store", true, "request_store");

    public int code;
    public String path;
    public String contentType;
    public String table;

    AppContentUriEnum(int code, String path, String contentPath, boolean isItem, String table) {
        this.code = code;
        this.path = path;
        // isItem picks the single-row MIME form, so PROFILE_ID and REQUEST_DATA_ITEM report item
        // types while the other three report directory types.
        this.contentType = isItem ? AppContentContract.makeContentItemType(contentPath) : AppContentContract.makeContentType(contentPath);
        this.table = table;
    }
}
