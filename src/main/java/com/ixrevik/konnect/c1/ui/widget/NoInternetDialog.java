/*
 * A full-screen dialog that can't be cancelled, telling the user that either the device has no
 * network or the server can't be reached. The constructor binds the title, four subtitle lines, a
 * retry button and a spinner, then fills the text through updateNetworkState. Callers can call
 * that method again to refresh the message while the dialog stays shown.
 */
package com.ixrevik.konnect.c1.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixrevik.konnect.c1.R;

public class NoInternetDialog extends Dialog implements View.OnClickListener {
    private Button mRetryButton;
    private ProgressBar mSpinner;
    private TextView mTitleView;
    private TextView mSubTitleView1;
    private TextView mSubTitleView2;
    private TextView mSubTitleView3;
    private TextView mSubTitleView4;

    private static final String EMPTY_STRING = "";

    public NoInternetDialog(@NonNull Context context, boolean isNetworkConnected, boolean isServerReachable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.no_internet_dialog);

        mRetryButton = (Button) findViewById(R.id.retry_button);
        mSpinner = (ProgressBar) findViewById(R.id.spinner);
        mTitleView = (TextView) findViewById(R.id.title);
        mSubTitleView1 = (TextView) findViewById(R.id.subtitle1);
        mSubTitleView2 = (TextView) findViewById(R.id.subtitle2);
        mSubTitleView3 = (TextView) findViewById(R.id.subtitle3);
        mSubTitleView4 = (TextView) findViewById(R.id.subtitle4);
        // With cancelling off, the back key and outside touches don't close the dialog. It goes
        // away only when dismissed from code.
        setCancelable(false);
        mRetryButton.setOnClickListener(this);
        // Set after setContentView, so the window fills the screen instead of wrapping its
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        updateNetworkState(isNetworkConnected, isServerReachable);
    }

    @Override
    public void onClick(View view) {
        // Only swaps the button for the spinner. The shown code starts no network check here.
        mRetryButton.setVisibility(View.GONE);
        mSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * No network takes priority, so the server flag is ignored when the network is down. Unused
     * lines are blanked so text from an earlier server-unreachable call doesn't remain. When both
     * flags are true nothing changes, and this method never resets the retry button or the
     * spinner.
     */
    public void updateNetworkState(boolean isNetworkConnedted, boolean isServerReachable) {
        if (!isNetworkConnedted) {
            mTitleView.setText("No Internet");
            mSubTitleView1.setText("App couldn't connect to internet");
            mSubTitleView2.setText("Please reconnect and check again.");
            mSubTitleView3.setText(EMPTY_STRING);
            mSubTitleView4.setText(EMPTY_STRING);
        } else if (!isServerReachable) {
            mTitleView.setText("Server Not Reachable");
            mSubTitleView1.setText("App couldn't connect to server");
            mSubTitleView2.setText("Please contact or email us at:");
            mSubTitleView3.setText("+10000000000 or +10000000001");
            mSubTitleView4.setText("support@company.example");
        }
    }
}
