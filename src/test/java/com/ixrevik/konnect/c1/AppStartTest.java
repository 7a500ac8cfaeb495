/*
 * One test launches with no signed-in user, then checks which activity the first one hands over to
 * and which login controls that activity shows.
 */
package com.ixrevik.konnect.c1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ixrevik.konnect.c1.activities.login.UserLoginActivity;
import com.ixrevik.konnect.c1.common.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The app started as its host starts it: the manifest's launcher activity, with the real AppApplication. */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherWithNoUserShowsTheLoginScreen() throws Exception {
        Activity splash = AppHost.launch();
        assertTrue(splash.getApplication() instanceof AppApplication);
        // The launcher activity must finish at once and pass control on, which AppHost.follow then
        // waits for.
        assertTrue(splash.isFinishing());

        Activity login = AppHost.follow(splash);
        assertTrue(login instanceof UserLoginActivity);
        assertTrue(login.findViewById(R.id.login_email).isShown());
        assertTrue(login.findViewById(R.id.login_password).isShown());
        assertTrue(login.findViewById(R.id.sign_in).isShown());
        assertTrue(login.findViewById(R.id.forgot_password).isShown());
        assertTrue(login.findViewById(R.id.facebook_login_button).isShown());
        assertTrue(login.findViewById(R.id.google_login_button).isShown());
        // The sign-up block is compared to GONE exactly, so an INVISIBLE block that still takes up
        // space would fail.
        assertEquals(View.GONE, login.findViewById(R.id.signup_block).getVisibility());
    }
}
