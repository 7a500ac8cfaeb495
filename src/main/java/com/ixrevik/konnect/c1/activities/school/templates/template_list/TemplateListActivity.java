/*
 * Builds the screen that lists templates: it loads the default layout, adds a TemplateListFragment
 * as the body, and links that fragment to a TemplateListModel through a presenter registered as
 * "Presenter.Main". The presenter gets the LOAD query and the RELOAD and DELETE actions. The
 * intent's data Uri reaches the fragment before the presenter is added.
 */
package com.ixrevik.konnect.c1.activities.school.templates.template_list;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class TemplateListActivity extends BaseActivity implements View.OnCreateContextMenuListener {
    private TemplateListFragment mBodyFragment;
    Context currentContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initializeMvp, because the model created there is built with this context.
        currentContext = this;
        setContentView(R.layout.default_activity_layout);

        mBodyFragment = new TemplateListFragment();
        addFragmentToActivity(mBodyFragment);

        initializeMvp(getIntent().getData(), mBodyFragment, "Presenter.Main");

        enableBackButton(this);
        mBodyFragment.setActionBar(getSupportActionBar());
    }

    private void initializeMvp(Uri intentUri, TemplateListFragment bodyFragment, String presenterName) {
        // The fragment needs this Uri before the presenter starts, since getDataUri reads the
        // context id and id from it to build the LOAD address.
        bodyFragment.setIntentUri(intentUri);

        QueryEnum[] queries = new QueryEnum[1];
        queries[0] = ModelQueryEnumBase.LOAD;

        UserActionEnum[] actions = new UserActionEnum[2];
        actions[0] = ModelUserActionEnumBase.RELOAD;
        actions[1] = ModelUserActionEnumBase.DELETE;

        // Model, queries and actions are handed over together, so the presenter can run LOAD and
        // forward RELOAD or DELETE to the model.
        addPresenterFragment(presenterName, bodyFragment, new TemplateListModel(currentContext), queries, actions);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }
}
