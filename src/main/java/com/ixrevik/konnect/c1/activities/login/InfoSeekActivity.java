package com.ixrevik.konnect.c1.activities.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.user_dashboard.UserDashboardActivity;
import com.ixrevik.konnect.c1.common.AppApplication;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.schemas.parse.UserObject;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

/**
 * Completes the profile of a user who logged in with Account Kit: asks for the name, saves it with
 * the phone that Account Kit verified marked as verified, runs the fresh-login services and opens
 * the dashboard. Reached from UserLoginActivity (no name yet) and SplashScreenActivity (profile
 * not completed).
 */
public class InfoSeekActivity extends BaseActivity {
    private static final String TAG = LogUtils.makeLogTag(InfoSeekActivity.class);

    private EditText mNameView;
    private Button mSaveButton;
    protected ProgressDialog mProgressDialog;

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    @Override
    protected String getActivityTitle() {
        return "Your Details";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_seek_activity);

        mNameView = findViewById(R.id.profile_name);
        mSaveButton = findViewById(R.id.save_button);

        // prefill the name, if any exists
        String name = ((UserObject) ParseUser.getCurrentUser()).getEntityName();
        if (name != null) {
            mNameView.setText(name);
        }

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveButtonClicked();
            }
        });
    }

    private void onSaveButtonClicked() {
        String name = mNameView.getText().toString().trim();
        if (name.isEmpty()) {
            mNameView.setError("Please enter your name");
            return;
        }

        UserObject user = (UserObject) ParseUser.getCurrentUser();
        user.setEntityName(name);
        user.setEntityType("user");
        // The phone came verified from Account Kit; marking it ends the onboarding, so the splash
        // screen stops sending this user here.
        user.setPhoneVerified(true);

        mSaveButton.setEnabled(false);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    startDashboardActivity();
                } else {
                    LogUtils.LOGE(TAG, "Saving user details failed: " + e.getMessage());
                    Toast.makeText(InfoSeekActivity.this, "Error: Unable to save your details", Toast.LENGTH_SHORT).show();
                    mSaveButton.setEnabled(true);
                }
            }
        });
    }

    protected void startDashboardActivity() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Setting up your account, please wait...");
        mProgressDialog.show();

        AppApplication.startFreshLoginServices(this, new AppApplication.OnLoginServicesListener() {
            @Override
            public void finish() {
                Intent intent = new Intent(InfoSeekActivity.this, UserDashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                mProgressDialog.dismiss();
                startActivity(intent);
                InfoSeekActivity.this.finish();
            }
        });
    }
}
