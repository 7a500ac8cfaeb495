/*
 * Shows a full-screen dialog that cannot be cancelled and tells the user to update the app, with
 * wording picked by whether the update is forced. The constructor inflates the layout, looks up
 * the three views and passes the flag to updateViewState, which can be called again later to
 * switch the text. Clicking the update button only hides that button.
 */
package com.ixrevik.konnect.c1.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixrevik.konnect.c1.R;

public class AppUpgradeDialog extends Dialog implements View.OnClickListener {

    Button mUpdateButton;
    TextView mInformationTextView;
    TextView mActionTextView;

    public AppUpgradeDialog(@NonNull Context context, boolean isForceUpgrade) {
        super(context);
        // The no-title feature has to be requested before setContentView, because window features
        // cannot be requested once content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_upgrade_dialog);
        mUpdateButton = (Button) findViewById(R.id.update_button);
        mInformationTextView = (TextView) findViewById(R.id.information_text);
        mActionTextView = (TextView) findViewById(R.id.action_text);
        // Back presses and outside touches do not dismiss the dialog, so the user has to respond
        // to the prompt.
        setCancelable(false);
        mUpdateButton.setOnClickListener(this);
        // This runs after the content is set, so the window fills the screen in both directions
        // instead of wrapping the layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        updateViewState(isForceUpgrade);
    }

    @Override
    public void onClick(View v) {
        mUpdateButton.setVisibility(View.GONE);
    }

    /**
     * Each call overwrites both text views: true gives the mandatory-update message and false
     * gives the optional one.
     */
    public void updateViewState(boolean isForceUpgrade){
        if (isForceUpgrade) {
            mInformationTextView.setText("You are running quite an old version of the app and required to complete the mandatory update");
            mActionTextView.setText("Please update the app to continue using it");
        } else {
            mInformationTextView.setText("We have tightened few nuts 'n bolts behind the scenes so we can make Umbli even better");
            mActionTextView.setText("Please update the app to access new features");
        }
    }
}
