/*
 * Stand-in for Facebook Account Kit (com.facebook.android:account-kit-sdk): the service is shut
 * down and no registry serves it. A login returns the account of the phone number that
 * setVerifiedPhoneNumber names, as Account Kit's screens would after the user entered that number
 * and the SMS code sent to it.
 */
package com.facebook.accountkit;

import android.content.Context;

import java.util.UUID;

/**
 * Phone-number login: one account per phone number.
 */
public final class AccountKit {

    /**
     * A logged-in Account Kit account.
     */
    public static final class Account {
        /** Account Kit's id for the account. */
        public final String id;
        /** The verified number, with country code, e.g. "+919876543210". */
        public final String phoneNumber;
        /** The token the app's backend checks the login with. */
        public final String accessToken;

        Account(String id, String phoneNumber, String accessToken) {
            this.id = id;
            this.phoneNumber = phoneNumber;
            this.accessToken = accessToken;
        }
    }

    private static String sVerifiedPhoneNumber;

    private AccountKit() {
    }

    /**
     * Stand-in only (tests and start scripts): the phone number the user will enter and confirm;
     * null makes logins end as if the user closed Account Kit's screens.
     */
    public static void setVerifiedPhoneNumber(String phoneNumber) {
        sVerifiedPhoneNumber = phoneNumber;
    }

    /**
     * Logs in by phone: the number's account (its id is the number's digits) with a fresh access
     * token, or null when the user cancelled.
     */
    public static Account logIn(Context context) {
        String phoneNumber = sVerifiedPhoneNumber;
        if (phoneNumber == null) {
            return null;
        }
        return new Account(phoneNumber.replaceAll("[^\\d]", ""), phoneNumber, UUID.randomUUID().toString());
    }
}
