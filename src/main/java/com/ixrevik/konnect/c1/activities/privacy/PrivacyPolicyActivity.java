/*
 * Shows the privacy policy: the privacy_policy.html asset is read whole into a string, parsed by
 * Html.fromHtml into styled text and set on a TextView that scrolls by itself. setContentView must
 * run before setupPrivacyPolicyTextView, which finds the view by id.
 */
package com.ixrevik.konnect.c1.activities.privacy;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;

import java.io.IOException;
import java.io.InputStream;

public class PrivacyPolicyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        enableBackButton(this, false);
        setupPrivacyPolicyTextView();
    }
    /**
     * The buffer is sized from available() and filled in one read, and the bytes are decoded with
     * the platform default charset. On IOException the trace is printed and an empty string comes
     * back, so the view shows no text.
     */
    public String getPrivacyPolicyTextAsString(String filePath) {
        String parsedHtmlString = "";
        try {
            InputStream is = getAssets().open(filePath);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            parsedHtmlString = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return parsedHtmlString;
    }

    private void setupPrivacyPolicyTextView() {
        TextView privacyPolicyTextView = (TextView) findViewById(R.id.privacyPolicyTextView);
        privacyPolicyTextView.setText(Html.fromHtml(getPrivacyPolicyTextAsString("privacy_policy.html")));
        privacyPolicyTextView.setMovementMethod(new ScrollingMovementMethod());
    }
}
