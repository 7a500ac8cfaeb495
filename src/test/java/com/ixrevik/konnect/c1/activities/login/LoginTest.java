/*
 * Drives login and onboarding from the app's launch. It covers which screen a launch opens for a
 * given signed-in user, e-mail sign-in and its refusals, verification and reset mails, Facebook,
 * Google and Account Kit sign-in, phone verification, the privacy policy, logout, a lost session
 * and the no-connection dialog. Tests create users on the server with the helpers at the end and
 * sign in either through ParseUser or through the login screen. Started activities are followed
 * through AppHost. Outcomes are checked against server records: the user object, this device's
 * installation, sessions, and the recorded mail and SMS. A test that sets a static sign-in account
 * or the server URL sets it back at its end.
 */
package com.ixrevik.konnect.c1.activities.login;

import static com.ixrevik.konnect.c1.ServerFixture.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.accountkit.AccountKit;
import com.google.signin.GoogleSignIn;
import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.ServerFixture;
import com.ixrevik.konnect.c1.activities.privacy.PrivacyPolicyActivity;
import com.ixrevik.konnect.c1.activities.user_dashboard.UserDashboardActivity;
import com.ixrevik.konnect.c1.common.AppApplication;
import com.ixrevik.konnect.c1.datalayer.sync.SyncUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.facebook.ParseFacebookUtils;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login and onboarding (activities/login): launch routing, e-mail sign-in, verification and password mails,
 * Facebook / Google / Account Kit sign-in, the profile and phone steps, the privacy policy, logout and the
 * connectivity check, each from the app's start against the server stand-in.
 */
@RunWith(AppTestRunner.class)
public class LoginTest {

    /**
     * A user with a verified email and phone lands on the dashboard. The device installation is
     * linked to that user, and one sync account is registered.
     */
    @Test
    public void launchWithVerifiedPhoneOpensDashboardAndStartsLoginServices() throws Exception {
        String id = signedInUser(true, randomPhone());

        Activity dashboard = AppHost.follow(AppHost.launch());

        assertTrue(dashboard instanceof UserDashboardActivity);
        // Polls until the server's installation for this device carries this user's id. Until then
        // it can be missing or not yet linked.
        JSONObject installation = AppHost.waitFor(() -> {
            JSONObject i = installation();
            return i != null && id.equals(i.optString("userId")) ? i : null;
        });
        assertEquals("robolectric-device", installation.getString("deviceId"));
        assertEquals("parents_teachers_chat", installation.getJSONArray("supportedFeatures").getString(0));
        // Waits until exactly one account of the sync type exists.
        AppHost.waitFor(() -> AccountManager.get(dashboard).getAccountsByType(SyncUtils.ACCOUNT_TYPE).length == 1
                ? true : null);
    }

    @Test
    public void launchSendsUnverifiedPhonesToPhoneSeekAndAccountKitUsersToInfoSeek() throws Exception {
        // A user without a phone (and so without a name, see signedInUser) is sent to the phone
        // screen.
        signedInUser(true, null);
        assertTrue(AppHost.follow(AppHost.launch()) instanceof PhoneSeekActivity);

        // The first user is logged out, so the next launch follows the second user's record.
        ParseUser.logOut();
        String id = signedInUser(true, null);
        // Setting the user's loginType to accountkit on the server makes the next launch open
        // InfoSeek instead, even though there is still no phone.
        ServerFixture.rest("PUT", "users/" + id, new JSONObject().put("loginType", "accountkit"));
        assertTrue(AppHost.follow(AppHost.launch()) instanceof InfoSeekActivity);
    }

    @Test
    public void emailSignInReachesDashboardWithFreshLoginServices() throws Exception {
        String phone = randomPhone();
        String email = ServerFixture.uniqueEmail("signin");
        String id = ServerFixture.createUser(email, PASSWORD, true, phone, "Asha");
        UserLoginActivity login = openLogin();

        signIn(login, email, PASSWORD);

        assertTrue(AppHost.follow(login) instanceof UserDashboardActivity);
        JSONArray channels = installation().getJSONArray("channels");
        assertTrue(channels.toString().contains("\"user_" + id + "\""));
        // The phone channel drops the plus, so +919000000042 gives phone_919000000042.
        assertTrue(channels.toString().contains("\"phone_" + phone.substring(1) + "\""));
    }

