/*
 * Routes app launch by the signed-in Parse user. With no user it goes to UserLoginActivity; a
 * phone-verified user goes straight to UserDashboardActivity while the user is refreshed and login
 * services start in the background. An unverified user is refreshed first and then sent on
 * according to login type and verification state. Each route finishes the splash so it leaves the
 * back stack.
 */
package com.ixrevik.konnect.c1.activities.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.user_dashboard.UserDashboardActivity;
import com.ixrevik.konnect.c1.common.AppApplication;
import com.ixrevik.konnect.c1.schemas.parse.UserObject;
import com.ixrevik.konnect.c1.util.AppProfiler;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen_activity);

        UserObject userData = (UserObject) ParseUser.getCurrentUser();

        // Marked before any routing, so every launch path records it, including the first-time
        // login path.
        AppProfiler.getInstance().markS("AppBoot");

        // for first time users, current user is null and goto login activity
        if (userData == null) {
            // GOTO LOGIN PAGE
            Intent intent = new Intent(SplashScreenActivity.this, UserLoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // for returning users, current user details are fetched in the background
            if (userData.phoneVerified()) {
                // GOTO MY DASHBOARD PAGE
                final Context context = this;
                // The dashboard opens without waiting for this fetch, and login services start
                // only once the fetch completes, whether or not e is set.
                ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        // once the user details are fetched, start the login services
                        AppApplication.startOnLoginServices(context);
                    }
                });

                Intent intent = new Intent(this, UserDashboardActivity.class);
                startActivity(intent);
                finish();

            } else if (!userData.phoneVerified()) {
                // refresh the user before deciding where phone verification continues
                final Context context = this;

                // Here navigation waits for the fetch to finish, so the splash stays up until the
                // reply arrives.
                ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        String loginType = userData.getLoginType();

                        Intent intent;

                        // Unverified users whose login type is "accountkit" go to InfoSeekActivity
                        // and other unverified users go to PhoneSeekActivity. The verified flag is
                        // read again after the fetch, and only a user now reported as verified
                        // gets login services and the dashboard.
                        if (loginType != null && loginType.equals("accountkit") && !userData.phoneVerified()) {
                            intent = new Intent(SplashScreenActivity.this, InfoSeekActivity.class);
                        } else if (!userData.phoneVerified()) {
                            intent = new Intent(SplashScreenActivity.this, PhoneSeekActivity.class);
                        } else {
                            AppApplication.startOnLoginServices(context);
                            intent = new Intent(SplashScreenActivity.this, UserDashboardActivity.class);
                        }

                        startActivity(intent);
                        finish();
                    }
                });

            }
        }
    }
}
