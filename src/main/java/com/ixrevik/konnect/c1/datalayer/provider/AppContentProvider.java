/*
 * Serves the app's SQLite data through a content provider: each URI is resolved to an
 * AppContentUriEnum value, then SelectionBuilder chains pick the table and filters for query,
 * update and delete, while insert writes straight to the enum's table. Query, insert, update,
 * delete and the database reset all lock on the provider instance, so the helper that
 * deleteDatabase swaps in is not replaced while one of them runs. Writes notify observers of the
 * URI unless it is flagged as coming from the sync adapter. Deleting the base content URI, which
 * clearDataBase does through a batch, wipes and recreates the whole database.
 */
package com.ixrevik.konnect.c1.datalayer.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;

import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract.Profile;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract.RequestStore;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract.SearchSuggest;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.SelectionBuilder;

import java.util.ArrayList;

public class AppContentProvider extends ContentProvider {

    private static final String TAG = LogUtils.makeLogTag(AppContentProvider.class);
    private AppContentUriMatcher mUriMatcher;
    /**
     * Reassigned by deleteDatabase, so callers must fetch a database from it on each operation
     * rather than keep one across calls.
     */
    AppContentDatabase mDatabaseHelper;
    /**
     * Passed to applyBatch in clearDataBase; it has to equal the authority this provider is
     * registered under for the batch to reach its delete method.
     */
    private static final String AUTHORITY = "com.ixrevik.konnect.c1";

    @Override
    public boolean onCreate() {
        mDatabaseHelper = new AppContentDatabase(getContext());
        mUriMatcher = new AppContentUriMatcher();
        return true;
    }

    /**
     * The helper is closed before the file is deleted so no open connection keeps using it, and a
     * fresh helper lets later calls reopen an empty database.
     */
    private synchronized void deleteDatabase() {
        mDatabaseHelper.close();
        AppContentDatabase.deleteDatabase(getContext());
        mDatabaseHelper = new AppContentDatabase(getContext());
    }

    @Override
    public String getType(Uri uri) {
        // Returns the MIME string that the enum constant computed when it was built.
        return mUriMatcher.matchUri(uri).contentType;
    }

