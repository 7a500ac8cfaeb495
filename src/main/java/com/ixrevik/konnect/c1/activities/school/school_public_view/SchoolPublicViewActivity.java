/*
 * Hosts a school's public profile screen. onCreate reads the context and profile identifiers from
 * the launching intent's data URI and passes that URI and the support action bar to the body
 * fragment declared in the layout. It then pairs the fragment with a new SchoolPublicViewModel
 * through addPresenterFragment, listing the profile query and the reload action.
 */
package com.ixrevik.konnect.c1.activities.school.school_public_view;

import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class SchoolPublicViewActivity extends BaseActivity{

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }
    Context mContext;
    private Uri mInvokeUri;
    private String mCtxType;
    private String mCtxId;
    private String mProfileType;
    private String mProfileId;
    private Uri mOptionsUri;
    private Uri mDashboardUri;
    private SchoolPublicViewFragment mBodyFragment;

    private Menu menu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // Must run before the fragment lookup below, since the body fragment is declared in this
        // layout and only exists once the layout is inflated.
        setContentView(R.layout.school_public_view_activity);

        // These four identifiers are kept here only; the fragment parses the same values again
        // from the URI it is given.
        mInvokeUri = getIntent().getData();
        mCtxType = NavigationHelper.getCtxType(mInvokeUri);
        mCtxId = NavigationHelper.getCtxId(mInvokeUri);
        mProfileType = NavigationHelper.getType(mInvokeUri);
        mProfileId = NavigationHelper.getId(mInvokeUri);

        FragmentManager fragmentManager = getFragmentManager();
        //Setup all header-browse fragments
        mBodyFragment = (SchoolPublicViewFragment) fragmentManager.findFragmentById(R.id.school_public_view_frag);
        // The fragment needs this URI before loading starts, because its getDataUri rebuilds the
        // query URI from it.
        mBodyFragment.setIntentUri(mInvokeUri);
        mBodyFragment.setActionBar(getSupportActionBar());
        //add variables for explicit querying and user-actions
        QueryEnum[] queryEnums = {SchoolPublicViewModel.ModelQueryEnum.PROFILE_ID};
        UserActionEnum[] userActionEnums = {SchoolPublicViewModel.ModelUserActionEnum.RELOAD};
        SchoolPublicViewModel model = new SchoolPublicViewModel(mContext);
        addPresenterFragment("Presenter.Default", mBodyFragment, model, queryEnums, userActionEnums);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this, false);
    }
}
