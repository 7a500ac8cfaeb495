/*
 * Defines the URIs, MIME types, column names and projections for the app's content authority. Each
 * nested class pairs a CONTENT_URI under BASE_CONTENT_URI with builders that append path segments
 * and getters that read them back by position, so builders and getters must agree on segment
 * order. makeContentType and makeContentItemType turn a CONTENT_TYPE_ID into directory and item
 * MIME types. The Columns names are the ones AppContentDatabase uses to create its tables.
 */
package com.ixrevik.konnect.c1.datalayer.provider;

import android.app.SearchManager;
import android.net.Uri;
import android.provider.BaseColumns;

import com.ixrevik.konnect.c1.util.ParseProxyObject;

/**
 * The contract for the "app" content provider.
 */
public class AppContentContract {
    /** The authority for the app content provider. */
    public static final String CONTENT_AUTHORITY = "com.ixrevik.konnect.c1";

    /** The content URI for the top-level app authority. */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * MIME prefixes; makeContentType and makeContentItemType append a CONTENT_TYPE_ID to the first
     * two.
     */
    public static final String CONTENT_TYPE_BASE = "vnd.android.cursor.dir/vnd.kidsconnect.";
    public static final String CONTENT_ITEM_TYPE_BASE = "vnd.android.cursor.item/vnd.kidsconnect.";
    public static final String CONTENT_TYPE_APP_BASE = "kidsconnect.";

    private static final String PATH_SEARCH_SUGGEST = "search_suggest_query";

    public static class RequestStore  {
        public static final String CONTENT_TYPE_ID = "request_store";

        private static final String PATH_REQUEST_STORE = "request_store";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_REQUEST_STORE)
                .build();
        public static final String[] PROJECTION = {
                BaseColumns._ID,
                Columns.URI,
                Columns.DATA,
                Columns.HASH_CODE
        };

        /**
         * The path stays fixed and the target travels in the url query parameter, which
         * Uri.Builder percent-encodes. For example, a/b?c=1 gives request_store?url=a%2Fb%3Fc%3D1
         * under BASE_CONTENT_URI.
         */
        public static Uri buildUri(String request_uri){
            return CONTENT_URI.buildUpon().build().buildUpon().appendQueryParameter("url", request_uri).build();
        }

        /**
         * Holder for one row, matching the URI, DATA and HASH_CODE columns.
         */
        public static class Schema {
            public String uri;
            public String hashCode;
            public String data;
        }

