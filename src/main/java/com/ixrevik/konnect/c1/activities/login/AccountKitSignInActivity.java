package com.ixrevik.konnect.c1.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.AccountKit;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.parse.LogInCallback;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.Map;

/**
 * Phone login through Account Kit. logInWithInBackground starts this activity for a result from
 * the login screen; it logs in with Account Kit and returns the account without showing anything.
 * The login screen passes every activity result to onActivityResultSpoof, which logs into Parse
 * with the account's "accountkit" auth data, saves the user (loginType "accountkit" and the phone
 * number; GoogleSignInActivity.logInAndSave) and then calls the LogInCallback. The phone counts
 * as verified only once InfoSeekActivity has completed the profile.
 */
public class AccountKitSignInActivity extends Activity {
    private static final String TAG = LogUtils.makeLogTag(AccountKitSignInActivity.class);

    private static final int REQUEST_CODE_ACCOUNT_KIT = 99;

    private static final String EXTRA_ID = "accountKitId";
    private static final String EXTRA_ACCESS_TOKEN = "accountKitAccessToken";
    private static final String EXTRA_PHONE = "accountKitPhone";

    /**
     * The callback of the login in progress, kept until its result arrives.
     */
    private static LogInCallback sLogInCallback;

    public static void logInWithInBackground(Activity activity, LogInCallback callback) {
        sLogInCallback = callback;
        activity.startActivityForResult(new Intent(activity, AccountKitSignInActivity.class), REQUEST_CODE_ACCOUNT_KIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AccountKit.Account account = AccountKit.logIn(this);
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_ID, account.id);
            data.putExtra(EXTRA_ACCESS_TOKEN, account.accessToken);
            data.putExtra(EXTRA_PHONE, account.phoneNumber);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Handles the result of this activity and ignores any other. A cancelled login reaches the
     * callback as (null, ParseException).
     */
    public static void onActivityResultSpoof(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_ACCOUNT_KIT || sLogInCallback == null) {
            return;
        }
        final LogInCallback callback = sLogInCallback;
        sLogInCallback = null;

        if (resultCode != RESULT_OK || data == null) {
            LogUtils.LOGD(TAG, "Account Kit login cancelled");
            callback.done(null, new ParseException(ParseException.OTHER_CAUSE, "Account Kit login cancelled"));
            return;
        }

        final String phone = data.getStringExtra(EXTRA_PHONE);
        Map<String, String> authData = new HashMap<>();
        authData.put("id", data.getStringExtra(EXTRA_ID));
        authData.put("access_token", data.getStringExtra(EXTRA_ACCESS_TOKEN));

        GoogleSignInActivity.logInAndSave("accountkit", authData, null, null, phone, callback);
    }
}
