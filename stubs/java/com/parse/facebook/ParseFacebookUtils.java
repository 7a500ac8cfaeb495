/*
 * Stand-in for ParseFacebookUtils (com.parse:parsefacebookutils-v4-android): the served releases put
 * the class in package com.parse and are built for parse-android 1.12 and Facebook SDK 4, and
 * Facebook's login screens cannot be reached here. It logs into Parse with "facebook" auth data for
 * the Facebook account that setSignedInAccount names, as Facebook's login would after the user
 * accepted; the server must accept that auth data (a stand-in auth adapter). The account's name and
 * e-mail are what Facebook Graph's "me" answers for it (the Graph stand-in of the tests and the start
 * reads them through signedInProfile).
 */
package com.parse.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import bolts.Continuation;
import bolts.Task;

/**
 * Facebook login for Parse users.
 */
public final class ParseFacebookUtils {
    private static final String TAG = "ParseFacebookUtils";

    private static final String AUTH_TYPE = "facebook";

    /**
     * The Facebook user id of the account signed in on this device, or null for none.
     */
    private static String sSignedInAccountId;

    /**
     * Name and e-mail of the signed-in Facebook account (may be null).
     */
    private static String sSignedInAccountName;
    private static String sSignedInAccountEmail;

    private ParseFacebookUtils() {
    }

    /**
     * The real utils start the Facebook SDK here; the stand-in starts nothing.
     */
    public static void initialize(Context context) {
        Log.i(TAG, "stand-in: Facebook SDK not started");
    }

    /**
     * Stand-in only (tests and start scripts): the Facebook account that later logins accept, by its
     * Facebook user id; null makes them end as if the user closed Facebook's login screen.
     */
    public static void setSignedInAccount(String facebookId) {
        setSignedInAccount(facebookId, null, null);
    }

    /**
     * Stand-in only: as setSignedInAccount(String), with the account's name and e-mail on Facebook.
     */
    public static void setSignedInAccount(String facebookId, String name, String email) {
        sSignedInAccountId = facebookId;
        sSignedInAccountName = name;
        sSignedInAccountEmail = email;
    }

    /**
     * Stand-in only: the signed-in account as Facebook Graph's "me" gives it ({id, name, email}), or
     * null when none is signed in.
     */
    public static Map<String, String> signedInProfile() {
        if (sSignedInAccountId == null) {
            return null;
        }
        Map<String, String> profile = new HashMap<String, String>();
        profile.put("id", sSignedInAccountId);
        profile.put("name", sSignedInAccountName);
        profile.put("email", sSignedInAccountEmail);
        return profile;
    }

    /**
     * Logs into Parse as the signed-in Facebook account with auth data
     * {"facebook": {"id", "access_token"}} (a fresh token each time), creating the Parse user on its
     * first login. The callback runs on the main thread with the user, or with (null, null) when no
     * account is signed in (the user cancelled), or with (null, error) when the Parse login failed.
     * The read permissions are not used.
     */
    public static Task<ParseUser> logInWithReadPermissionsInBackground(Activity activity,
            Collection<String> permissions, final LogInCallback callback) {
        Task<ParseUser> task;
        if (sSignedInAccountId == null) {
            task = Task.forResult(null);
        } else {
            Map<String, String> authData = new HashMap<String, String>();
            authData.put("id", sSignedInAccountId);
            authData.put("access_token", UUID.randomUUID().toString());
            task = ParseUser.logInWithInBackground(AUTH_TYPE, authData);
        }

        return task.continueWithTask(new Continuation<ParseUser, Task<ParseUser>>() {
            @Override
            public Task<ParseUser> then(Task<ParseUser> task) {
                if (callback != null) {
                    Exception error = task.getError();
                    callback.done(task.getResult(), error == null ? null
                            : error instanceof ParseException ? (ParseException) error : new ParseException(error));
                }
                return task;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The real utils finish Facebook's login screen here; the stand-in opens none, so no result is
     * its own. Returns false.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
