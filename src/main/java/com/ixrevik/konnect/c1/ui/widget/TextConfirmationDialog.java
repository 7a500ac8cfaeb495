/*
 * Shows a dialog that makes the user type a confirmation text before an action goes ahead. The
 * constructor fills in the button label, the input hint and the description from its arguments. On
 * a press, onClick compares the typed text with the expected text and shows a toast on a mismatch.
 * On a match it swaps the button for a spinner, calls the listener and closes the dialog.
 */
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

public class TextConfirmationDialog extends Dialog implements View.OnClickListener  {
    Button mVerifyButton;
    OnCompleteInterface mCompleteListener;
    EditText mCodeView;
    String mConfirmText;
    String mConfirmHint;
    TextView mDescView;
    String mActionTitle;
    ProgressBar mSpinner;
    String mDescText;

    public TextConfirmationDialog(@NonNull Context context, String confirmationText, String confirmationHint, String actionTitle, String descText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_and_wait_dialog);
        mVerifyButton = findViewById(R.id.verify_button);
        mSpinner = findViewById(R.id.spinner);
        mVerifyButton.setOnClickListener(this);
        mCodeView = findViewById(R.id.code);
        mConfirmText = confirmationText;
        mConfirmHint = confirmationHint;
        mActionTitle = actionTitle;
        mDescText = descText;
        mDescView = findViewById(R.id.description);
        mVerifyButton.setText(mActionTitle);
        mCodeView.setHint(mConfirmHint);
        mDescView.setText(mDescText);
    }

    @Override
    public void onClick(View v) {
        // Case is ignored, so with the confirmation text "DELETE", typing "delete" passes; after a
        // mismatch the dialog stays open so the user can try again.
        if(!mCodeView.getText().toString().equalsIgnoreCase(mConfirmText)){
            Toast.makeText(getContext(), "Incorrect confirmation, " + mConfirmHint, Toast.LENGTH_SHORT).show();
        } else {
            mVerifyButton.setVisibility(View.GONE);
            mSpinner.setVisibility(View.VISIBLE);
            // setOnCompleteListener must be called before a matching entry, because the listener
            // is called without a null check.
            mCompleteListener.complete();
            dismiss();
        }
    }
    public void setOnCompleteListener(OnCompleteInterface listener){
        mCompleteListener = listener;
    }

    public interface OnCompleteInterface {
        void complete();
    }
}
