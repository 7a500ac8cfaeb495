package com.ixrevik.konnect.c1.datalayer.synchandlers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract.SearchSuggest;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract.SearchSuggestColumns;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContractHelper;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Common.EntityProfileResponseBase;
import com.ixrevik.konnect.c1.schemas.response.Common.SearchItemSchema;
import com.ixrevik.konnect.c1.schemas.response.User.UserDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.User.UserProfileResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the rows of the search_suggest table. Each row is one entity the user can open
 * from search: text 1 its name, text 2 its entity type, icon 1 its icon, intent data id its
 * objectId and intent extra data its {@link SearchItemSchema} as JSON.
 */
public class SearchSuggestHandler {
    private static final String TAG = LogUtils.makeLogTag(SearchSuggestHandler.class);

    private SearchSuggestHandler() {
    }

    /**
     * One search_suggest row.
     */
    public static class SuggestData {
        public String text1;
        public String text2;
        public String icon1;
        public String intent_data_id;
        public String intent_extra_data;
    }

    /**
     * Reads the current row of a cursor that has the search_suggest columns.
     */
    public static SuggestData getSuggestDataFromCursor(Cursor cursor) {
        SuggestData data = new SuggestData();
        data.text1 = cursor.getString(cursor.getColumnIndexOrThrow(SearchSuggestColumns.SUGGEST_COLUMN_TEXT_1));
        data.text2 = cursor.getString(cursor.getColumnIndexOrThrow(SearchSuggestColumns.SUGGEST_COLUMN_TEXT_2));
        data.icon1 = cursor.getString(cursor.getColumnIndexOrThrow(SearchSuggestColumns.SUGGEST_COLUMN_ICON_1));
        data.intent_data_id = cursor.getString(
                cursor.getColumnIndexOrThrow(SearchSuggestColumns.SUGGEST_COLUMN_INTENT_DATA_ID));
        data.intent_extra_data = cursor.getString(
                cursor.getColumnIndexOrThrow(SearchSuggestColumns.SUGGEST_COLUMN_INTENT_EXTRA_DATA));
        return data;
    }

    /**
     * The values of the cursor's current row in {@link SearchSuggest#PROJECTION} order, ready for
     * a MatrixCursor on that projection.
     */
    public static Object[] cloneCurrentRowAtCursor(Cursor cursor) {
        final String[] columns = SearchSuggest.PROJECTION;
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            row[i] = cursor.getString(cursor.getColumnIndexOrThrow(columns[i]));
        }
        return row;
    }

    /**
     * Replaces the suggestions with the kids, classes, schools, franchises and groups the server
     * lists on the signed-in user's dashboard. Blocking: call it off the main thread.
     *
     * @return false when nobody is signed in or the server gave no answer; the table is then left
     * as it was
     */
    public static boolean updateSearchSuggestions(Context context) {
        String userId = Utils.getCurrentUserId();
        if (userId == null) {
            return false;
        }

        ResponseLoader.Query query = new ResponseLoader.Query();
        query.uri = NavigationHelper.getDashboardUri("user", userId, "user", userId);
        query.classType = UserDashboardResponse.class;
        ResponseLoader.ResponseSchema response = (ResponseLoader.ResponseSchema) ResponseLoader.getResponse(query);
        if (response == null || response.dataObject == null) {
            return false;
        }

        List<SuggestData> suggestions = new ArrayList<SuggestData>();
        UserProfileResponse profile = ((UserDashboardResponse) response.dataObject).profileResponse;
        if (profile != null) {
            addSuggestions(suggestions, profile.kidList);
            addSuggestions(suggestions, profile.classList);
            addSuggestions(suggestions, profile.schoolList);
            addSuggestions(suggestions, profile.franchiseList);
            addSuggestions(suggestions, profile.groupList);
        }
        return replaceSuggestions(context, suggestions);
    }

    /**
     * Entities without an objectId or a name are left out, as the table requires both.
     */
    private static void addSuggestions(List<SuggestData> suggestions,
                                       List<? extends EntityProfileResponseBase> entities) {
        if (entities == null) {
            return;
        }
        for (EntityProfileResponseBase entity : entities) {
            if (entity == null || entity.objectId == null || entity.entityName == null) {
                continue;
            }
            SearchItemSchema item = new SearchItemSchema();
            item.objectId = entity.objectId;
            item.title = entity.entityName;
            item.entityName = entity.entityName;
            item.entityType = entity.entityType;
            item.smallImageUri = entity.smallImageUri;
            item.subTitle = entity.entityType;

            SuggestData data = new SuggestData();
            data.text1 = item.title;
            data.text2 = item.entityType;
            data.icon1 = Utils.getEntityIcon(item.entityType, item.smallImageUri);
            data.intent_data_id = item.objectId;
            data.intent_extra_data = Utils.toJson(item, SearchItemSchema.class);
            suggestions.add(data);
        }
    }

    /**
     * Clears the table and inserts the given rows in one batch, as the sync adapter.
     */
    private static boolean replaceSuggestions(Context context, List<SuggestData> suggestions) {
        final Uri uri = AppContentContractHelper.setUriAsCalledFromSyncAdapter(SearchSuggest.CONTENT_URI);
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newDelete(uri).build());
        for (SuggestData data : suggestions) {
            ContentValues values = new ContentValues();
            values.put(SearchSuggestColumns.SUGGEST_COLUMN_TEXT_1, data.text1);
            values.put(SearchSuggestColumns.SUGGEST_COLUMN_TEXT_2, data.text2);
            values.put(SearchSuggestColumns.SUGGEST_COLUMN_ICON_1, data.icon1);
            values.put(SearchSuggestColumns.SUGGEST_COLUMN_INTENT_DATA_ID, data.intent_data_id);
            values.put(SearchSuggestColumns.SUGGEST_COLUMN_INTENT_EXTRA_DATA, data.intent_extra_data);
            operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
        }
        try {
            context.getContentResolver().applyBatch(AppContentContract.CONTENT_AUTHORITY, operations);
            return true;
        } catch (RemoteException e) {
            LogUtils.LOGE(TAG, "replaceSuggestions: " + e.getMessage());
        } catch (OperationApplicationException e) {
            LogUtils.LOGE(TAG, "replaceSuggestions: " + e.getMessage());
        }
        return false;
    }
}
