/*
 * Asks for an email address and requests a password reset through Parse in the background. Empty
 * input shows a toast and closes the dialog. Otherwise the button is swapped for a spinner until
 * the callback returns. On success it shows a toast, reports true to the optional result listener
 * and closes. On failure it shows the error message and leaves the dialog open, with the button
 * restored for another try.
 */
package com.ixrevik.konnect.c1.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ixrevik.konnect.c1.R;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

public class ForgotPasswordDialog extends Dialog implements View.OnClickListener {

    Button mVerifyButton;
    ProgressBar mSpinner;
    EditText mEmailView;
    String mEntityName;
    String mEntityId;
    String mEntityType;
    /**
     * Optional and may stay null. It is notified only on success.
     */
    LeaveEntityDialogResult mDialogResult;

    public ForgotPasswordDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forgot_password_dialog);

        mVerifyButton = (Button) findViewById(R.id.verify_button);
        mSpinner = (ProgressBar) findViewById(R.id.spinner);
        mVerifyButton.setOnClickListener(this);

        mEmailView = (EditText) findViewById(R.id.email);


    }

    @Override
    public void onClick(View view) {
        final String email = mEmailView.getText().toString();
        if (email == null || email.isEmpty()) {
            Toast.makeText(getContext(), "Invalid Email", Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }

        // Hiding the button while the request runs stops a second reset request from being sent
        // before the first one returns.
        mVerifyButton.setVisibility(View.GONE);
        mSpinner.setVisibility(View.VISIBLE);

        ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
            public void done(ParseException e) {
                // Restored before the result is checked, so the dialog is usable again if it stays
                // open after an error.
                mVerifyButton.setVisibility(View.VISIBLE);
                mSpinner.setVisibility(View.GONE);
                if (e == null) {
                    // An email was successfully sent with reset instructions.
                    Toast.makeText(getContext(), "Reset email has been sent to your email Id", Toast.LENGTH_SHORT).show();
                    if (mDialogResult != null) {
                        mDialogResult.finish(true);
                    }
                    dismiss();
                } else {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void setDialogResult(LeaveEntityDialogResult dialogResult) {
        mDialogResult = dialogResult;
    }

    public interface LeaveEntityDialogResult {
        void finish(boolean success);
    }
}
