/*
 * Collects a phone number, asks a Parse cloud function to text a verification code to it, then
 * checks the code the user types through a second cloud function and, on success, saves the phone
 * as verified on the current user. The send click normalizes and validates the number and calls
 * onPhoneVerificationStart, whose callback parses the JSON reply into mPhoneSendCodeResponse,
 * unlocks the code field and starts a 60-second resend lockout. The verify click drives
 * onOtpVerificationStart, which saves the user and then either closes the screen in edit mode (the
 * "isEdit" extra) or restarts login services and opens the dashboard in a cleared task.
 */
package com.ixrevik.konnect.c1.activities.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.user_dashboard.UserDashboardActivity;
import com.ixrevik.konnect.c1.common.AppApplication;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.schemas.parse.UserObject;
import com.ixrevik.konnect.c1.util.Utils;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PhoneSeekActivity extends BaseActivity implements View.OnFocusChangeListener {

    private static final String LOG_TAG = "PhoneSeekActivity";

    /**
     * Reply of the send-code cloud function, filled by Utils.fromJson; a reply whose code is null
     * is handled as a failed send in onPhoneVerificationStart.
     */
    public static class PhoneSendCodeResponse implements Serializable {
        public String phone;
        public String code;
    }

    /**
     * Holds the last accepted send reply; it is reset to null at the start of each send and again
     * on a failed one, so onOtpVerificationStart only uses its phone when the latest send
     * succeeded.
     */
    PhoneSendCodeResponse mPhoneSendCodeResponse;

    public static class OtpVerificationResponse implements Serializable {
        public String phone;
        public String status;
        public String message;
    }

    OtpVerificationResponse mOtpVerificationResponse;

    /**
     * Cast of ParseUser.getCurrentUser(); onCreate calls getPhone on it with no null check, so a
     * signed-in user is a precondition for opening this screen.
     */
    UserObject currentUser = null;

    EditText mPhoneNumberView = null;

    EditText mVerificationCodeView = null;

    Button mSendCodeButton = null;

    Button mVerifyCodeButton = null;

    TextView mTextView;

    ProgressBar mSendCodePB = null;

    ProgressBar mVerifyCodePB = null;

    Toast mCurrentToast = null;

    static final String MSG_TAG = "verification";

    static final int PERMISSIONS_REQUEST_RECEIVE_SMS = 0;

    boolean hasSmsReadPermission = false;

    /**
     * True when the launching intent carries "isEdit"; it decides where a successful save leads,
     * lets Back leave at once and enables the back button in onPostCreate.
     */
    boolean isEditPhoneScenario = false;

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_seek_activity);
        isEditPhoneScenario = getIntent().getBooleanExtra("isEdit", false);

        ActionBar actionBar = getSupportActionBar();
        if (isEditPhoneScenario) {
            actionBar.setTitle("Phone Number & Verification");
        } else {
            actionBar.setTitle("Phone Number & Verification");
        }

        currentUser = (UserObject) ParseUser.getCurrentUser();

        mPhoneNumberView = findViewById(R.id.phone_number);
        mVerificationCodeView = findViewById(R.id.verify_code);

        mSendCodeButton = findViewById(R.id.send_button);
        mVerifyCodeButton = findViewById(R.id.verify_button);

        mSendCodePB = findViewById(R.id.send_spinner);
        mVerifyCodePB = findViewById(R.id.verify_spinner);

        mTextView = findViewById(R.id.resend_timer);

        // enable the SendCode button when user enters phone number
        enableButtonOnValidTextLength(mPhoneNumberView, mSendCodeButton, 1);

        // prefill phone number, if any exists
        String phone = currentUser.getPhone();
        // Prefilling runs after the watcher is attached, so a stored phone number enables the send
        // button straight away.
        if (phone != null) {
            mPhoneNumberView.setText(phone);
        }

        // enable the VerifyCode button when user enters verification code
        enableButtonOnValidTextLength(mVerificationCodeView, mVerifyCodeButton, 1);

        mSendCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The normalized number is written back into the field, so the text later read by
                // both the send and the verify steps is the normalized form.
                String phone = Utils.getNormalizedPhone(mPhoneNumberView.getText().toString());
                mPhoneNumberView.setText(phone);

                // On an invalid number the button and spinner are put back to their idle state and
                // no request is made.
                if (!Utils.isValidMobile(phone)) {
                    mPhoneNumberView.setError("Phone number is not valid");
                    mSendCodeButton.setVisibility(View.VISIBLE);
                    mSendCodePB.setVisibility(View.GONE);
                }
                else {
                    // A valid number goes straight on to sending the code, using the normalized
                    // text now in the field.
                    onSmsReceiveRequestPermissionResult(true);
                }
            }
        });

        mVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onVerifyCodeButtonClicked(v);
            }
        });

    }

    /**
     * Attaches a watcher that enables button once the text reaches validTextLength characters and
     * disables it below that; with a length of 1 any non-empty text counts. The state only changes
     * on a text edit, so whatever state the button had before the first edit stays until then.
     */
    private void enableButtonOnValidTextLength(EditText input, final View button, final int validTextLength) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text != null && text.length() >= validTextLength) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }
            }
        });
    }

    private void requestPermissions(String permission, int requestCode) {
        // Check whether the permission is already granted or not.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // If permission not granted then ask for permission real time.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                Toast.makeText(this, "Permission required to read OTP", Toast.LENGTH_LONG).show();
            } else {
                //Ask for permission
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else {
            //Have permission, do the thing!
            hasSmsReadPermission = true;
            onSmsReceiveRequestPermissionResult(hasSmsReadPermission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Starts the send with the current field text, which the send click has already normalized.
     */
    public void onSmsReceiveRequestPermissionResult(boolean hasPermission) {
        // Start fetching the phone verification code now
        onPhoneVerificationStart(mPhoneNumberView.getText().toString());
    }

    /**
     * Asks the server to check the code, then on success writes the phone, the verified flag and
     * the numeric code to the current user and saves it in the background. The stored phone
     * prefers the one echoed by the last successful send reply and falls back to the field text
     * passed in.
     */
    public void onOtpVerificationStart(String phone, String otp) {
        final String cOtp = otp;
        final String cPhone = phone;

        checkIfVerificationCodeValid(phone, otp,
                new FunctionCallback<String>() {
                    public void done(String result, ParseException e) {
                        Log.d(LOG_TAG, "On done verifying otp validity");
                        // Make sure there were no exceptions
                        if (e == null) {
                            // now mark the phone number as verified
                            UserObject currUser = (UserObject) ParseUser.getCurrentUser();
                            currUser.setPhone(mPhoneSendCodeResponse != null ? mPhoneSendCodeResponse.phone : cPhone);
                            currUser.setPhoneVerified(true);
                            // Integer.valueOf parses the typed code as a decimal int, so for
                            // example "0421" is stored as 421.
                            currUser.setPhoneVerificationCode(Integer.valueOf(cOtp));

                            // Swaps the verify button for its spinner while the save runs; the
                            // save callback swaps them back whatever the outcome.
                            mVerifyCodeButton.setVisibility(View.GONE);
                            mVerifyCodePB.setVisibility(View.VISIBLE);

                            currUser.saveInBackground(new SaveCallback() {
                                public void done(ParseException e) {
                                    if (e == null) {
                                        showToast("Phone number successfully verified", Toast.LENGTH_SHORT);
                                        if (isEditPhoneScenario) {
                                            finishPhoneEditActivity();
                                        } else {
                                            startDashboardActivity();
                                        }
                                    } else {
                                        showToast("Error: Unable to save phone details", Toast.LENGTH_SHORT);
                                    }

                                    mVerifyCodeButton.setVisibility(View.VISIBLE);
                                    mVerifyCodePB.setVisibility(View.GONE);
                                }
                            });

                        } else {
                            // A non-null exception from the check call leaves the user object
                            // unchanged and returns focus to the phone field so the user can start
                            // over.
                            Log.d(LOG_TAG, "Something went wrong with code verification process. Please try again.");
                            showToast("Something went wrong with code verification process. Please try again.", Toast.LENGTH_LONG);
                            mPhoneNumberView.requestFocus();
                            // show the button again
                            mVerifyCodeButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Calls the cloud function with "phone" and "otp" string parameters; the result arrives
     * asynchronously through callback.
     */
    public void checkIfVerificationCodeValid(String phone, String otp,
                                             FunctionCallback<String> callback) {

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("phone", phone);
        paramMap.put("otp", otp);

        ParseCloud.callFunctionInBackground("verifyPhoneVerificationCode", paramMap,
                callback);
    }

    /**
     * Clears the previous reply, hides the send button behind its spinner and locks the code field
     * and verify button until the server answers with a usable code.
     */
    public void onPhoneVerificationStart(final String phone) {
        // Reset the previous results
        mPhoneSendCodeResponse = null;
        mSendCodeButton.setVisibility(View.GONE);
        mSendCodePB.setVisibility(View.VISIBLE);
        mVerificationCodeView.setEnabled(false);
        mVerifyCodeButton.setEnabled(false);

        // Ask the cloud function to send a verification code to the given phone number
        sendPhoneVerificationCode(phone, new FunctionCallback<String>() {
            @Override
            public void done(String response, ParseException e) {
                if (e != null) {
                    // an exception occurred sending the verification code
                    showToast("Verification code couldn't be sent, please try again", Toast.LENGTH_LONG);
                    mPhoneNumberView.requestFocus();
                    mSendCodeButton.setVisibility(View.VISIBLE);
                    mSendCodePB.setVisibility(View.GONE);
                } else {
                    // the phone number was accepted
                    mPhoneSendCodeResponse = Utils.fromJson(response, PhoneSendCodeResponse.class);
                    // A reply that fails to parse or has no code gets the same reset as a call
                    // that ended with an exception.
                    if (mPhoneSendCodeResponse == null || mPhoneSendCodeResponse.code == null) {
                        mPhoneSendCodeResponse = null;
                        showToast("Verification code couldn't be sent, please try again", Toast.LENGTH_LONG);
                        mPhoneNumberView.requestFocus();
                        mSendCodeButton.setVisibility(View.VISIBLE);
                        mSendCodePB.setVisibility(View.GONE);
                    } else {
                        // On success the code field and verify button are unlocked, while the send
                        // button is shown again but stays disabled for the lockout.
                        showToast("Verification code sent to your mobile", Toast.LENGTH_SHORT);
                        mVerificationCodeView.requestFocus();
                        mSendCodeButton.setVisibility(View.VISIBLE);
                        mSendCodePB.setVisibility(View.GONE);
                        mVerificationCodeView.setEnabled(true);
                        mVerifyCodeButton.setEnabled(true);
                        mPhoneNumberView.clearFocus();

                        mSendCodeButton.setEnabled(false);

                        // Kept in mResendHandler so that onDestroy can drop the pending re-enable
                        // if the screen closes within the minute.
                        final Handler handler = new Handler();
                        mResendHandler = handler;
                        mTextView.setVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // allow resending after a minute
                                mSendCodeButton.setEnabled(true);
                            }
                        }, 60000);


                        // Counts down over the same 60000 ms as the handler and ticks once per
                        // second; with 45200 ms left the label reads "Resend in 45 seconds"
                        // because of integer division. It is kept in mResendTimer so onDestroy can
                        // cancel it.
                        mResendTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long l) {
                                mTextView.setText("Resend in " + (l / 1000) + " seconds");
                            }

                            @Override
                            public void onFinish() {
                                mTextView.setText("");
                                mTextView.setVisibility(View.INVISIBLE);
                            }
                        }.start();

                    }
                }
            }
        });
    }

    /**
     * Passes the phone and code field texts as they stand to onOtpVerificationStart.
     */
    public void onVerifyCodeButtonClicked(View view) {
        onOtpVerificationStart(mPhoneNumberView.getText().toString(),
                mVerificationCodeView.getText().toString());
    }

    /**
     * Follows the same calling pattern as checkIfVerificationCodeValid with only the "phone"
     * parameter; the callback receives the raw JSON string that onPhoneVerificationStart parses.
     */
    public void sendPhoneVerificationCode(String phone,
                                          FunctionCallback<String> callback) {

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("phone", phone);

        ParseCloud.callFunctionInBackground("sendPhoneVerificationCodeV2", paramMap,
                callback);
    }

    protected ProgressDialog mProgressDialog;

    Handler mResendHandler;

    CountDownTimer mResendTimer;

    /**
     * Dismisses the dialog and stops the resend re-enable and countdown, so neither of them keeps
     * running for a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mResendHandler != null) {
            mResendHandler.removeCallbacksAndMessages(null);
        }
        if (mResendTimer != null) {
            mResendTimer.cancel();
        }

        super.onDestroy();
    }


    /**
     * Shows the progress dialog while AppApplication restarts login services, then hides it and
     * finishes this screen, returning to the activity that launched it.
     */
    protected void finishPhoneEditActivity() {
        showProgressDialog();
        final PhoneSeekActivity currentActivity = this;

        AppApplication.startFreshLoginServices(this, new AppApplication.OnLoginServicesListener() {
            @Override
            public void finish() {
                hideProgressDialog();
                currentActivity.finish();
            }
        });
    }

    /**
     * Works like finishPhoneEditActivity, but once services finish it opens the dashboard as the
     * root of a new task; NEW_TASK together with CLEAR_TASK removes this screen and everything
     * under it from the back stack.
     */
    protected void startDashboardActivity() {
        showProgressDialog();
        final PhoneSeekActivity currentActivity = this;
        AppApplication.startFreshLoginServices(this, new AppApplication.OnLoginServicesListener() {
            @Override
            public void finish() {
                Intent dashboardIntent = new Intent(currentActivity, UserDashboardActivity.class);
                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                currentActivity.hideProgressDialog();
                startActivity(dashboardIntent);
                currentActivity.finish();
            }
        });
    }

    /**
     * Cancels the previous toast first, so a new message replaces the one on screen instead of
     * queuing behind it.
     */
    public void showToast(String message, int length) {
        if (mCurrentToast != null) {
            mCurrentToast.cancel();
        }
        mCurrentToast = Toast.makeText(this, message, length);
        mCurrentToast.show();
    }

    /**
     * The dialog is created lazily and reused; hideProgressDialog only hides it, and the final
     * dismiss happens in onDestroy.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Updating phone information, please wait...");
        }
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.hide();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    /**
     * Set by the first Back press and cleared by a handler three seconds later; a second press
     * inside that window leaves the screen.
     */
    private Boolean exit = false;

    @Override
    public void onBackPressed() {

        // In edit mode Back leaves at once, without the double-press guard.
        if (exit || isEditPhoneScenario) {
            // finish activity

            super.onBackPressed();
            finish();

        } else {
            Toast.makeText(this, "Press Back again to Exit.",
                    Toast.LENGTH_SHORT).show();
            exit = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;

                }
            }, 3 * 1000);

        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has read isEditPhoneScenario, so only the edit flow calls
        // enableBackButton.
        if (isEditPhoneScenario) {
            enableBackButton(this, false);
        }
    }

}
