/*
 * Dialog that takes a typed code and submits it to the Parse cloud function addToContextUsingCode.
 * The constructor inflates the layout and attaches a text watcher that ties the send button to
 * whether the field has text. onClick swaps the button for a spinner and passes the code to
 * addToContextUsingCode. The callback restores the button and reports the outcome: success shows
 * an indefinite snackbar whose action closes both the snackbar and the dialog, and failure shows a
 * short toast.
 */
package com.ixrevik.konnect.c1.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.ixrevik.konnect.c1.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

public class ConnectUsingCodeDialog extends Dialog implements View.OnClickListener{

    ProgressBar mSpinner;

    Button mSendButton;
    EditText mCodeView;

    DialogInterface.OnClickListener onClickListener;
    AlertDialog mAlertDialog ;
    Dialog mDialogView;

    public ConnectUsingCodeDialog(@NonNull Context context) {
        super(context);

        // The no-title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_connect_code);
        mSendButton = findViewById(R.id.send_button);
        mSpinner = findViewById(R.id.spinner);
        mSendButton.setOnClickListener(this);
        mCodeView = findViewById(R.id.code);

        mCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                // Runs after every edit, so clearing the field disables sending again: typing "A"
                // enables the button and deleting it disables it.
                if (str != null && str.length() > 0) {
                    mSendButton.setEnabled(true);
                } else {
                    mSendButton.setEnabled(false);
                }
            }
        });
        // Kept so the snackbar action can dismiss the dialog, since inside that anonymous listener
        // this refers to the listener.
        mDialogView = this;
    }

    @Override
    public void onClick(View view) {
        String code = mCodeView.getText().toString();

        // The button stays hidden until the callback runs, so a second tap cannot resend the code
        // while a request is pending.
        mSendButton.setVisibility(View.GONE);
        mSpinner.setVisibility(View.VISIBLE);



        addToContextUsingCode(code, new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean aBoolean, ParseException e) {
                mSendButton.setVisibility(View.VISIBLE);
                mSpinner.setVisibility(View.GONE);

                // Success needs both no exception and a true result; a false answer from the
                // server is handled the same way as an error.
                if (e == null && aBoolean) {
                    // LENGTH_INDEFINITE keeps the message on screen until the GOT IT action is
                    // tapped, and that tap also closes the dialog.
                    final Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), "You are connected. Admin will assign you roles shortly", Snackbar.LENGTH_INDEFINITE);
                    snackBar.setAction("GOT IT", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackBar.dismiss();
                            mDialogView.dismiss();
                        }
                    });
                    snackBar.setActionTextColor(Color.GREEN);
                    snackBar.show();
                } else {
                    Toast.makeText(getContext(), "Code verification failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the code under the key "code" and returns at once; the result reaches functionCallback
     * later.
     */
    public void addToContextUsingCode(String code, FunctionCallback<Boolean> functionCallback) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("code", code);

        ParseCloud.callFunctionInBackground("addToContextUsingCode", params, functionCallback);
    }
}
