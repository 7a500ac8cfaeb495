package com.ixrevik.konnect.c1.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.signin.GoogleSignIn;
import com.ixrevik.konnect.c1.schemas.parse.UserObject;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.HashMap;
import java.util.Map;

import bolts.Continuation;
import bolts.Task;

/**
 * Google login. logInWithInBackground starts this activity for a result from the login screen; it
 * signs in with Google and returns the account without showing anything. The login screen passes
 * every activity result to onActivityResultSpoof, which logs into Parse with the account's "google"
 * auth data, saves the user (name and email from Google on the first login, loginType "google") and
 * then calls the LogInCallback.
 */
public class GoogleSignInActivity extends Activity {
    private static final String TAG = LogUtils.makeLogTag(GoogleSignInActivity.class);

    private static final int REQUEST_CODE_GOOGLE_SIGN_IN = 9001;

    private static final String EXTRA_ID = "googleId";
    private static final String EXTRA_ID_TOKEN = "googleIdToken";
    private static final String EXTRA_EMAIL = "googleEmail";
    private static final String EXTRA_NAME = "googleName";

    /**
     * The callback of the login in progress, kept until its result arrives.
     */
    private static LogInCallback sLogInCallback;

    public static void logInWithInBackground(Activity activity, LogInCallback callback) {
        sLogInCallback = callback;
        activity.startActivityForResult(new Intent(activity, GoogleSignInActivity.class), REQUEST_CODE_GOOGLE_SIGN_IN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleSignIn.Account account = GoogleSignIn.signIn(this);
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_ID, account.id);
            data.putExtra(EXTRA_ID_TOKEN, account.idToken);
            data.putExtra(EXTRA_EMAIL, account.email);
            data.putExtra(EXTRA_NAME, account.displayName);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Handles the result of this activity and ignores any other. A cancelled sign-in reaches the
     * callback as (null, ParseException).
     */
    public static void onActivityResultSpoof(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_GOOGLE_SIGN_IN || sLogInCallback == null) {
            return;
        }
        final LogInCallback callback = sLogInCallback;
        sLogInCallback = null;

        if (resultCode != RESULT_OK || data == null) {
            LogUtils.LOGD(TAG, "Google sign-in cancelled");
            callback.done(null, new ParseException(ParseException.OTHER_CAUSE, "Google sign-in cancelled"));
            return;
        }

        final String email = data.getStringExtra(EXTRA_EMAIL);
        final String name = data.getStringExtra(EXTRA_NAME);
        Map<String, String> authData = new HashMap<>();
        authData.put("id", data.getStringExtra(EXTRA_ID));
        authData.put("id_token", data.getStringExtra(EXTRA_ID_TOKEN));

        logInAndSave("google", authData, name, email, null, callback);
    }

    /**
     * Logs into Parse with the auth data of loginType and saves the user with that loginType: name and email
     * (where given) on the first login, the phone (where given) on each; then calls the callback. A refused
     * login reaches it as (null, ParseException).
     */
    static void logInAndSave(final String loginType, Map<String, String> authData, final String name,
                             final String email, final String phone, final LogInCallback callback) {
        ParseUser.logInWithInBackground(loginType, authData).continueWith(new Continuation<ParseUser, Void>() {
            @Override
            public Void then(Task<ParseUser> task) {
                if (task.isFaulted()) {
                    Exception error = task.getError();
                    callback.done(null, error instanceof ParseException ? (ParseException) error : new ParseException(error));
                    return null;
                }

                final UserObject user = (UserObject) task.getResult();
                // Google may give no display name; Parse refuses null values.
                if (user.isNew() && name != null) {
                    user.setEntityName(name);
                }
                if (user.isNew() && email != null) {
                    user.setEmail(email);
                }
                if (phone != null) {
                    user.setPhone(phone);
                }
                user.setLoginType(loginType);
                user.setEntityType("user");
                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        callback.done(user, e);
                    }
                });
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
