/*
 * Confirms that the current user wants to leave an entity, given by the type, id and name passed
 * in, by asking them to type YES. A match in any letter case hides the button, shows a spinner and
 * asks Utils.manageUserAndEntityMembership to remove the current user from the entity. Any other
 * entry shows a toast and closes the dialog without sending a request. When the callback arrives,
 * the outcome is shown as a toast, reported to the optional result listener, and the dialog is
 * dismissed in either case.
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
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

public class LeaveEntityDialog extends Dialog implements View.OnClickListener {

    Button mVerifyButton;
    ProgressBar mSpinner;
    EditText mCodeView;
    String mEntityName;
    String mEntityId;
    String mEntityType;
    /**
     * Optional. It receives true when the removal succeeds and false for an exception or a false
     * result.
     */
    LeaveEntityDialogResult mDialogResult;

    public LeaveEntityDialog(@NonNull Context context, String entityType, String entityId, String entityName) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_and_wait_dialog);
        mEntityType = entityType;
        mEntityId = entityId;
        mEntityName = entityName;
        mVerifyButton = (Button) findViewById(R.id.verify_button);
        mSpinner = (ProgressBar) findViewById(R.id.spinner);
        mVerifyButton.setOnClickListener(this);

        mCodeView = (EditText) findViewById(R.id.code);


    }

    @Override
    public void onClick(View view) {
        final String code = mCodeView.getText().toString();
        // equalsIgnoreCase accepts yes, Yes and YES alike. A wrong code closes the dialog rather
        // than letting the user retype it.
        if (code == null || !code.equalsIgnoreCase("YES")) {
            Toast.makeText(getContext(), "Incorrect confirmation code", Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }

        mVerifyButton.setVisibility(View.GONE);
        mSpinner.setVisibility(View.VISIBLE);

        // Uses the signed-in user's object id as the member to remove.
        Utils.manageUserAndEntityMembership(ParseUser.getCurrentUser().getObjectId(),
                mEntityType, mEntityId, ViewHolderBase.UserActions.REMOVE, new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean success, ParseException e) {
                mVerifyButton.setVisibility(View.VISIBLE);
                mSpinner.setVisibility(View.GONE);
                // Success needs both no exception and a true result from the call.
                if (e == null && success) {
                    Toast.makeText(getContext(), "Success", Toast.LENGTH_SHORT).show();
                    if (mDialogResult != null) {
                        mDialogResult.finish(true);
                    }
                } else {
                    Toast.makeText(getContext(), "Failed, please try again", Toast.LENGTH_SHORT).show();
                    if (mDialogResult != null) {
                        mDialogResult.finish(false);
                    }
                }
                // Dismisses on both outcomes, unlike the forgot-password dialog, which stays open
                // after a failure.
                dismiss();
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
