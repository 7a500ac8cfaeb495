/*
 * Hosts the school template-selection screen. onCreate sets the shared layout, adds a
 * TemplateSelectFragment as the body, and then registers a presenter under the "Presenter.Main"
 * tag that links that fragment to a new TemplateSelectModel. The fragment turns the intent's data
 * URI into the request, and the model turns the response into list rows.
 */
package com.ixrevik.konnect.c1.activities.school.templates.template_select;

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

public class TemplateSelectActivity extends BaseActivity implements View.OnCreateContextMenuListener {
    Context currentContext;
    private TemplateSelectFragment mBodyFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentContext = this;

        setContentView(R.layout.default_activity_layout);

        mBodyFragment = new TemplateSelectFragment();//main body

        addFragmentToActivity(mBodyFragment);

        // The intent URI is handed to the fragment before the presenter is added, so the
        // fragment's getDataUri can read the school id from it when the LOAD query runs.
        initializeMvp(getIntent().getData(), mBodyFragment, "Presenter.Main");
        enableBackButton(this);
    }

    private void initializeMvp(Uri intentData, TemplateSelectFragment bodyFragment, String Tag) {

        bodyFragment.setIntentUri(intentData);

        // The presenter gets one query, LOAD, and one user action, RELOAD. The fragment and the
        // model both check this same LOAD constant to choose the request URI and the loader.
        QueryEnum[] qes = {ModelQueryEnumBase.LOAD};
        UserActionEnum[] uae = {ModelUserActionEnumBase.RELOAD};
        addPresenterFragment(Tag, bodyFragment, new TemplateSelectModel(currentContext), qes, uae);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }
}
