/*
 * Runs the account screen: one layout holds sign-in, sign-up and logout blocks, and setViewState
 * shows one of them at a time. Email, Facebook, Google and account-kit sign-in each start a Parse
 * login with a callback, then hand off to a success method that inspects the current ParseUser's
 * phone or name and opens either a follow-up activity or, through startDashboardActivity, the
 * dashboard. Logout cancels sync, clears the local database and empties the installation's push
 * channels before ending the Parse session. onActivityResult forwards every result to the external
 * sign-in handlers so their pending callbacks can complete.
 */
package com.ixrevik.konnect.c1.activities.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.material.snackbar.Snackbar;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.privacy.PrivacyPolicyActivity;
import com.ixrevik.konnect.c1.activities.user_dashboard.UserDashboardActivity;
import com.ixrevik.konnect.c1.common.AppApplication;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentProvider;
import com.ixrevik.konnect.c1.datalayer.sync.SyncUtils;
import com.ixrevik.konnect.c1.datalayer.synchandlers.ProfileHandler;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.EditTextValidator;
import com.ixrevik.konnect.c1.schemas.parse.UserObject;
import com.ixrevik.konnect.c1.ui.widget.ForgotPasswordDialog;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.UIUtils;
import com.ixrevik.konnect.c1.util.Utils;
import com.parse.LogInCallback;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.parse.facebook.ParseFacebookUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity {
	
	private EditText mLoginEmailView;
	private EditText mLoginPasswordView;
	private View mForgotPasswordView;
	private Button mSignInButton;

	private Button mFacebookLoginButton;
	private Button mGoogleLoginButton;
	private Button mAccountKitLoginButton;

	private View mSignupTextAction;
	private View mSignupBlockView;
	private EditText mSignupEmailView;
	private EditText mSignupPasswordView;
	private EditText mSignupRePasswordView;
	private EditText mSignupNameView;
	private EditText mSignupPhoneView;
	private Button mCreateAccountButton;
	
	private View mSigninTextAction;
	
	private View mLoginBlockView;
	private View mLogoutBlockView;

	private Button mLogoutButton;
	private Context mContext;
	
	private EditTextValidator mEditTextValidator;
	/**
	 * Created lazily by showProgressDialog and reused on later calls; dismissed when login
	 * services finish.
	 */
	protected ProgressDialog mProgressDialog;

	/**
	 * True for three seconds after a first back press; a second press in that window exits.
	 */
	private Boolean exit = false;
	/**
	 * Reset to false before each "Email not verified" snackbar, set by its action, and read when
	 * the snackbar is dismissed to choose between resending and plain logout.
	 */
	private Boolean mResendVerification = false;
	private Boolean mFailedEmailVerification = false;
	/**
	 * Gates the links that switch between the sign-in and sign-up blocks; while false,
	 * setViewState never shows them.
	 */
	protected boolean showSignUpWithEmail = false;

	public ImageView mLoginPasswordShowButton;
	public ImageView mSignupPasswordShowButton;
	public ImageView mSignupRePasswordShowButton;
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs the Base64 SHA digest of each signing certificate of the package, as printKeyHash
		// does, but any lookup failure is ignored here.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.ixrevik.konnect.c1", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
		
		mContext = this;
		setContentView(R.layout.user_login_activity);
		Intent intent = getIntent();
		Uri data = intent.getData();
		// Read from the launching intent's data URI and defaults to false when the parameter is
		// absent.
		boolean forceLogout = NavigationHelper.getBooleanParamValue(data, "forceLogout", false);

		mLoginBlockView = findViewById(R.id.signin_block);
		
		mLoginEmailView = (EditText) findViewById(R.id.login_email);
		mLoginPasswordView = (EditText) findViewById(R.id.login_password);

		// The typeface is applied after the input type so the masked field uses the default font.
		mLoginPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mLoginPasswordView.setTypeface(Typeface.DEFAULT);

        mLoginPasswordShowButton = (ImageView)findViewById(R.id.login_password_visibility);

		mForgotPasswordView = findViewById(R.id.forgot_password);

		mSignInButton = (Button) findViewById(R.id.sign_in);
		mFacebookLoginButton = (Button) findViewById(R.id.facebook_login_button);
		mGoogleLoginButton = (Button)findViewById(R.id.google_login_button);
		mAccountKitLoginButton = (Button)findViewById(R.id.accountkit_login_button);
		mSignupTextAction = findViewById(R.id.sign_up_text_action);

		mSignupBlockView = findViewById(R.id.signup_block);
		mSignupEmailView = (EditText) findViewById(R.id.signup_email);
		mSignupPasswordView = (EditText) findViewById(R.id.signup_password);
        mSignupPasswordShowButton = (ImageView)findViewById(R.id.signup_password_visibility);
		mSignupRePasswordView = (EditText) findViewById(R.id.signup_repassword);
        mSignupRePasswordShowButton = (ImageView)findViewById(R.id.signup_repassword_visibility);
		mSignupNameView = (EditText) findViewById(R.id.signup_name);
		mSignupPhoneView = (EditText) findViewById(R.id.signup_phone);
		mCreateAccountButton = (Button) findViewById(R.id.create_account);
		
		mSigninTextAction = findViewById(R.id.sign_in_text_action);
		
		mLogoutBlockView = findViewById(R.id.logout_block);
		mLogoutButton = (Button) findViewById(R.id.logout_button);
		
		// Decided from the cached Parse user only; no server call is made here.
		boolean authenticated = (ParseUser.getCurrentUser() != null);
		
		// Set up the form.

		mFacebookLoginButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onFacebookButtonClick(v);
			}
		});

		mGoogleLoginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startGoogleLogin();
			}
		});

		mAccountKitLoginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startAccountKitLogin();
			}
		});
		
		mSignInButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSignInButtonClick(v);
			}
		});

		mSigninTextAction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCancelCreateAccountButtonClick(v);
			}
		});

		mCreateAccountButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCreateAccountButtonClick(v);
			}
		});
		
		mLoginPasswordShowButton.setOnTouchListener(mPasswordVisibleTouchListener);
		mSignupPasswordShowButton.setOnTouchListener(mPasswordVisibleTouchListener);
		mSignupRePasswordShowButton.setOnTouchListener(mPasswordVisibleTouchListener);

		mSignupTextAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSignUpButtonClick(v);
			}
		});
		
		mForgotPasswordView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onForgotPasswordClick(v);
			}
		});
		
		mLogoutButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onLogoutButtonClick(v);
			}
		});
		
		// Covers all five sign-up fields; both password fields share one schema, so matching is
		// checked separately in onCreateAccountButtonClick.
		mEditTextValidator = new EditTextValidator();
		mEditTextValidator.add(EditTextValidator.getEmailSchema(mSignupEmailView));
		mEditTextValidator.add(EditTextValidator.getPhoneSchema(mSignupPhoneView));
		mEditTextValidator.add(EditTextValidator.getNameSchema(mSignupNameView));
		mEditTextValidator.add(EditTextValidator.getPasswordSchema(mSignupPasswordView));
		mEditTextValidator.add(EditTextValidator.getPasswordSchema(mSignupRePasswordView));

		// Runs before the forced logout so that onLogoutSuccess can later switch the screen back
		// to the sign-in block.
		setViewState(authenticated);

		if(forceLogout) {
			onLogoutButtonClick(null);
		}
		
		// Set up the policy link
		SpannableString ss = new SpannableString(getString(R.string.privacy_policy_text_onlogin));
		// Opens PrivacyPolicyActivity when the underlined phrase is tapped.
		ClickableSpan clickableSpan = new ClickableSpan() {
		    @Override
		    public void onClick(View textView) {
				Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
				startActivity(intent);
		    }
		    @Override
		    public void updateDrawState(TextPaint ds) {
		        super.updateDrawState(ds);
		        ds.setUnderlineText(true);
		    }
		};
		String privacyPolicy = "Privacy Policy";
		String privacyText = getString(R.string.privacy_policy_text_onlogin);
		// The span covers only the first occurrence of the phrase in the resource text.
		int index = privacyText.indexOf(privacyPolicy);
		ss.setSpan(clickableSpan, index, (index + privacyPolicy.length()),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = (TextView) findViewById(R.id.privacy_policy_action);
        textView.setText(ss);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);

		// The consent dialog is shown on every creation until the agreement preference has been
		// stored.
		if(!UIUtils.getDisclosureAgreementPref(this.getApplicationContext())) {
			presentInAppConsent().show();
		}
	}

	/**
	 * Builds a non-cancelable dialog whose only button records agreement, so the user cannot
	 * dismiss it without agreeing.
	 */
	private AlertDialog presentInAppConsent() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Agreement Disclosure");
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.inapp_consent_view, null);

		TextView textView = (TextView) dialogView.findViewById(R.id.inAppConsentTextView);
		String textToShow = "We do collect the following data for the smoother functioning of the app:" +
				"<br/>" +
				"<b>Email Address and Phone Number</b>: Used to uniquely identify the user of this application. " +
				"This data is also used to send emails and SMS notifications for various operations related " +
				"to the functioning of the application." +
				"<h3>Permissions</h3>" +
				"<b>Device ID & call information</b>: Used to send notifications for data sync tasks related " +
				"to school feeds and parent teacher communications." +
				"<br/><br/>" +
				"<b>Storage</b>: Used to save images and/or documents posted by different users to the " +
				"internal storage if the user chooses to save them." +
				"<br/><br/>" +
				"<b>Photos/Media/Files</b>: Used to present respective file picker if the user needs to " +
				"share something from within the application. If you are admin, you may need these " +
				"permissions to share content with the parents of the school/class children.";
		// Html.fromHtml turns the line breaks, bold and heading tags in the text into styled
		// spans.
		textView.setText(Html.fromHtml(textToShow));
		builder.setView(dialogView);
		builder.setCancelable(false);
		builder.setPositiveButton("I Agree", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				UIUtils.setDisclosureAgreementPref(getApplicationContext());
			}
		});
		return builder.create();
	}
	
	/**
	 * Maps the login flag to a state: true shows the logout block, false the sign-in block.
	 */
	private void setViewState(boolean authenticated) {
		String viewState = (authenticated) ? "ready_to_signout" : "ready_to_signin";
		setViewState(viewState);
	}
	
	/**
	 * Hides all five blocks first, then shows the ones for the requested state; an unrecognised
	 * state leaves everything hidden.
	 */
	private void setViewState(String newState) {
		mLoginBlockView.setVisibility(View.GONE);
		mSignupTextAction.setVisibility(View.GONE);
		mSignupBlockView.setVisibility(View.GONE);
		mSigninTextAction.setVisibility(View.GONE);
		mLogoutBlockView.setVisibility(View.GONE);
		
		if (newState.equals("ready_to_signin")) {
			mLoginBlockView.setVisibility(View.VISIBLE);
			if(showSignUpWithEmail) {
				mSignupTextAction.setVisibility(View.VISIBLE);
			}
		} else if (newState.equals("ready_to_signout")) {
			mLogoutBlockView.setVisibility(View.VISIBLE);
		} else if (newState.equals("ready_to_signup")) {
			mSignupBlockView.setVisibility(View.VISIBLE);
			if(showSignUpWithEmail) {
				mSigninTextAction.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Called after a failed Facebook login; unlike the copy in onCreate, it logs lookup failures.
	 */
	private void printKeyHash() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.ixrevik.konnect.c1", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("KeyHash:", e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("KeyHash:", e.toString());
		}
	}
	
	public void onFacebookButtonClick(View view) {
		boolean currentlyLoggedIn = (ParseUser.getCurrentUser() != null);
		
		if (!currentlyLoggedIn) {
			String email = mLoginEmailView.getText().toString();
			String password = mLoginPasswordView.getText().toString();
			startFacebookLogin();
		}
	}
	
	/**
	 * Only the email format is checked locally; an empty password is still passed on to the
	 * server.
	 */
	public void onSignInButtonClick(View view) {
		Utils.hideKeyboard(this);
		
		String email = mLoginEmailView.getText().toString();
		String password = mLoginPasswordView.getText().toString();
		
		if(!Utils.isValidEmail(email)) {
			Toast.makeText(mContext, "Invalid Email", Toast.LENGTH_SHORT).show();
			return;
		} else {
			startEmailLogin(email, password);
		}
	}
	
	public void onSignUpButtonClick(View view) {
		Utils.hideKeyboard(this);
		setViewState("ready_to_signup");
	}
	
	public void onLogoutButtonClick(View view) {
		Utils.hideKeyboard(this);
		
		startLogout();
	}
	
	/**
	 * Checks run in order: field schemas, then password length, then matching. For example "abc12"
	 * stops at the length check even if both fields match.
	 */
	public void onCreateAccountButtonClick(View view) {
		Utils.hideKeyboard(this);

		String email = mSignupEmailView.getText().toString();
		String password = mSignupPasswordView.getText().toString();
		String rePassword = mSignupRePasswordView.getText().toString();
		String entityName = mSignupNameView.getText().toString();
		// The phone is normalised before being stored on the new user.
		String phone = Utils.getNormalizedPhone(mSignupPhoneView.getText().toString());
		
		if (!mEditTextValidator.isValid()) {
			mEditTextValidator.highlightError();
			return;
		}


		if(password.length() < 6) {
			Toast.makeText(mContext, "Password should be at least 6 characters", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!password.equals(rePassword)) {
			Toast.makeText(mContext, "Password do not match", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, "Sending data to server", Toast.LENGTH_SHORT).show();

			UserObject user = new UserObject();
			// The email serves as both username and email address.
			user.setUsername(email);
			user.setPassword(password);
			user.setEmail(email);
			user.put("entityName", entityName);
			user.put("entityType", "user");
			user.put("phone", phone);
			
			user.signUpInBackground(new SignUpCallback() {
				@Override
				public void done(ParseException e) {
					if (e == null) {
						Toast.makeText(getApplicationContext(), "Successfully Signed up, please log in.", Toast.LENGTH_LONG).show();
						// After sign-up succeeds the user is sent back to the sign-in block to log
						// in.
						setViewState("ready_to_signin");
					} else {
						Toast.makeText(getApplicationContext(), "Sign up Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	public void onCancelCreateAccountButtonClick(View view) {
		setViewState("ready_to_signin");
	}

	/**
	 * Has three outcomes: no user (bad credentials), verified email (continue to routing), or
	 * unverified email (snackbar that ends with logout).
	 */
	public void startEmailLogin(String email, String password) {

		Toast.makeText(mContext, "Signing In..", Toast.LENGTH_SHORT).show();

		ParseUser.logInInBackground(email, password, new LogInCallback() {

			@Override
			public void done(final ParseUser user, final ParseException e) {
				if (user == null) {
					Toast.makeText(mContext, "Invalid email or password", Toast.LENGTH_SHORT).show();
				} else if (user.getBoolean("emailVerified")) {
					onEmailLoginSuccess(user.isNew());
				} else {
					Snackbar snack = Snackbar.make(findViewById(android.R.id.content), "Email not verified", Snackbar.LENGTH_LONG);
					snack.setActionTextColor(Color.RED);
					mResendVerification = false;
					snack.setAction("Resend verification", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mResendVerification = true;
						}
					});
					// The snackbar's dismissal decides what follows: a plain logout, or a resend
					// that logs out after its saves.
					snack.setCallback(new Snackbar.Callback() {
						@Override
						public void onDismissed(Snackbar snackbar, int event) {
							super.onDismissed(snackbar, event);
							if(!mResendVerification) {
								ParseUser.logOut();
							} else {
								resendVerificationEmailAndLogout(user);
							}
						}
					});
					snack.show();
				}
			}
		});
	}

	/**
	 * Saves the user twice, first with a placeholder email and the real one kept in "emailBackup",
	 * then with the real email restored. The toast reflects only the first save, and logout
	 * follows the second save whether or not it failed.
	 */
	public void resendVerificationEmailAndLogout(final ParseUser user) {
		final String userEmail = user.getEmail();
		user.setEmail("junk@email.com");
		user.put("emailBackup", userEmail);
		user.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				user.setEmail(userEmail);
				Toast.makeText(mContext, e == null ? "Verification email sent" : "Error sending verification email", Toast.LENGTH_SHORT).show();
				user.saveInBackground(new SaveCallback() {
					@Override
					public void done(ParseException e) {
						ParseUser.logOut();
					}
				});
			}
		});
	}

	public void onForgotPasswordClick(View v) {
		new ForgotPasswordDialog(mContext).show();
	}

	/**
	 * Requests the read permissions listed in the my_facebook_permissions array; the key hash is
	 * logged only when no user comes back.
	 */
	public void startFacebookLogin() {
		Toast.makeText(mContext, "Logging in...", Toast.LENGTH_SHORT).show();
		
		ParseFacebookUtils.logInWithReadPermissionsInBackground(this, new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.my_facebook_permissions))), new LogInCallback() {

			@Override
			public void done(ParseUser user, ParseException exception) {
				if (user == null) {
					printKeyHash();
					Toast.makeText(mContext, "Error logging into Facebook", Toast.LENGTH_SHORT).show();
				} else if (user.isNew()) {
					onFacebookLoginSuccess(user.isNew());
				} else {
					onFacebookLoginSuccess(user.isNew());
				}
			}
		});
	}

	/**
	 * Any failure also logs out, so no partial session stays cached.
	 */
	public void startGoogleLogin() {
		Toast.makeText(mContext, "Logging in...", Toast.LENGTH_SHORT).show();

		GoogleSignInActivity.logInWithInBackground(this, new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException e) {
				if (user != null && e == null) {
					onGoogleLoginSuccess();
				} else {
					String error = "Error logging into Google";
					if(e != null) {
						error += ", " + e.getMessage();
					}

					Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
					ParseUser.logOut();
				}
			}
		});

	}

	public void startAccountKitLogin() {
		Toast.makeText(mContext, "Logging in...", Toast.LENGTH_SHORT).show();

		AccountKitSignInActivity.logInWithInBackground(this, new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException e) {
				if (user != null && e == null) {
					onAccountKitLoginSuccess();
				} else {
					String error = "Error logging into accountkit";
					if(e != null) {
						error += ", " + e.getMessage();
					}

					Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
					ParseUser.logOut();
				}
			}
		});
	}

	/**
	 * Cancels sync and clears the local database before touching the server. The Parse logout runs
	 * after the installation save whatever its result, and an invalid-session error counts as
	 * success because the session is already gone.
	 */
	public void startLogout() {
		Toast.makeText(mContext, "Logging out...", Toast.LENGTH_SHORT).show();
		SyncUtils.cancelSync();
		AppContentProvider.clearDataBase(mContext);

		ParseInstallation currInstallation = ParseInstallation.getCurrentInstallation();
		currInstallation.put("channels", new ArrayList<String>());
		currInstallation.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				ParseUser.logOutInBackground(new LogOutCallback() {
					@Override
					public void done(ParseException e) {
						if (e == null) {
							onLogoutSuccess();
						} else if (e != null && e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
							onLogoutSuccess();
						} else {
							Toast.makeText(mContext, "Error logging out", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}
	
	protected void onLogoutSuccess() {
		setViewState(false);
	}
	
	/**
	 * Each of the three handlers is given every result; the Parse login callbacks depend on this
	 * forwarding.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
		GoogleSignInActivity.onActivityResultSpoof(requestCode, resultCode, data);
		AccountKitSignInActivity.onActivityResultSpoof(requestCode, resultCode, data);
	}

	/**
	 * Routes to PhoneSeekActivity when the phone is null, empty or unverified, finishing this
	 * screen; otherwise it loads the dashboard.
	 */
	protected void onEmailLoginSuccess(boolean newUser) {
		UserObject user = (UserObject)ParseUser.getCurrentUser();
		String phone = user.getPhone();
		boolean phoneVerified = user.phoneVerified();

		if(phone == null || phone.isEmpty() || !phoneVerified) {
			startActivity(new Intent(this, PhoneSeekActivity.class));
			finish();
		} else {
			startDashboardActivity();
		}
	}

	/**
	 * Routing depends only on the name. A null name skips the greeting and opens InfoSeekActivity;
	 * an empty name shows "Welcome " and then also opens InfoSeekActivity.
	 */
	protected void onAccountKitLoginSuccess() {
		UserObject user = (UserObject)ParseUser.getCurrentUser();
		String name = user.getEntityName();
		if(name != null) {
			Toast.makeText(mContext, "Welcome " + name, Toast.LENGTH_SHORT).show();
		}
		if(name == null || name.isEmpty()) {
			startActivity(new Intent(this, InfoSeekActivity.class));
			finish();
		} else {
			startDashboardActivity();
		}
	}

	/**
	 * Greets when a name exists, then routes on the phone the same way as email login.
	 */
	protected void onGoogleLoginSuccess() {
		UserObject user = (UserObject)ParseUser.getCurrentUser();
		String name = user.getEntityName();
		String phone = user.getPhone();
		boolean phoneVerified = user.phoneVerified();
		if(name != null) {
			Toast.makeText(mContext, "Welcome " + name, Toast.LENGTH_SHORT).show();
		}
		if(phone == null || phone.isEmpty() || !phoneVerified ) {
			startActivity(new Intent(this, PhoneSeekActivity.class));
			finish();
		} else {
			startDashboardActivity();
		}
	}

	/**
	 * Returning users continue at once. New users first fetch id, name and email through a Graph
	 * "me" request, and routing happens in its asynchronous callback.
	 */
	protected void onFacebookLoginSuccess(final boolean newUser) {
		if(!newUser) {
			onFacebookLoginSuccessImpl(newUser, null, null);
		} else {
			GraphRequest request = GraphRequest.newMeRequest(
					AccessToken.getCurrentAccessToken(),
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object, GraphResponse response) {
							onFacebookLoginSuccessImpl(newUser, object, response);
						}
					});
			Bundle parameters = new Bundle();
			parameters.putString("fields", "id, name, email");
			request.setParameters(parameters);
			request.executeAsync();
		}
	}

	/**
	 * Returns "" when the response, its JSON body or the key is missing, or when reading the value
	 * throws, so callers never receive null.
	 */
	private String getJsonString(GraphResponse response, String key) {
		String ret = "";
		if(response != null && response.getJSONObject() != null && response.getJSONObject().has(key)) {
			try {
				ret = response.getJSONObject().getString(key);
			} catch (Exception e) {
				ret = "";
			}
		}
		return ret;
	}

	/**
	 * Reads name and email from the Graph response, not from the JSON object argument. For a new
	 * user the phone stays null, so new users always go on to PhoneSeekActivity.
	 */
	protected void onFacebookLoginSuccessImpl(boolean newUser, JSONObject object, GraphResponse response) {
		setViewState(false);
		UserObject user = (UserObject) ParseUser.getCurrentUser();
		String username;
		String phone = null;
		if (newUser) {
			username = getJsonString(response, "name");
			user.setEmail(getJsonString(response, "email"));
			user.setEntityName(username);
		} else {
			username = user.getString("entityName");
			String email = user.getEmail();
			phone = user.getString("phone");
		}

		// The Facebook id is taken from the user's authData "facebook" entry and used to build a
		// 120-size profile image URI.
		Map<String, Object> authData = user.getMap("authData");
		Map<String, String> fbAuthData = (Map<String, String>)authData.get("facebook");
		String facebookId = fbAuthData.get("id");
		user.setLoginType("facebook");
		user.setEntityType("user");
		user.setSmallImageUri(ProfileHandler.getProfileImageFromAuthId(facebookId, 120));
		// The save is not awaited; routing continues with the values held in memory.
		user.saveInBackground();
		boolean phoneVerified = user.phoneVerified();
		Toast.makeText(mContext, "Welcome " + username, Toast.LENGTH_SHORT).show();

		if(phone == null || phone.isEmpty() || !phoneVerified) {
			startActivity(new Intent(this, PhoneSeekActivity.class));
			finish();
		} else {
			startDashboardActivity();
		}
	}
	
	/**
	 * Keeps the progress dialog up until AppApplication reports that the login services have
	 * finished, and only then opens the dashboard.
	 */
	protected void startDashboardActivity() {
		showProgressDialog();
		AppApplication.startFreshLoginServices(this, new AppApplication.OnLoginServicesListener() {
			@Override
			public void finish() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				startDashboardActivityImpl();
			}
		});
	}

	protected void startDashboardActivityImpl() {
		// With these flags, pressing back on the dashboard does not return to this screen.
		Intent intent = new Intent(this, UserDashboardActivity.class);
		// To clean up all activities
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		startActivity(intent);
		finish();
	}

	/**
	 * A user with a verified email goes straight to the dashboard; anyone else must press back
	 * twice within three seconds to leave.
	 */
	@Override
	public void onBackPressed() {
		ParseUser user = ParseUser.getCurrentUser();
		if(user != null && user.getBoolean("emailVerified")) {
			startDashboardActivityImpl();
		} else {
			if (exit) {
				super.onBackPressed();
				finish();
			} else {
				Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
				exit = true;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						exit = false;
					}
				}, 3 * 1000);
			}
		}
	}

	/**
	 * Shared by the three eye icons; the view id chooses which password field to toggle.
	 */
	private View.OnTouchListener mPasswordVisibleTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			EditText password = null;

			// True when the touch has moved outside the icon's bounds.
			boolean click = event.getX() < 0 || event.getX() > v.getWidth() || event.getY() < 0 || event.getY() > v.getHeight(); // Else click = false, which means we have click event

			int id = v.getId();
			if(id == mLoginPasswordShowButton.getId()){
				password = mLoginPasswordView;
			} else if (id == mSignupPasswordShowButton.getId()){
				password = mSignupPasswordView;
			} else if (id == mSignupRePasswordShowButton.getId()){
				password = mSignupRePasswordView;
			}
			int selectionIndex = password.getSelectionStart();

			// Holding inside the icon sets input type 145; releasing or dragging outside sets 129,
			// so the text is shown only while pressed.
			if (click || MotionEvent.ACTION_UP == event.getAction()) {
				password.setInputType(129);
			} else {
				password.setInputType(145);
			}
			// Restores the cursor position saved before the input type change.
			password.setSelection(selectionIndex);

			// Returning true consumes every touch event on the icon.
			return true;
		}
	};

	/**
	 * Repeated calls reuse the same dialog instance and only call show again.
	 */
	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Preparing login, please wait...");
		}

		mProgressDialog.show();
	}

	/**
	 * hide keeps the dialog instance so a later showProgressDialog can reuse it.
	 */
	public void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.hide();
		}
	}
}
