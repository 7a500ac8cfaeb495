/*
 * Hosts the screen that lists the topics of one curriculum. It passes the launching intent's data
 * URI both to the fragment declared in its layout and to a CurriculumModuleViewModel. It then
 * registers the two as a presenter that runs the LOAD query and accepts the RELOAD user action.
 * The fragment builds its fetch URI from that same intent URI, so the model and the fragment share
 * one context.
 */
package com.ixrevik.konnect.c1.activities.curriculum.module_view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class CurriculumModuleViewActivity extends BaseActivity {
    Context                                         mContext;
    private CurriculumModuleViewFragment            mBodyFragment;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        mContext = this;
        setContentView(R.layout.activity_curriculum_view);
        Uri dataUri = getIntent().getData();

        // The fragment is declared in the layout, so it exists once setContentView returns, and it
        // must receive its URI before the presenter starts loading.
        mBodyFragment = (CurriculumModuleViewFragment)getFragmentManager().findFragmentById(R.id.main_frag);
        mBodyFragment.setIntentUri(dataUri);
        mBodyFragment.setActionBar(getSupportActionBar());

        // The queries and actions are listed here explicitly instead of being taken from the
        // model, as the dashboard screen does.
        QueryEnum[] presenterQueries = new QueryEnum[] {
                ModelQueryEnumBase.LOAD
        };
        UserActionEnum[] presenterUserActions = {
                ModelUserActionEnumBase.RELOAD
        };
        CurriculumModuleViewModel presenterModel = new CurriculumModuleViewModel(mContext, dataUri);
        addPresenterFragment("Presenter.default", mBodyFragment, presenterModel, presenterQueries, presenterUserActions);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The back button is enabled once the activity's views and action bar are fully created.
        enableBackButton(this);
    }
}
