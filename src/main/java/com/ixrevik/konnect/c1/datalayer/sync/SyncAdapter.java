package com.ixrevik.konnect.c1.datalayer.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.ixrevik.konnect.c1.datalayer.synchandlers.ProfileHandler;
import com.ixrevik.konnect.c1.datalayer.synchandlers.SearchSuggestHandler;
import com.ixrevik.konnect.c1.util.LogUtils;

/**
 * Performs a sync of the app content: the installation's push channels follow the user's memberships and the
 * search suggestions are rebuilt from the server.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = LogUtils.makeLogTag(SyncAdapter.class);

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * Runs on the sync framework's own thread. A failed refresh is reported as an I/O error, so
     * the framework retries later.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        LogUtils.LOGI(TAG, "onPerformSync");
        ProfileHandler.updateUserChannelInformation();
        if (!SearchSuggestHandler.updateSearchSuggestions(getContext())) {
            syncResult.stats.numIoExceptions++;
        }
    }
}
