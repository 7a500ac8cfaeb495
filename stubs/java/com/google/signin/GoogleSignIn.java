/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): Google's account picker
 * and token service cannot be reached here. A sign-in returns the Google account that
 * setDeviceAccount names, with a fresh ID token, as the picker would after the user chose it.
 */
package com.google.signin;

import android.content.Context;

import java.util.UUID;

/**
 * The Google account of this device and the sign-in that returns it.
 */
public final class GoogleSignIn {

    /**
     * A signed-in Google account.
     */
    public static final class Account {
        /** Google's stable user id. */
        public final String id;
        public final String email;
        public final String displayName;
        /** The token the app's backend checks the sign-in with. */
        public final String idToken;

        Account(String id, String email, String displayName, String idToken) {
            this.id = id;
            this.email = email;
            this.displayName = displayName;
            this.idToken = idToken;
        }
    }

    private static Account sDeviceAccount;

    private GoogleSignIn() {
    }

    /**
     * Stand-in only (tests and start scripts): the Google account on this device; a null id leaves
     * the device without one, so sign-ins are cancelled.
     */
    public static void setDeviceAccount(String id, String email, String displayName) {
        sDeviceAccount = id == null ? null : new Account(id, email, displayName, null);
    }

    /**
     * Signs in with the device's account: the account with a fresh ID token, or null when the device
     * has none (the user cancelled the picker).
     */
    public static Account signIn(Context context) {
        Account account = sDeviceAccount;
        if (account == null) {
            return null;
        }
        return new Account(account.id, account.email, account.displayName, UUID.randomUUID().toString());
    }
}
