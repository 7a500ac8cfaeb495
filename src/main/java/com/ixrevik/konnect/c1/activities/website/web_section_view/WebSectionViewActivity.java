/*
 * Sets up a screen that shows one web section. It takes the fragment declared in its layout and
 * hands it the URI the activity was started with, plus the action bar. It then registers a
 * presenter model whose queries feed that fragment.
 */
package com.ixrevik.konnect.c1.activities.website.web_section_view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class WebSectionViewActivity extends BaseActivity {
    private WebSectionViewFragment mBodyFragment;

    Context mContext;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_web_section_view);

        Uri intentUri = getIntent().getData();
        // setContentView must run first, since the fragment is looked up by id in the inflated
        // layout.
        mBodyFragment = (WebSectionViewFragment) getFragmentManager().findFragmentById(R.id.main_frag);
        mBodyFragment.setIntentUri(intentUri);
        mBodyFragment.setActionBar(getSupportActionBar());


        // The array is empty, so no user actions are registered for this screen.
        UserActionEnum[] userActions = {};
        Model<Object> presenter = new WebSectionViewModel(mContext);
        addPresenterFragment("Presenter.default", mBodyFragment, presenter, presenter.getQueries(), userActions);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);

    }

}
