/*
 * Hosts the curriculum dashboard screen. onCreate inflates the layout, takes the fragment declared
 * in it, and hands that fragment the launching intent's data URI and the action bar. It then
 * registers the fragment with a CurriculumDashboardModel through addPresenterFragment.
 * setIntentUri is called before the presenter is added, because the fragment's getDataUri reads
 * that URI to build the load request.
 */
package com.ixrevik.konnect.c1.activities.curriculum.dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class CurriculumDashboardActivity extends BaseActivity {
    Context                                 mContext;
    private CurriculumDashboardFragment mBodyFragment;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        mContext = this;
        setContentView(R.layout.activity_curriculum_dashboard);
        Uri dataUri = getIntent().getData();

        // The fragment is declared in the layout rather than added by a transaction, so it is
        // available as soon as setContentView returns.
        mBodyFragment = (CurriculumDashboardFragment)getFragmentManager().findFragmentById(R.id.main_frag);
        mBodyFragment.setIntentUri(dataUri);
        mBodyFragment.setActionBar(getSupportActionBar());

        // No user actions are registered for this screen, and the queries to run are taken from
        // the model itself.
        UserActionEnum[] presenterUserActions = {
        };
        Model<Object> presenterModel = new CurriculumDashboardModel(mContext);
        addPresenterFragment("Presenter.default", mBodyFragment, presenterModel, presenterModel.getQueries(), presenterUserActions);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The back button is enabled in onPostCreate, after the action bar from the content view
        // has been set up.
        enableBackButton(this);
    }
}