        public interface Columns extends BaseColumns {
          /** Request URI **/
            String URI = "uri";
          /** Request Data **/
            String DATA = "data";
          /** Request hash **/
            String HASH_CODE = "hash_code";
        }
    }

    public static class Profile {

        public static final String CONTENT_TYPE_ID = "profile";

        /** Build {@link android.net.Uri} for the given profile type and ID. */
        public static Uri buildUri(String profileType, String profileId) {
            return CONTENT_URI.buildUpon().appendPath(profileType).build().buildUpon().appendPath(profileId).build();
        }

        public static String getProfileId(Uri uri) {
            // Needs at least three segments, as buildUri makes. A shorter URI makes List.get throw
            // IndexOutOfBoundsException.
            return uri.getPathSegments().get(2);
        }

        public static String getProfileType(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildUri(Schema schema){
            return buildUri(schema.profile_type, schema.profile_id);
        }

        /**
         * Row holder for the profile table. buildUri(Schema) turns profile_type and profile_id
         * into a URI, and dirty mirrors the dirty column, which the table defaults to 1.
         */
        public static class Schema {

            public String profile_id;
            public String profile_type;
            public ParseProxyObject data_object;
            public int  dirty;
        }

        public interface Columns extends BaseColumns {
            String PROFILE_ID = "profile_id";
            String PROFILE_TYPE = "profile_type";
            String PROFILE_DATA = "data";
            String PROFILE_DIRTY_FLAG = "dirty";    }

        private static final String PATH_PROFILE = "profile";

        /** Fully qualified URI for {@link #CONTENT_URI} data. */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PROFILE)
                .build();

        /**
         * The order here fixes cursor indexes for queries using it: _ID is 0, PROFILE_ID is 1 and
         * so on up to PROFILE_DIRTY_FLAG at 4.
         */
        public static final String[] PROJECTION = {
                    BaseColumns._ID,
                    Columns.PROFILE_ID,
                    Columns.PROFILE_TYPE,
                    Columns.PROFILE_DATA,
                    Columns.PROFILE_DIRTY_FLAG
            };
    }

    public static class Connection {

        public static final String CONTENT_TYPE_ID = "connection";


        public static Uri buildUri(String ownerType, String ownerId, String attributeType) {
            return CONTENT_URI.buildUpon().appendPath(ownerType)
                    .build().buildUpon().appendPath(ownerId).build().buildUpon().appendPath(attributeType)
                    .build();
        }
        public static Uri buildUri(String ownerType, String ownerId, String attributeType, String entityId) {

          return CONTENT_URI.buildUpon()
                    .appendPath(ownerType).build().buildUpon()
                    .appendPath(ownerId).build().buildUpon()
                    .appendPath(attributeType).build().buildUpon()
                    .appendPath(entityId).build();

        }
        /**
         * The getters read by position: 1 is the owner type, 2 the owner id, 3 the connection type
         * and 4 the entity id. getEntityId needs a URI from the four-argument buildUri; on a
         * shorter one, List.get throws IndexOutOfBoundsException.
         */
        public static String getOwnerType(Uri uri) {
            return uri.getPathSegments().get(1);
        }
        public static String getOwnerId(Uri uri) {
            return uri.getPathSegments().get(2);
        }
        public static String getConnectionType(Uri uri) {
            return uri.getPathSegments().get(3);
        }
        public static String getEntityId(Uri uri) {
            return uri.getPathSegments().get(4);
        }

        private static final String PATH_CONNECTION = "connection";

        /** Fully qualified URI for {@link #CONTENT_URI} data. */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CONNECTION)
                .build();

    }

    private AppContentContract() {}

    /**
     * Null in gives null out. Otherwise "profile", for example, gives
     * vnd.android.cursor.dir/vnd.kidsconnect.profile.
     */
    public static String makeContentType(String id) {
        if (id != null) {
            return CONTENT_TYPE_BASE + id;
        } else {
            return null;
        }
    }

    /**
     * Item counterpart: "profile" gives vnd.android.cursor.item/vnd.kidsconnect.profile, and null
     * stays null.
     */
    public static String makeContentItemType(String id) {
        if (id != null) {
            return CONTENT_ITEM_TYPE_BASE + id;
        } else {
            return null;
        }
    }

    public static class SearchSuggest {
        /**
         * Sorts suggestions by their first text column, ascending and ignoring case.
         */
        public static final String DEFAULT_SORT = SearchSuggestColumns.SUGGEST_COLUMN_TEXT_1
                + " COLLATE NOCASE ASC";
        public static final Uri CONTENT_URI = AppContentContract.BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_SEARCH_SUGGEST).build();
        public static final String[] PROJECTION = {
                SearchSuggestColumns._ID,
                SearchSuggestColumns.SUGGEST_COLUMN_TEXT_1,
                SearchSuggestColumns.SUGGEST_COLUMN_TEXT_2,
                SearchSuggestColumns.SUGGEST_COLUMN_ICON_1,
                SearchSuggestColumns.SUGGEST_COLUMN_INTENT_DATA_ID,
                SearchSuggestColumns.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
        };
    }

    /**
     * Aliases of the SearchManager suggestion column names; AppContentDatabase creates its
     * search_suggest table with exactly these names.
     */
    public static interface SearchSuggestColumns extends BaseColumns {
        public static final String SUGGEST_COLUMN_TEXT_1 =
                SearchManager.SUGGEST_COLUMN_TEXT_1;
        public static final String SUGGEST_COLUMN_TEXT_2 =
                SearchManager.SUGGEST_COLUMN_TEXT_2;
        public static final String SUGGEST_COLUMN_ICON_1 =
                SearchManager.SUGGEST_COLUMN_ICON_1;
        public static final String SUGGEST_COLUMN_INTENT_DATA_ID =
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID;
        public static final String SUGGEST_COLUMN_INTENT_EXTRA_DATA =
                SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA;
    }
}