    /**
     * A wrong password shows a toast. The right password with an unverified email shows a message.
     * In neither case is anyone signed in or a screen started.
     */
    @Test
    public void emailSignInRefusesWrongPasswordAndUnverifiedEmail() throws Exception {
        String email = ServerFixture.uniqueEmail("unverified");
        ServerFixture.createUser(email, PASSWORD, false, randomPhone(), "Ravi");
        UserLoginActivity login = openLogin();

        signIn(login, email, "wrong-password");
        AppHost.waitFor(() -> ShadowToast.showedToast("Invalid email or password") ? true : null);
        // Polls for the toast, then checks that nobody is signed in.
        assertNull(ParseUser.getCurrentUser());

        signIn(login, email, PASSWORD);
        AppHost.waitFor(() -> shownText(login, "Email not verified"));
        // Moves the clock on five seconds so any delayed work runs before the checks that nobody
        // is signed in and no screen was started.
        idle(Duration.ofSeconds(5));
        assertNull(ParseUser.getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void resendVerificationFromTheLoginScreenSendsTheMailAgainAndSignsOut() throws Exception {
        String email = ServerFixture.uniqueEmail("resend");
        String id = ServerFixture.createUser(email, PASSWORD, false, randomPhone(), "Mira");
        UserLoginActivity login = openLogin();
        // Counted before sign-in, so the wait below detects only the resent mail.
        int mailsBefore = mailsTo(email, "verification");

        signIn(login, email, PASSWORD);
        View action = AppHost.waitFor(() -> shownText(login, "Resend verification"));
        action.performClick();

        AppHost.waitFor(() -> mailsTo(email, "verification") > mailsBefore ? true : null);
        // After the resend the user ends up signed out.
        AppHost.waitFor(() -> ParseUser.getCurrentUser() == null ? true : null);
        JSONObject user = ServerFixture.rest("GET", "users/" + id, null);
        assertEquals(email, user.getString("email"));
        // Both email and emailBackup hold the same address after the resend.
        assertEquals(email, user.getString("emailBackup"));
    }

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        String email = ServerFixture.uniqueEmail("forgot");
        ServerFixture.createUser(email, PASSWORD, true, randomPhone(), "Nila");
        UserLoginActivity login = openLogin();

        // The forgot-password link opens a dialog that takes the email.
        login.findViewById(R.id.forgot_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        dialog.findViewById(R.id.verify_button).performClick();

        // uniqueEmail gives a fresh address, so exactly one reset mail means the dialog sent one.
        AppHost.waitFor(() -> mailsTo(email, "passwordReset") == 1 ? true : null);
        AppHost.waitFor(() -> ShadowToast.showedToast("Reset email has been sent to your email Id") ? true : null);
        // The dialog closes once the reset mail has been sent.
        assertFalse(dialog.isShowing());
    }

    /**
     * A new Facebook user signs in and is sent to the phone screen. The server user then holds the
     * name and email from the Facebook account and an image URI built from its id.
     */
    @Test
    public void facebookSignInOfANewUserTakesGraphProfileThenPhoneSeek() throws Exception {
        String facebookId = "fb" + UUID.randomUUID().toString().substring(0, 8);
        String email = ServerFixture.uniqueEmail("facebook");
        // Sets the account the Facebook sign-in hands back for this test. It is cleared at the end
        // of the test.
        ParseFacebookUtils.setSignedInAccount(facebookId, "Farah Khan", email);
        UserLoginActivity login = openLogin();

        login.findViewById(R.id.facebook_login_button).performClick();

        assertTrue(AppHost.follow(login) instanceof PhoneSeekActivity);
        String id = ParseUser.getCurrentUser().getObjectId();
        // Polls the user until loginType is written as facebook, since the profile may be saved
        // after the screen change.
        JSONObject user = AppHost.waitFor(() -> {
            JSONObject u = ServerFixture.rest("GET", "users/" + id, null);
            return "facebook".equals(u.optString("loginType")) ? u : null;
        });
        assertEquals("Farah Khan", user.getString("entityName"));
        assertEquals(email, user.getString("email"));
        assertTrue(user.getString("smallImageUri").contains(facebookId));
        ParseFacebookUtils.setSignedInAccount(null);
    }

    @Test
    public void googleSignInOfANewUserGoesToPhoneSeek() throws Exception {
        String googleId = "g" + UUID.randomUUID().toString().substring(0, 8);
        GoogleSignIn.setDeviceAccount(googleId, ServerFixture.uniqueEmail("google"), "Gita Rao");
        UserLoginActivity login = openLogin();

        login.findViewById(R.id.google_login_button).performClick();
        // The Google button starts an activity for a result. Its result is handed back to the
        // login screen, which then moves on to the phone screen.
        returnResult(login, AppHost.follow(login));

        assertTrue(AppHost.follow(login) instanceof PhoneSeekActivity);
        JSONObject user = ServerFixture.rest("GET", "users/" + ParseUser.getCurrentUser().getObjectId(), null);
        assertEquals("google", user.getString("loginType"));
        assertEquals("Gita Rao", user.getString("entityName"));
        // The Google account id is stored under authData.google.id.
        assertEquals(googleId, user.getJSONObject("authData").getJSONObject("google").getString("id"));
        GoogleSignIn.setDeviceAccount(null, null, null);
    }

    /**
     * A new Account Kit user enters a name on InfoSeek and then reaches the dashboard. The stored
     * phone is the one Account Kit reported, marked as verified.
     */
    @Test
    public void accountKitSignInOfANewUserAsksTheNameThenOpensDashboard() throws Exception {
        String phone = randomPhone();
        // The phone number the Account Kit sign-in reports for this test. It is cleared at the end
        // of the test.
        AccountKit.setVerifiedPhoneNumber(phone);
        UserLoginActivity login = openLogin();

        login.findViewById(R.id.accountkit_login_button).performClick();
        // Hands the Account Kit screen's result back to the login screen, which then opens
        // InfoSeek.
        returnResult(login, AppHost.follow(login));
        Activity infoSeek = AppHost.follow(login);
        assertTrue(infoSeek instanceof InfoSeekActivity);
        ((EditText) infoSeek.findViewById(R.id.profile_name)).setText("Kiran Das");
        infoSeek.findViewById(R.id.save_button).performClick();

        assertTrue(AppHost.follow(infoSeek) instanceof UserDashboardActivity);
        JSONObject user = ServerFixture.rest("GET", "users/" + ParseUser.getCurrentUser().getObjectId(), null);
        assertEquals("accountkit", user.getString("loginType"));
        assertEquals("Kiran Das", user.getString("entityName"));
        assertEquals(phone, user.getString("phone"));
        // The phone counts as verified without any SMS code.
        assertTrue(user.getBoolean("phoneVerified"));
        AccountKit.setVerifiedPhoneNumber(null);
    }

    @Test
    public void phoneVerificationRefusesAWrongCodeAndAcceptsTheSentOne() throws Exception {
        String id = signedInUser(true, null);
        Activity phoneSeek = AppHost.follow(AppHost.launch());
        String phone = randomPhone();

        // Enters the number without its +91, so +919000000042 is typed as 9000000042. The SMS is
        // then looked up under the full number.
        sendCode(phoneSeek, phone.substring(3));
        String code = AppHost.waitFor(() -> smsCode(phone));
        ((EditText) phoneSeek.findViewById(R.id.verify_code)).setText(wrongCode(code));
        phoneSeek.findViewById(R.id.verify_button).performClick();
        AppHost.waitFor(() -> ShadowToast.showedToast(
                "Something went wrong with code verification process. Please try again.") ? true : null);
        ((EditText) phoneSeek.findViewById(R.id.verify_code)).setText(code);
        phoneSeek.findViewById(R.id.verify_button).performClick();

        assertTrue(AppHost.follow(phoneSeek) instanceof UserDashboardActivity);
        JSONObject user = ServerFixture.rest("GET", "users/" + id, null);
        assertEquals(phone, user.getString("phone"));
        assertTrue(user.getBoolean("phoneVerified"));
    }

    @Test
    public void phoneSeekRefusesAnInvalidNumberAndFinishesInEditMode() throws Exception {
        signedInUser(true, randomPhone());
        Activity dashboard = AppHost.follow(AppHost.launch());
        // The isEdit extra opens the phone screen as an edit of an existing phone.
        Intent edit = new Intent(dashboard, PhoneSeekActivity.class).putExtra("isEdit", true);
        Activity phoneSeek = AppHost.start(edit);

        // Five digits are refused, and the field's error holds the message.
        sendCode(phoneSeek, "12345");
        assertEquals("Phone number is not valid",
                String.valueOf(((EditText) phoneSeek.findViewById(R.id.phone_number)).getError()));

        String phone = randomPhone();
        sendCode(phoneSeek, phone);
        String code = AppHost.waitFor(() -> smsCode(phone));
        ((EditText) phoneSeek.findViewById(R.id.verify_code)).setText(code);
        phoneSeek.findViewById(R.id.verify_button).performClick();
        AppHost.waitFor(() -> phoneSeek.isFinishing() ? true : null);
        // Drains every intent the screen started. None may name an explicit component, so
        // finishing in edit mode opens no other screen of the app.
        for (Intent i; (i = shadowOf(phoneSeek).getNextStartedActivity()) != null; ) {
            assertNull(i.getComponent());
        }
    }

    @Test
    public void privacyPolicyLinkShowsThePolicy() throws Exception {
        UserLoginActivity login = openLogin();
        TextView link = login.findViewById(R.id.privacy_policy_action);
        Spanned text = (Spanned) link.getText();

        // The link is a ClickableSpan inside the TextView's text, so the first span is clicked
        // directly instead of the view.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);

        Activity policy = AppHost.follow(login);
        assertTrue(policy instanceof PrivacyPolicyActivity);
        String shown = ((TextView) policy.findViewById(R.id.privacyPolicyTextView)).getText().toString();
        assertTrue(shown.contains("Privacy Policy"));
        assertTrue(shown.contains("What we store"));
    }

    @Test
    public void logoutFromTheSignedInLoginScreenClearsSessionAndChannels() throws Exception {
        signedInUser(true, randomPhone());
        Activity dashboard = AppHost.follow(AppHost.launch());
        // Waits until the installation is linked to the user, so the empty channels checked at the
        // end come from logout.
        AppHost.waitFor(() -> installation() != null && installation().has("userId") ? true : null);

        // The logout command address opens the login screen. Because the user is still signed in,
        // it shows the logout block.
        NavigationHelper.navigateToUri(dashboard, NavigationHelper.getCommandUri("logout"));
        Activity login = AppHost.follow(dashboard);
        assertTrue(login.findViewById(R.id.logout_block).isShown());
        login.findViewById(R.id.logout_button).performClick();

        AppHost.waitFor(() -> ParseUser.getCurrentUser() == null ? true : null);
        AppHost.waitFor(() -> login.findViewById(R.id.signin_block).isShown() ? true : null);
        // After logout the installation keeps no push channels.
        assertEquals(0, installation().getJSONArray("channels").length());
    }

    @Test
    public void pingAnsweringInvalidSessionForcesLogout() throws Exception {
        String id = signedInUser(true, randomPhone());
        Activity dashboard = AppHost.follow(AppHost.launch());

        // Finds every session of this user with a pointer query, URL-encoded as the where
        // parameter, and deletes each one, so the app's stored session no longer resolves.
        JSONArray sessions = ServerFixture.rest("GET", "sessions?where="
                + URLEncoder.encode(new JSONObject().put("user", new JSONObject().put("__type", "Pointer")
                        .put("className", "_User").put("objectId", id)).toString(), "UTF-8"), null)
                .getJSONArray("results");
        for (int i = 0; i < sessions.length(); i++) {
            ServerFixture.rest("DELETE", "sessions/" + sessions.getJSONObject(i).getString("objectId"), null);
        }

        // The dashboard moves to the login screen on its own, and the user is then cleared.
        Activity login = AppHost.follow(dashboard);
        assertTrue(login instanceof UserLoginActivity);
        AppHost.waitFor(() -> ParseUser.getCurrentUser() == null ? true : null);
        AppHost.waitFor(() -> login.findViewById(R.id.signin_block).isShown() ? true : null);
    }

    @Test
    public void noInternetDialogShowsWhileTheServerIsDownAndGoesWhenItIsBack() throws Exception {
        UserLoginActivity login = openLogin();
        // Keeps the real URL so it can be restored.
        String server = AppApplication.PARSE_SERVER_URL;
        try {
            // Points the app at a local address on port 1 so its server check fails.
            AppApplication.PARSE_SERVER_URL = "http://127.0.0.1:1/parse/";
            // Polls for a showing dialog that has subtitle1, which picks out the no-connection
            // dialog from others such as the consent dialog.
            Dialog dialog = AppHost.waitFor(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.subtitle1) != null ? d : null;
            });
            assertEquals("Server Not Reachable", ((TextView) dialog.findViewById(R.id.title)).getText().toString());

            AppApplication.PARSE_SERVER_URL = server;
            // Restores the URL, then waits until the dialog is no longer showing.
            AppHost.waitFor(() -> dialog.isShowing() ? null : true);
        } finally {
            // Restores the static URL even when an assertion fails, so later tests reach the
            // server.
            AppApplication.PARSE_SERVER_URL = server;
        }
    }

