package com.ixrevik.konnect.c1.datalayer.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the {@link Authenticator} of the dummy sync account to the account manager.
 */
public class AuthenticatorService extends Service {
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
