/*
 * Shows the about screen. onCreate fills the main text from a string resource formatted with the
 * installed package's version name, and gives four links one shared click listener. onResume then
 * moves the content and its shadow below the action bar, using the measured bar height. The
 * listener picks an action by view id: the terms and privacy pages open in whatever app handles a
 * view intent, and the licence and EULA screens are delegated to AboutUtils.
 */
package com.ixrevik.konnect.c1.activities.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.ui.widget.DrawShadowFrameLayout;
import com.ixrevik.konnect.c1.util.AboutUtils;
import com.ixrevik.konnect.c1.util.UIUtils;

/**
 * About screen presented to users of the app.
 */
public class AboutActivity extends BaseActivity {
    private static final String URL_TERMS = "http://www.appmaker.example";
    private static final String URL_PRIVACY_POLICY = "http://www.appmaker.example/privacy";

    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        // rootView is kept in a field so that setContentTopClearance, called from onResume, can
        // pad it later; that method does nothing while the field is null.
        rootView = findViewById(R.id.about_container);

        TextView mainView = (TextView) rootView.findViewById(R.id.about_main);
        try {
            // The version name from the package manager fills the placeholder in the about_main
            // string, which is then rendered as HTML; if the lookup or formatting throws, the text
            // view keeps its layout text.
            String aboutText = getString(R.string.about_main,
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            mainView.setText(Html.fromHtml(aboutText));
        } catch (Exception e) {
        }

        rootView.findViewById(R.id.about_terms).setOnClickListener(mOnClickListener);
        rootView.findViewById(R.id.about_privacy_policy).setOnClickListener(mOnClickListener);
        rootView.findViewById(R.id.about_licenses).setOnClickListener(mOnClickListener);
        rootView.findViewById(R.id.about_eula).setOnClickListener(mOnClickListener);

        // Passing 0 for both animations shows the screen without enter or exit transitions.
        overridePendingTransition(0, 0);
    }

    private void setContentTopClearance(int clearance) {
        if (rootView != null) {
            // Only the top padding changes; left, right and bottom keep their current values, so
            // padding from the layout is preserved.
            rootView.setPadding(rootView.getPaddingLeft(), clearance,
                    rootView.getPaddingRight(), rootView.getPaddingBottom());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is recomputed on every resume; the same height offsets the frame's shadow and
        // clears the content's top edge, so nothing sits under the action bar.
        int actionBarSize = UIUtils.calculateActionBarSize(this);
        DrawShadowFrameLayout frameLayout =
                (DrawShadowFrameLayout) findViewById(R.id.main_content);
        if (frameLayout != null) {
            frameLayout.setShadowTopOffset(actionBarSize);
        }
        setContentTopClearance(actionBarSize);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return 8;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ids not listed here fall through, and the click is ignored.
            switch (view.getId()) {
                case R.id.about_terms:
                    openUrl(URL_TERMS);
                    return;
               case R.id.about_privacy_policy:
                    openUrl(URL_PRIVACY_POLICY);
                    return;
                case R.id.about_licenses:
                    AboutUtils.showOpenSourceLicenses(AboutActivity.this);
                    return;
                case R.id.about_eula:
                    AboutUtils.showEula(AboutActivity.this);
                    return;
            }
        }
    };

    private void openUrl(String url) {
        // The URL opens in whatever activity handles ACTION_VIEW for it; startActivity throws if
        // no such activity exists.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
