/*
 * Covers the user profile screen in two cases. One is the signed-in user's own profile, reached
 * from the dashboard's third tab, where the phone and mail rows open editors and VERIFY MAIL
 * records a verification mail on the server. The other is another user's profile, opened by URI,
 * which lacks VERIFY MAIL and dials the number when it is tapped. Values such as the email are
 * read back from ServerFixture, so the assertions follow whatever the server assigned.
 */
package com.ixrevik.konnect.c1.activities.user_profile;

import static com.ixrevik.konnect.c1.Screens.tap;
import static com.ixrevik.konnect.c1.Screens.texts;
import static com.ixrevik.konnect.c1.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.Screens;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.login.PhoneSeekActivity;
import com.ixrevik.konnect.c1.activities.user_dashboard.UserDashboardActivity;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** A user's profile screen: the signed-in user's own, from the OPTIONS tab, and another user's. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class UserProfileTest {
    private static final String BASE = "app://com.ixrevik.konnect.c1/";

    @Test
    public void ownProfileShowsMobileAndMailAndResendsTheVerificationMail() throws Exception {
        String me = Screens.signIn("Asha Rao", new JSONObject().put("emailVerified", false));
        // The user's email is read from the server because the sign-in call does not return it,
        // and the test needs it to find rows and to match mails.
        String email = ServerFixture.rest("GET", "users/" + me, null).getString("email");
        UserDashboardActivity dashboard = Screens.dashboard();
        ((TabLayout) dashboard.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        tap(waitForText(dashboard, "View profile info"));
        // The screen that the tap started is cast to UserProfileActivity, so this row must open
        // that class or the cast fails.
        UserProfileActivity profile = (UserProfileActivity) AppHost.follow(dashboard);

        // The user was created with emailVerified false, and waiting for this label also proves
        // the profile has finished loading.
        waitForText(profile, "VERIFY MAIL");
        List<String> shown = texts(profile.findViewById(R.id.user_profile_frag));
        assertTrue(shown.toString(), shown.contains("Asha Rao"));
        // Each value is expected right before its label in the text order, so the label's index is
        // the value's index plus one.
        assertEquals(shown.indexOf("+919876543210") + 1, shown.indexOf("Mobile"));
        assertEquals(shown.indexOf(email) + 1, shown.indexOf("Mail"));

        tap(waitForText(profile, email));
        assertEquals(BASE + "editobject/user/" + me + "?hasDelete=false&propName=email&itemType=email&itemId=null",
                shadowOf(profile).getNextStartedActivity().getData().toString());
        tap(waitForText(profile, "+919876543210"));
        // On the user's own profile, tapping the number opens PhoneSeekActivity with isEdit set to
        // true instead of a dialer.
        Intent phone = shadowOf(profile).getNextStartedActivity();
        assertEquals(PhoneSeekActivity.class.getName(), phone.getComponent().getClassName());
        assertTrue(phone.getBooleanExtra("isEdit", false));

        // Counts the mails recorded before the tap so the search below only looks at mails sent
        // after it.
        int mails = ServerFixture.recorded("mail").size();
        tap(waitForText(profile, "VERIFY MAIL"));
        // waitFor keeps calling the lambda until it returns something non-null, so returning null
        // means "not yet".
        JSONObject mail = AppHost.waitFor(() -> {
            List<JSONObject> all = ServerFixture.recorded("mail");
            for (JSONObject m : all.subList(mails, all.size())) {
                if (email.equals(m.optString("to")) && "verification".equals(m.optString("kind"))) {
                    return m;
                }
            }
            return null;
        });
        assertTrue(mail.getString("link").contains("verify_email"));
        // The lambda returns null until the stored email still equals the original, which confirms
        // that resending the mail leaves the address unchanged.
        AppHost.waitFor(() -> email.equals(ServerFixture.rest("GET", "users/" + me, null).getString("email"))
                ? true : null);
    }

    @Test
    public void anotherUsersProfileHasNoEditsAndNoVerifyRow() throws Exception {
        String other = ServerFixture.createUser(ServerFixture.uniqueEmail("ravi"), ServerFixture.PASSWORD, false,
                "+919812345678", "Ravi Kumar");
        String me = Screens.signIn("Asha Rao");
        UserDashboardActivity dashboard = Screens.dashboard();
        // The URI names the viewer (the signed-in user) first and the viewed user second.
        NavigationHelper.navigateToUri(dashboard, Uri.parse(BASE + "dashboard/user/" + me + "/user/" + other));
        UserProfileActivity profile = (UserProfileActivity) AppHost.follow(dashboard);

        waitForText(profile, "Ravi Kumar");
        assertFalse(texts(profile.findViewById(R.id.user_profile_frag)).contains("VERIFY MAIL"));
        tap(waitForText(profile, "+919812345678"));
        Intent dial = shadowOf(profile).getNextStartedActivity();
        // On another user's profile, the number's row starts an intent whose data is the tel: URI
        // of that number.
        assertEquals(Uri.parse("tel:+919812345678"), dial.getData());
    }
}