    // --- shared steps ---

    /** A user made on the server and signed in, as the login screen would leave it; answers its id. */
    private static String signedInUser(boolean emailVerified, String phone) throws Exception {
        String email = ServerFixture.uniqueEmail("user");
        // The display name is set only when a phone is given. signedInUser(true, null) therefore
        // makes a user with neither a phone nor a name.
        String id = ServerFixture.createUser(email, PASSWORD, emailVerified, phone, phone == null ? null : "Uma");
        // Signs in through the SDK directly, without going through any screen.
        ParseUser.logIn(email, PASSWORD);
        return id;
    }

    /** The login screen reached from the launcher with nobody signed in, its consent dialog agreed to. */
    private static UserLoginActivity openLogin() throws Exception {
        UserLoginActivity login = (UserLoginActivity) AppHost.follow(AppHost.launch());
        AlertDialog consent = null;
        // Of all the dialogs shown, the last AlertDialog still showing is taken as the consent
        // dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                consent = (AlertDialog) dialog;
            }
        }
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling for zero time runs the tasks the click posted without moving the clock.
        idle(Duration.ZERO);
        return login;
    }

    /**
     * Fills in both fields and presses sign in. The outcome arrives later, so callers poll for it.
     */
    private static void signIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.sign_in).performClick();
    }

    /**
     * Types the number exactly as given, then presses send, so callers choose whether the +91
     * prefix is included.
     */
    private static void sendCode(Activity phoneSeek, String phone) {
        ((EditText) phoneSeek.findViewById(R.id.phone_number)).setText(phone);
        phoneSeek.findViewById(R.id.send_button).performClick();
    }

    /**
     * As AppHost.follow, passing over the system's own screens (the dashboard's permission request), which
     * the host does not run.
     */
    /** Hands the result of an activity that {@code from} started for a result back to it, as the system does. */
    private static void returnResult(Activity from, Activity started) {
        // Passes the started activity's own intent, result code and result data to receiveResult,
        // which delivers them to the caller's onActivityResult.
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
    }

    /** Runs the main looper, moving its clock on by {@code time} (animations, delayed posts). */
    private static void idle(Duration time) {
        // idleFor moves the clock on by the duration and runs the tasks due by then. The following
        // idle runs whatever those tasks posted for now.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view of the activity whose text is {@code text}, or null. */
    private static View shownText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case. Hidden
        // matches are skipped, and the first shown one is returned.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** The installation of this device as the server holds it. */
    private static JSONObject installation() throws Exception {
        // Filters the server's installations by this device's installationId.
        String where = new JSONObject().put("installationId",
                ParseInstallation.getCurrentInstallation().getInstallationId()).toString();
        JSONArray results = ServerFixture.rest("GET", "installations?where=" + URLEncoder.encode(where, "UTF-8"),
                null).getJSONArray("results");
        // Returns null while the server holds no installation for this device yet.
        return results.length() == 0 ? null : results.getJSONObject(0);
    }

    /**
     * Counts recorded mails to this address of the given kind. optString gives "" for a missing
     * field, so such mails never match.
     */
    private static int mailsTo(String email, String kind) throws Exception {
        int n = 0;
        for (JSONObject mail : ServerFixture.recorded("mail")) {
            if (email.equals(mail.optString("to")) && kind.equals(mail.optString("kind"))) {
                n++;
            }
        }
        return n;
    }

    /** The code of the last verification SMS to {@code phone}, or null. */
    private static String smsCode(String phone) throws Exception {
        String code = null;
        for (JSONObject sms : ServerFixture.recorded("sms")) {
            if (phone.equals(sms.optString("to"))) {
                // A later SMS to the same phone overwrites an earlier code, so the newest one
                // wins. The code is the text before the first space.
                code = sms.getString("text").split(" ")[0];
            }
        }
        return code;
    }

    private static String wrongCode(String code) {
        // Changes only the first digit, so the result always differs from the real code: "1234"
        // becomes "2234" and "5678" becomes "1678".
        return code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1);
    }

    /** A fresh Indian mobile number, normalized as the app stores it (+91 and ten digits). */
    private static String randomPhone() {
        // nextInt gives 0 to 999999999, padded to nine digits after "+919". For example, 42 gives
        // +919000000042.
        return "+919" + String.format("%09d", new Random().nextInt(1000000000));
    }
}
