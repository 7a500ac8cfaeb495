/*
 * Dialog that asks for a code and checks it with the Parse cloud function
 * validatePhoneVerificationCode. It closes itself only when the server confirms a match. onClick
 * hides the verify button behind a spinner and calls validatePhoneVerificationCode. The callback
 * restores the button and reports the result in a toast.
 */
package com.ixrevik.konnect.c1.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.ixrevik.konnect.c1.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

public class DeleteEntityDialog extends Dialog implements View.OnClickListener{

    ProgressBar mSpinner;

    Button mSendButton;
    Button mVerifyButton;
    EditText mCodeView;

    DialogInterface.OnClickListener onClickListener;
    View mDialogView;
    AlertDialog mAlertDialog ;

    public DeleteEntityDialog(@NonNull Context context, String entityId, String entityType, String otherParams) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_and_wait_dialog);
        mVerifyButton = findViewById(R.id.verify_button);
        mSpinner = findViewById(R.id.spinner);
        mVerifyButton.setOnClickListener(this);
        mCodeView = findViewById(R.id.code);
    }

    @Override
    public void onClick(View view) {
        String code = mCodeView.getText().toString();

        // The verify button stays hidden until the server answers, so the same code cannot be
        // submitted twice while a check is pending.
        mVerifyButton.setVisibility(View.GONE);
        mSpinner.setVisibility(View.VISIBLE);
        validatePhoneVerificationCode(code, new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean isCodeMatch, ParseException e) {
                mVerifyButton.setVisibility(View.VISIBLE);
                mSpinner.setVisibility(View.GONE);

                // Only a null exception together with a true match closes the dialog. On any error
                // or mismatch the dialog stays open, so the user can correct the code and retry.
                if (e == null && isCodeMatch) {
                    Toast.makeText(getContext(), "Phone number successfully verified", Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    Toast.makeText(getContext(), "Incorrect code, verification failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the code under the key "code" without waiting; the verdict is delivered to
     * functionCallback.
     */
    public void validatePhoneVerificationCode(String code, FunctionCallback<Boolean> functionCallback) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("code", code);

        ParseCloud.callFunctionInBackground("validatePhoneVerificationCode", params, functionCallback);
    }
}
