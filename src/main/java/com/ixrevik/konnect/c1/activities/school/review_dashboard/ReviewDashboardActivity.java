/*
 * Screen that lists a school's reviews. onCreate takes the data URI from the launching intent and
 * passes it, with the action bar, to the fragment declared in the layout. It then registers a
 * presenter that links that fragment to a new ReviewDashboardModel, with the LOAD query and every
 * ModelUserActionEnumBase value. The fragment builds its request URI from the intent URI, so
 * setIntentUri comes before the presenter is added.
 */
package com.ixrevik.konnect.c1.activities.school.review_dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;

public class ReviewDashboardActivity extends BaseActivity {

    Context currentContext;
    protected Uri mIntentUri;

    private ReviewDashboardFragment mBodyFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentContext = this;
        // Must come before findFragmentById, because main_fragment only exists once this layout is
        // inflated.
        setContentView(R.layout.review_dashboard_activity);
        mIntentUri = getIntent().getData();

        // Configuring main fragment
        mBodyFragment = (ReviewDashboardFragment) getFragmentManager().findFragmentById(R.id.main_fragment);
        mBodyFragment.setIntentUri(mIntentUri);
        mBodyFragment.setActionBar(getSupportActionBar());

        // Configuring Presenter
        QueryEnum[] queryTypes = new QueryEnum[] {
                ModelQueryEnumBase.LOAD
        };
        ModelUserActionEnumBase[] UATypes = ModelUserActionEnumBase.values();
        ReviewDashboardModel model = new ReviewDashboardModel(currentContext);

        addPresenterFragment("Presenter.default", mBodyFragment, model, queryTypes, UATypes);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }

}
