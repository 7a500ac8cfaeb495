package com.ixrevik.konnect.c1.datalayer.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.ixrevik.konnect.c1.common.AppApplication;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.datalayer.synchandlers.SearchSuggestHandler;

/**
 * Entry points of the background sync, which runs through {@link SyncAdapter} on a dummy account
 * for the app content authority. A sync brings the installation's push channels up to date and refreshes the local
 * search suggestions from the server.
 */
public class SyncUtils {
    /**
     * Must match android:accountType in res/xml/authenticator.xml and res/xml/syncadapter.xml.
     */
    public static final String ACCOUNT_TYPE = "com.ixrevik.konnect.c1.account";
    public static final String ACCOUNT_NAME = "Konnect";
    private static final String CONTENT_AUTHORITY = AppContentContract.CONTENT_AUTHORITY;

    private SyncUtils() {
    }

    /**
     * The dummy account the app syncs under; the server identity is the signed-in Parse user.
     */
    public static Account getAccount() {
        return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    }

    /**
     * Adds the account once and makes it syncable, with syncs allowed whenever the system sees
     * fit (network tickles, sync requests).
     */
    public static void CreateSyncAccount(Context context) {
        Account account = getAccount();
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager.addAccountExplicitly(account, null, null)) {
            ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY, true);
        }
    }

    /**
     * Asks for a sync now, ahead of other pending syncs.
     */
    public static void TriggerRefresh() {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(getAccount(), CONTENT_AUTHORITY, extras);
    }

    /**
     * Asks for a sync after the server data changed (a push arrived, members were added).
     */
    public static void requestManualSync() {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.requestSync(getAccount(), CONTENT_AUTHORITY, extras);
    }

    /**
     * Runs the sync work in the calling thread, without the sync framework. Blocking: call it off
     * the main thread.
     */
    public static void routineSyncUpTasks() {
        SearchSuggestHandler.updateSearchSuggestions(AppApplication.appContext);
    }

    /**
     * Cancels a pending or running sync of the app content.
     */
    public static void cancelSync() {
        ContentResolver.cancelSync(getAccount(), CONTENT_AUTHORITY);
    }
}
