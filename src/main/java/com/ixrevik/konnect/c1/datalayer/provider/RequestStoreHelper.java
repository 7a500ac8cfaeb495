/*
 * Caches network response strings in the request_store table by request URL, going through the
 * content resolver and the provider's authority rather than opening the database directly. Writes
 * are gathered into ContentProviderOperation batches: updateOrInsertToTable deletes the rows
 * stored for a URL and then inserts the new response, while reads query the RequestStore URI built
 * from the URL and turn each cursor row back into a RequestStore.Schema. Column names written by
 * getContentValuesFromRequestData are the same ones getSchemaFromCursor reads, so the two must
 * change together. AppProfiler start and end marks bracket the bulk write and the read.
 */
package com.ixrevik.konnect.c1.datalayer.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;

import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract.RequestStore;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.util.AppProfiler;
import com.ixrevik.konnect.c1.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class that has the typical database operations: insert,
 * update.
 *
 */
public class RequestStoreHelper {
    private static final String TAG = LogUtils.makeLogTag(RequestStoreHelper.class);

    /**
     * Builds one operation per schema and applies them as a single batch; an empty list skips
     * applyBatch but still logs a count of 0.
     */
    public static void updateOrInsertToTableImpl(Context context, Uri uri, List<RequestStore.Schema> allData, boolean insertOnly) {
        String uriParam = uri.getQueryParameter("url");
        // The start mark and the end mark use the same key built from the "url" parameter so the
        // profiler can pair them.
        AppProfiler.getInstance().markS("updateOrInsertToTableImpl:" + uriParam);
        final ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
        final ContentResolver resolver = context.getContentResolver();
        for (RequestStore.Schema oneData : allData) {
            ContentProviderOperation op = getInsertOrUpdateOp(resolver, uri, oneData, insertOnly);
            batchOperations.add(op);
        }
        try {
            final int operationCount = batchOperations.size();
            if (operationCount > 0) {
                context.getContentResolver().applyBatch("com.ixrevik.konnect.c1", batchOperations);
            }
            LogUtils.LOGD(TAG, "Successfully applied " + operationCount +
                    " content provider operations.");
        } catch (RemoteException e) {
            LogUtils.LOGE(TAG, "RemoteException while applying content provider operations.");
            // Both batch failures are rethrown as unchecked exceptions, so the end mark below is
            // only reached after a successful batch.
            throw new RuntimeException("Error executing content provider batch operation", e);
        } catch (OperationApplicationException e) {
            LogUtils.LOGE(TAG, "OperationApplicationException while applying content provider operations.");
            throw new RuntimeException("Error executing content provider batch operation", e);
        }
        AppProfiler.getInstance().markE("updateOrInsertToTableImpl:" + uriParam, false);
    }

    public static void updateOrInsertToTable(Context context, ResponseLoader.ResponseSchema responseSchema) {
        if (responseSchema == null) {
            return;
        }

        RequestStore.Schema dataSchema = new RequestStore.Schema();
        dataSchema.uri = responseSchema.query.uri.toString();
        dataSchema.data = responseSchema.dataString;
        dataSchema.hashCode = responseSchema.hashCode;
        List<RequestStore.Schema> allData = new ArrayList<RequestStore.Schema>();
        allData.add(dataSchema);

        // The response's request URI becomes the "url" parameter of a RequestStore URI, which is
        // what the provider's purge and insert filter on.
        Uri uri = RequestStore.buildUri(dataSchema.uri);
        // Earlier rows for this URL are deleted first, so the insert that follows runs with
        // insertOnly set and needs no row-id lookup.
        purgeUriInTable(context, uri);
        updateOrInsertToTableImpl(context, uri, allData, true);
    }

    public static void insertToTable(Context context, Uri uri, List<RequestStore.Schema> allData) {
        updateOrInsertToTableImpl(context, uri, allData, true);
    }

