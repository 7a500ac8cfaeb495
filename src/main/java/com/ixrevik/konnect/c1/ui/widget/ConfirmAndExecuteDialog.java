package com.ixrevik.konnect.c1.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ixrevik.konnect.c1.R;
import com.parse.FunctionCallback;
import com.parse.ParseException;

/**
 * Dialog that asks the user to type confirmationText, then runs the caller's work while showing a
 * spinner, and closes when that work reports back. Like {@link TextConfirmationDialog} with an
 * asynchronous step.
 */
public class ConfirmAndExecuteDialog extends Dialog implements View.OnClickListener {
    Button mVerifyButton;
    EditText mCodeView;
    TextView mDescView;
    ProgressBar mSpinner;
    String mConfirmText;
    String mConfirmHint;
    ConfirmAndExecuteDialogCallbacks mCallbacks;

    public ConfirmAndExecuteDialog(@NonNull Context context, String confirmationText, String confirmationHint,
                                   String actionTitle, String descText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_and_wait_dialog);
        mVerifyButton = findViewById(R.id.verify_button);
        mSpinner = findViewById(R.id.spinner);
        mCodeView = findViewById(R.id.code);
        mDescView = findViewById(R.id.description);
        mConfirmText = confirmationText;
        mConfirmHint = confirmationHint;
        mVerifyButton.setText(actionTitle);
        mVerifyButton.setOnClickListener(this);
        mCodeView.setHint(confirmationHint);
        mDescView.setText(descText);
    }

    /**
     * Must be set before the user can confirm.
     */
    public void setDialogResult(ConfirmAndExecuteDialogCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public void onClick(View v) {
        // Case is ignored, so "yes" matches "YES".
        if (!mCodeView.getText().toString().equalsIgnoreCase(mConfirmText)) {
            Toast.makeText(getContext(), "Incorrect confirmation, " + mConfirmHint, Toast.LENGTH_SHORT).show();
            return;
        }

        // The spinner replaces the button until the work reports back.
        mVerifyButton.setVisibility(View.GONE);
        mSpinner.setVisibility(View.VISIBLE);
        mCallbacks.executeCallback(new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean result, ParseException e) {
                mSpinner.setVisibility(View.GONE);
                mCallbacks.finish(e == null && Boolean.TRUE.equals(result));
                dismiss();
            }
        });
    }

    public interface ConfirmAndExecuteDialogCallbacks {
        /**
         * Runs the confirmed work; it must call done on the given callback when finished.
         */
        void executeCallback(FunctionCallback<Boolean> done);

        /**
         * Called with true when the work reported a true result and no error.
         */
        void finish(boolean success);
    }
}
