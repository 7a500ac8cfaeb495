/*
 * Hosts the student fee dashboard screen. It reads the invoking URI, gives it and the support
 * action bar to the fragment declared in the layout, then pairs that fragment with a new
 * FeeStudentDashboardModel through addPresenterFragment. Only the PROFILE_ID query is registered,
 * and no user actions.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_student_dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class FeeStudentDashboardActivity extends BaseActivity {

    private FeeStudentDashboardFragment mBodyFragment;
    private Menu menu;
    Context mContext;
    private Uri mInvokeUri;
    private String mCtxType;
    private String mCtxId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before the content view is set, so these run first;
        // both the platform and the support variants are requested.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        mContext = this;

        setContentView(R.layout.fee_student_dashboard_activity);

        final Uri invokeUri = getIntent().getData();

        mInvokeUri = invokeUri;
        mCtxType = NavigationHelper.getCtxType(mInvokeUri);
        mCtxId = NavigationHelper.getCtxId(mInvokeUri);

        // Get the fragment
        mBodyFragment = (FeeStudentDashboardFragment) getFragmentManager().findFragmentById(R.id.main_frag);
        // findFragmentById returns the fragment only after setContentView has inflated the layout
        // that holds R.id.main_frag, so this order must stay.
        mBodyFragment.setIntentUri(invokeUri);
        mBodyFragment.setActionBar(getSupportActionBar());

        QueryEnum queries[] = new QueryEnum[]{
                FeeStudentDashboardModel.ModelQueryEnum.PROFILE_ID
        };
        UserActionEnum actions[] = new UserActionEnum[]{};

        // The model gets the same invoking URI as the fragment, so both work from the same
        // context.
        FeeStudentDashboardModel model = new FeeStudentDashboardModel(mContext, invokeUri);
        addPresenterFragment("Presenter.default", mBodyFragment, model, queries, actions);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after super.onPostCreate, once the action bar set up in onCreate exists.
        enableBackButton(this);
    }
}