    public static ContentProviderOperation getInsertOrUpdateOp(ContentResolver resolver, Uri insertUri,
                                                               RequestStore.Schema oneData, boolean insertOnly) {
        long rowId = -1;
        // With insertOnly set, the lookup query is skipped and rowId stays -1, so an insert is
        // always produced.
        if (!insertOnly) {
            rowId = getRequestRowId(resolver, oneData);
        }
        // A rowId of -1 means no existing row was found, either from the lookup or because it was
        // skipped.
        if (rowId == -1) {
            // insert
            ContentValues entryValues = getContentValuesFromRequestData(oneData);
            return ContentProviderOperation.
                    newInsert(insertUri).withValues(entryValues).build();
        }

        // update
        ContentValues entryValues = new ContentValues();
        // The update targets the found row by its _ID, e.g. rowId 42 gives the selection "_id=?"
        // with argument "42".
        return ContentProviderOperation.newUpdate(insertUri).
                withValues(entryValues).withSelection(BaseColumns._ID + "=?",
                new String[]{String.valueOf(rowId)}).build();
    }

    public static RequestStore.Schema getDataForUri(Context context, Uri uri) {
        List<RequestStore.Schema> schemas = getDataForUriFromDb(context, uri);
        // Returns the first stored row, or null when the query returned no cursor or no rows.
        if (schemas != null && schemas.size() > 0) {
            return schemas.get(0);
        }
        return null;
    }

    public static boolean purgeUriInTable(Context context, Uri uri) {
        final ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
        // The delete is routed to the provider, which limits it to request_store rows whose uri
        // matches the URI's "url" parameter.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
        batchOperations.add(builder.build());
        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.applyBatch("com.ixrevik.konnect.c1", batchOperations);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static long getRequestRowId(ContentResolver resolver, RequestStore.Schema data) {
        Uri builtUri = Uri.parse(data.uri);
        Cursor cursor = resolver.query(builtUri, RequestStore.PROJECTION, null, null, null);
        // Stays -1 when the cursor is null or empty, which getInsertOrUpdateOp reads as "insert".
        long rowId = -1;
        if (cursor != null && cursor.moveToFirst()) {
            rowId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            cursor.close();
            return rowId;
        }
        if (cursor != null) {
            cursor.close();
        }
        return rowId;
    }

    public static ContentValues getContentValuesFromRequestData(RequestStore.Schema data) {
        ContentValues values = new ContentValues();
        // Keys must match the request_store column names that getSchemaFromCursor reads back.
        values.put("uri", data.uri);
        values.put("data", data.data);
        values.put("hash_code", data.hashCode);
        return values;
    }

    /**
     * Returns a list of {@link RequestStore.Schema} objects filtered by the given
     * <code>uri.toString()</code>.
     *
     * @return A list of RequestStore data for a given uri
     */
    public static List<RequestStore.Schema> getDataForUriFromDb(Context context, Uri uri) {
        AppProfiler.getInstance().markS("RequestStoreHelper:getDataForUriFromDb");
        String url = uri.toString();
        // The given URI is converted to a string and wrapped by RequestStore.buildUri, so callers
        // pass the request URL itself, not a RequestStore URI.
        Cursor cursor = context.getContentResolver().query(RequestStore.buildUri(url), RequestStore.PROJECTION, null, null, null);
        if (cursor == null) {
            return null;
        }
        // An empty result returns null rather than an empty list, and the cursor is closed on that
        // path too.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        List<RequestStore.Schema> allData = new ArrayList<RequestStore.Schema>();
        do {
            RequestStore.Schema data = getSchemaFromCursor(cursor);
            allData.add(data);

        } while (cursor.moveToNext());

        cursor.close();
        AppProfiler.getInstance().markE("RequestStoreHelper:getDataForUriFromDb");
        return allData;

    }

    /**
     * Transform a given cursor (presumably on RequestStore.PROJECTION)
     * into a RequestStore Schema
     *
     * @param cursor Cursor on RequestStore.PROJECTION
     * @return A populated RequestStore Schema object
     */
    public static RequestStore.Schema getSchemaFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        // Reads only the row the cursor currently points at and does not move the cursor; the
        // caller handles iteration and closing.
        RequestStore.Schema data = new RequestStore.Schema();
        data.uri = cursor.getString(cursor.getColumnIndex("uri"));
        data.data = cursor.getString(cursor.getColumnIndex("data"));
        data.hashCode = cursor.getString(cursor.getColumnIndex("hash_code"));
        return data;
    }

    public static List<RequestStore.Schema> getDataListForUri(Context context, Uri uri) {
        // Not implemented; always returns null
        return null;
    }

}
