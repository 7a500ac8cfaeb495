/*
 * Robolectric tests that sign a user in and then start the About and Debug activities straight
 * from an intent. The About test checks the version text, the view intents that the privacy and
 * terms links start, the licence and EULA dialogs, and the drawer's entries and its Home
 * navigation. The Debug test checks only that its window shows.
 */
package com.ixrevik.konnect.c1.activities.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.activities.debug.DebugActivity;
import com.ixrevik.konnect.c1.activities.user_dashboard.UserDashboardActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The About screen (item 8 of the navigation drawer, which only About itself carries, so nothing else in the
 * app starts it) and the empty Debug screen: both are started as the system starts an activity.
 */
@RunWith(AppTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsTheVersionItsLinksItsDialogsAndTheDrawer() throws Exception {
        // The signed-in user's name is what the drawer lists first, checked below.
        Screens.signIn("Asha Rao");
        AboutActivity about = (AboutActivity) AppHost.start(
                new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        String main = ((TextView) about.findViewById(R.id.about_main)).getText().toString();
        assertTrue(main, main.contains("Version 1.0"));

        about.findViewById(R.id.about_privacy_policy).performClick();
        // The shadow records started intents instead of launching them, and each call takes the
        // oldest one left, so each link's intent is read right after its click.
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://www.appmaker.example/privacy", privacy.getDataString());
        about.findViewById(R.id.about_terms).performClick();
        assertEquals("http://www.appmaker.example", shadowOf(about).getNextStartedActivity().getDataString());

        about.findViewById(R.id.about_licenses).performClick();
        Dialog licences = ShadowDialog.getLatestDialog();
        assertNotNull(Screens.withText(licences.getWindow().getDecorView(), "Open source licenses"));
        // Dismissed so that the next click's dialog is the only one open when it is looked up.
        licences.dismiss();
        about.findViewById(R.id.about_eula).performClick();
        assertNotNull(Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "End user license agreement"));
        ShadowDialog.getLatestDialog().dismiss();

        DrawerLayout drawer = about.findViewById(R.id.drawer_layout);
        // The drawer's last child is its sliding panel; it is made visible without opening the
        // drawer so its texts can be read.
        View panel = drawer.getChildAt(drawer.getChildCount() - 1);
        panel.setVisibility(View.VISIBLE);
        assertEquals(Arrays.asList("Asha Rao", "Home", "About"), Screens.texts(panel));
        Screens.tap(Screens.withText(panel, "Home"));
        // Advances the main looper by 300 ms so that delayed work posted by the tap runs before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent home = shadowOf(about).getNextStartedActivity();
        assertEquals(UserDashboardActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void debugOpens() throws Exception {
        Screens.signIn("Ravi Kumar");
        DebugActivity debug = (DebugActivity) AppHost.start(
                new Intent(RuntimeEnvironment.getApplication(), DebugActivity.class));
        // True only once the activity's decor view is attached and visible.
        assertTrue(debug.getWindow().getDecorView().isShown());
    }
}