    @Override
    public synchronized Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        // Elapsed time is converted from nanoseconds to whole milliseconds by integer division,
        // e.g. 2,500,000 ns logs as 2.
        long startQuery = System.nanoTime();
        final SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        final AppContentUriEnum appCUri = mUriMatcher.matchUri(uri);
        Cursor res = null;
        switch (appCUri) {
            // Although it is listed first, the default branch only handles values that no other
            // case names.
            default: {
                res = queryDefault(db, appCUri, uri, projection, selection, selectionArgs, sortOrder);
            }
            break;

            case SEARCH_SUGGEST: {
                final SelectionBuilder builder = new SelectionBuilder();
                // Changes the caller's first argument in place, e.g. "abc" becomes "%abc%", so a
                // LIKE pattern in the selection matches the text anywhere; it needs a non-null
                // selectionArgs with at least one element.
                selectionArgs[0] = "%" + selectionArgs[0] + "%";
                builder.table("search_suggest");
                builder.where(selection, selectionArgs);
                builder.map("suggest_intent_query", "suggest_text_1");
                // Uses a fixed projection and a case-insensitive sort on suggest_text_1 instead of
                // the caller's projection and sortOrder; the row limit comes from the "limit"
                // query parameter, and no notification URI is set on this cursor.
                res = builder.query(db, false, SearchSuggest.PROJECTION, "suggest_text_1 COLLATE NOCASE ASC", uri.getQueryParameter("limit"));
            }
            break;
        }
        long currentNano = System.nanoTime();
        long elapsedTime = (currentNano - startQuery) / 1000000;
        LogUtils.LOGI("query:" + uri.toString() + ":Time elapsed", String.valueOf(elapsedTime));
        return res;
    }

    private Cursor queryDefault(SQLiteDatabase db,
                                AppContentUriEnum appCUri,
                                Uri uri,
                                String[] projection,
                                String selection,
                                String[] selectionArgs,
                                String sortOrder) {
        // Passes the matched code so that buildExpandedSelection looks the enum value up again
        // through matchCode.
        final SelectionBuilder builder = buildExpandedSelection(uri, appCUri.code);
        boolean distinct = AppContentContractHelper.isQueryDistinct(uri);
        Cursor res = builder
                .where(selection, selectionArgs)
                .query(db, distinct, projection, sortOrder, null);
        Context context = getContext();
        // The cursor only gets a notification URI when a context is available, so later
        // notifyChange calls on this URI can reload it.
        if (null != context) {
            res.setNotificationUri(context.getContentResolver(), uri);
        }
        return res;
    }

    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        final SelectionBuilder builder = new SelectionBuilder();
        final AppContentUriEnum appCUri = mUriMatcher.matchCode(match);
        // A null match is rejected up front; known values that the switch below does not handle,
        // such as SEARCH_SUGGEST or SEARCH_INDEX, reach the throw at the end instead.
        if (appCUri == null) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        switch (appCUri) {
            case PROFILE_ID: {
                final String bType = Profile.getProfileType(uri);
                final String bId = Profile.getProfileId(uri);
                return builder.table("profile")
                        .where("profile_type=?", bType).
                                where("profile_id=?", bId);
            }

            case PROFILE: {
                return builder.table("profile");
            }

            case REQUEST_DATA_ITEM: {
                // Rows are matched on the "url" query parameter of the request URI instead of on
                // the path.
                final String uriParam = uri.getQueryParameter("url");
                return builder.table("request_store").where("uri=?", uriParam);
            }

        }
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        final AppContentUriEnum matchedId = mUriMatcher.matchUri(uri);
        // Only SEARCH_INDEX has a null table; insertOrThrow raises an SQLException when the insert
        // fails, so observers are notified only after a row has been written.
        if (null != matchedId.table) {
            db.insertOrThrow(matchedId.table, null, values);
            notifyChange(uri);
        }

        // Only these two matches return a URI, the contract's content URI rather than one for the
        // new row; any other match reaches the throw after any insert above has already run.
        switch (matchedId) {
            case SEARCH_SUGGEST: {
                return SearchSuggest.CONTENT_URI;
            }
            case REQUEST_DATA_ITEM: {
                return RequestStore.CONTENT_URI;
            }
        }
        throw new UnsupportedOperationException("Unknown insert uri: " + uri);
    }

    @Override
    public synchronized int update(Uri uri,
                      ContentValues values,
                      String selection,
                      String[] selectionArgs) {
        LogUtils.LOGD(TAG, "update");
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // SEARCH_INDEX rebuilds the search index, reports a fixed count of 1 and sends no change
        // notification.
        if (mUriMatcher.matchUri(uri) == AppContentUriEnum.SEARCH_INDEX) {
            AppContentDatabase.updateSearchIndex(db);
            return 1;
        }

        // Only PROFILE_ID URIs pass buildSimpleSelection, so updates always target one profile
        // type and id together with the caller's selection.
        final SelectionBuilder builder = buildSimpleSelection(uri);
        int rowCount = builder.where(selection, selectionArgs).update(db, values);
        notifyChange(uri);
        return rowCount;
    }

    @Override
    public synchronized int delete(Uri uri,
                      String selection,
                      String[] selectionArgs) {
        // Exact equality means only the bare base URI resets the database; any longer URI falls
        // through to the per-table cases.
        if (AppContentContract.BASE_CONTENT_URI.equals(uri)) {
            deleteDatabase();
            notifyChange(uri);
            return 1;
        }

        int rowCount = 0;
        final SelectionBuilder builder;
        final AppContentUriEnum appCUri = mUriMatcher.matchUri(uri);
        switch (appCUri) {
            case PROFILE: {
                // All profile rows are deleted only when no selection is given; with a selection
                // nothing is deleted and 0 is returned, and none of these per-table deletes notify
                // observers.
                if (selection == null) {
                    SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
                    builder = new SelectionBuilder();
                    rowCount = builder.table("profile")
                            .delete(db);
                }
            }
            break;

            case SEARCH_SUGGEST: {
                if (selection == null) {
                    SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
                    builder = new SelectionBuilder();
                    rowCount = builder.table("search_suggest")
                            .delete(db);
                }
            }
            break;

            case REQUEST_DATA_ITEM: {
                // The expanded selection already restricts the delete to rows whose uri equals the
                // "url" query parameter.
                builder = buildExpandedSelection(uri, appCUri.code);
                SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
                rowCount = builder.table("request_store").delete(db);
            }
            break;

            default: {
                throw new UnsupportedOperationException("Unknown delete uri: " + uri);
            }
        }
        return rowCount;
    }

    private SelectionBuilder buildSimpleSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final AppContentUriEnum appCUri = mUriMatcher.matchUri(uri);
        switch (appCUri) {
            case PROFILE_ID: {
                final String bType = Profile.getProfileType(uri);
                final String bId = Profile.getProfileId(uri);
                return builder.table("profile")
                        .where("profile_type=?", bType).
                                where("profile_id=?", bId);
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri for " + uri);
            }
        }
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        // Changes marked as coming from the sync adapter skip the notification, so observers are
        // not signalled for them.
        if (AppContentContractHelper.isUriCalledFromSyncAdapter(uri)) {
            return;
        }
        context.getContentResolver().notifyChange(uri, null);
    }

    public static void clearDataBase(Context context) {
        // Sends a single delete of the base content URI, which delete() handles by recreating the
        // database; failures are only logged, so callers learn nothing of them.
        final ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(AppContentContract.BASE_CONTENT_URI);
        batchOperation.add(builder.build());
        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.applyBatch(AUTHORITY, batchOperation);
            LogUtils.LOGD(TAG, "clearDataBase executed successfully");
        } catch (RemoteException e) {
            LogUtils.LOGD(TAG, "clearDataBase exception: " + e.getMessage());
        } catch (OperationApplicationException e) {
            LogUtils.LOGD(TAG, "clearDataBase exception: " + e.getMessage());
        }
    }

}
