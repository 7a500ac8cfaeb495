/*
 * Hosts the fee dashboard for one class: it finds the list fragment in its layout, hands it the
 * launching intent URI and action bar, then registers it with a FeeClassDashboardModel as the
 * default presenter. The fragment's URI is set before the presenter is added, because the fragment
 * builds its load URI from it.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_class_dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class FeeClassDashboardActivity extends BaseActivity{
    Context mContext;
    private FeeClassDashboardFragment mBodyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.fee_class_dashboard_activity);
        Uri intentData = getIntent().getData();

        mBodyFragment = (FeeClassDashboardFragment) getFragmentManager().findFragmentById(R.id.main_frag);
        mBodyFragment.setIntentUri(intentData);
        mBodyFragment.setActionBar(getSupportActionBar());


        // Empty array: this screen registers no user actions, only the model's own queries.
        UserActionEnum[] uaes = {};
        Model<Object> model = new FeeClassDashboardModel(mContext);
        addPresenterFragment("Presenter.default", mBodyFragment, model, model.getQueries(), uaes);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }
}
