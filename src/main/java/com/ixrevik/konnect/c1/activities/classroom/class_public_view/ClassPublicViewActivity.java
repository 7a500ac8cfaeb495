/*
 * Opens a class's public profile screen from the URI in the launching intent. It reads the context
 * type, context id, profile type and profile id from that URI. It then finds the body fragment in
 * its layout and passes it the URI and the action bar. Finally it links that fragment to a new
 * ClassPublicViewModel through a presenter, with one profile query and one reload action.
 */
package com.ixrevik.konnect.c1.activities.classroom.class_public_view;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class ClassPublicViewActivity extends BaseActivity {

    Context mContext;
    private Menu menu;
    private ClassPublicViewFragment mBodyFragment;

    private String mCtxId;
    private String mCtxType;
    private String mProfileId;
    private String mProfileType;

    private Uri mInvokeUri;
    private Uri mDashboardUri;
    private Uri mOptionsUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.class_public_view_activity);

        Intent intent = getIntent();
        // This URI is the single source of the four identifiers below, and the fragment rebuilds
        // its query URI from the same URI.
        mInvokeUri = intent.getData();

        mCtxType = NavigationHelper.getCtxType(mInvokeUri);
        mCtxId = NavigationHelper.getCtxId(mInvokeUri);
        mProfileType = NavigationHelper.getType(mInvokeUri);
        mProfileId = NavigationHelper.getId(mInvokeUri);

        final FragmentManager fm = getFragmentManager();
        // The lookup comes after setContentView, and the result is cast straight to the concrete
        // fragment type.
        mBodyFragment = (ClassPublicViewFragment)fm.findFragmentById(R.id.class_public_view_frag);
        // The URI is handed to the fragment before the presenter is added, because the fragment's
        // getDataUri reads the intent URI to build the loader URI.
        mBodyFragment.setIntentUri(mInvokeUri);
        mBodyFragment.setActionBar(getSupportActionBar());

        // These arrays limit the presenter to the profile query and the reload action, even though
        // the model defines its own enums.
        QueryEnum[] queries = {ClassPublicViewModel.ModelQueryEnum.PROFILE_ID};
        UserActionEnum[] userActions = {ClassPublicViewModel.ModelUserActionEnum.RELOAD};

        final ClassPublicViewModel model = new ClassPublicViewModel(mContext);
        // The presenter is registered under the tag "Presenter.Default" and connects this fragment
        // with the model instance created just above.
        addPresenterFragment("Presenter.Default", mBodyFragment, model, queries, userActions);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this, false);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

}
