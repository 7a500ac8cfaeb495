/*
 * Hosts the website dashboard screen. The layout holds a dashboard fragment, which gets the
 * launching intent's data URI and the support action bar. A presenter added under a default tag
 * then links that fragment with a new WebsiteDashboardModel.
 */
package com.ixrevik.konnect.c1.activities.website.dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class WebsiteDashboardActivity extends BaseActivity {
    Context mContext;

    private WebsiteDashboardFragment mBodyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_website_dashboard);

        Uri dataUri = getIntent().getData();

        // The fragment is declared in the layout, so it exists as soon as setContentView returns
        // and can be looked up by id here.
        mBodyFragment = (WebsiteDashboardFragment) getFragmentManager().findFragmentById(R.id.main_frag);
        mBodyFragment.setIntentUri(dataUri);
        mBodyFragment.setActionBar(getSupportActionBar());


        // No user actions are registered, and the queries to run come from the model rather than a
        // fixed array.
        UserActionEnum[] uac = {};
        final Model<Object> model = new WebsiteDashboardModel(mContext);
        String tag = "Presenter.default";
        addPresenterFragment(tag,mBodyFragment,model, model.getQueries(),uac);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }
}
