/*
 * Shows one student's fee dashboard. It reads the data URI of the launching intent and hands it to
 * the FeeKidDashboardFragment declared in the layout. It also builds a FeeKidDashboardModel on the
 * same URI. Fragment, model, the single PROFILE_ID query and the single UPDATE_LASTSEEN user
 * action are then passed together to addPresenterFragment, which connects them.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_kid_dashboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

/**
 * Fee dashboard activity for a single student
 */
public class FeeKidDashboardActivity extends BaseActivity {

    Context mContext;

    private Menu menu;

    private FeeKidDashboardFragment mBodyFragment;
    private Uri mInvokeUri;

    private String mCtxType;
    private String mCtxId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so both feature calls
        // come ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.fee_kid_dashboard_activity);

        Intent intent = getIntent();
        mInvokeUri = intent.getData();

        mCtxType = NavigationHelper.getCtxType(mInvokeUri);
        mCtxId = NavigationHelper.getCtxId(mInvokeUri);

        // get fragments
        mBodyFragment = (FeeKidDashboardFragment) getFragmentManager().findFragmentById(R.id.main_frag);
        mBodyFragment.setIntentUri(mInvokeUri);
        mBodyFragment.setActionBar(getSupportActionBar());

        // prepare presenter objects
        QueryEnum[] queries = {FeeKidDashboardModel.ModelQueryEnum.PROFILE_ID};
        UserActionEnum[] userActions = {
                FeeKidDashboardModel.ModelUserActionEnum.UPDATE_LASTSEEN
        };

        FeeKidDashboardModel model = new FeeKidDashboardModel(mContext, mInvokeUri);

        addPresenterFragment(
                "Presenter.default", // tag
                mBodyFragment, //fragment
                model, queries, userActions
        );
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Enable up navigation on this screen
        enableBackButton(this);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }
}
