package com.ixrevik.konnect.c1.datalayer.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the {@link SyncAdapter} to the sync framework.
 */
public class SyncService extends Service {
    private static final Object sSyncAdapterLock = new Object();
    private static SyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // One adapter per process, whichever service instance creates it first.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
