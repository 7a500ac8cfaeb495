/*
 * Creates and versions the app's local SQLite store through SQLiteOpenHelper. onCreate builds the
 * search-suggest, profile and request-store tables from the column names in AppContentContract.
 * onUpgrade cancels any running sync, drops every table it knows and calls onCreate again, so any
 * version bump wipes local data instead of migrating it.
 */
package com.ixrevik.konnect.c1.datalayer.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.ixrevik.konnect.c1.datalayer.sync.SyncUtils;
import com.ixrevik.konnect.c1.util.LogUtils;

/**
 * Helper for managing {@link SQLiteDatabase} data stored for application's.
 */
public class AppContentDatabase extends SQLiteOpenHelper {
    private static final String TAG = LogUtils.makeLogTag(AppContentDatabase.class);

    /**
     * This number must be incremented every time we make changes to the database schema.
     */
    private static final int VER_2016_RELEASE_BETA = 125;


    /**
     * SQLiteOpenHelper compares this with the version stored in the file. A higher value calls
     * onUpgrade, which wipes all tables; a lower one reaches the default onDowngrade, which
     * throws.
     */
    private static final int CUR_DATABASE_VERSION = VER_2016_RELEASE_BETA;


    public static final String DATABASE_NAME = "AppContentDatabase.db";

    interface Tables {
        String SEARCH_SUGGEST = "search_suggest";
        String PROFILE = "profile";
        String CONNECTION = "connection";

        String REQUEST_STORE = "request_store";

    }

    /**
     * Opening is lazy: the file is created or upgraded on the first getReadableDatabase or
     * getWritableDatabase call, not here.
     */
    public AppContentDatabase(Context context) {
        super(context, DATABASE_NAME, null, CUR_DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.SEARCH_SUGGEST + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                AppContentContract.SearchSuggestColumns.SUGGEST_COLUMN_TEXT_1 + " TEXT NOT NULL," +
                AppContentContract.SearchSuggestColumns.SUGGEST_COLUMN_TEXT_2 + " TEXT," +
                AppContentContract.SearchSuggestColumns.SUGGEST_COLUMN_ICON_1 + " TEXT," +
                AppContentContract.SearchSuggestColumns.SUGGEST_COLUMN_INTENT_EXTRA_DATA
                + " TEXT," +
                AppContentContract.SearchSuggestColumns.SUGGEST_COLUMN_INTENT_DATA_ID
                + " TEXT NOT NULL)");

        // Profile Table
        db.execSQL("CREATE TABLE " + Tables.PROFILE + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                AppContentContract.Profile.Columns.PROFILE_ID + " TEXT NOT NULL," +
                AppContentContract.Profile.Columns.PROFILE_TYPE + " TEXT NOT NULL," +
                AppContentContract.Profile.Columns.PROFILE_DATA + " BLOB," +
                AppContentContract.Profile.Columns.PROFILE_DIRTY_FLAG + " INTEGER NOT NULL DEFAULT 1)");


        db.execSQL("CREATE TABLE " + Tables.REQUEST_STORE + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                AppContentContract.RequestStore.Columns.URI + " TEXT NOT NULL," +
                AppContentContract.RequestStore.Columns.DATA + " TEXT," +
                AppContentContract.RequestStore.Columns.HASH_CODE + " TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The versions are only logged. Every upgrade, whatever its numbers, takes the same
        // drop-and-recreate path.
        LogUtils.LOGD(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);

        // Cancel any sync currently in progress
        SyncUtils.cancelSync();

        // Drop all tables!
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SEARCH_SUGGEST);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.PROFILE);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.CONNECTION);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.REQUEST_STORE);

        // Recreating through onCreate leaves the same schema as a fresh install, with every table
        // empty.
        onCreate(db);
    }

    /**
     * Removes the whole file named DATABASE_NAME through the Context, whereas onUpgrade keeps the
     * file and drops its tables.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * Update local search index. Currently a no-op.
     */
    static void updateSearchIndex(SQLiteDatabase db) {
    }
}
