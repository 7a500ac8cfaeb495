/*
 * Sets up the guardian-list screen for a kid. onCreate requests the progress window feature,
 * inflates the layout and finds the body fragment. It then gives that fragment the intent URI and
 * a new KidGuardiansModel, registered for the PROFILE query and the RESEND and RELOAD actions, and
 * finally hands it the page progress bar.
 */
package com.ixrevik.konnect.c1.activities.kid.kid_guardians;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.kid.kid_guardians.KidGuardiansModel.ModelQueryEnum;
import com.ixrevik.konnect.c1.activities.kid.kid_guardians.KidGuardiansModel.ModelUserActionEnum;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class KidGuardiansActivity extends BaseActivity implements View.OnCreateContextMenuListener {
    Context currentContext;

    private Menu menu;
    private KidGuardiansFragment mBodyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before super.onCreate and setContentView build the
        // content; requested later, Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        currentContext = this;

        setContentView(R.layout.kid_guardian_activity);

        mBodyFragment = (KidGuardiansFragment) getFragmentManager()
                .findFragmentById(R.id.main_fragment);

        // The intent data URI goes to the fragment before the presenter is added, so getDataUri
        // already has the context and profile ids it builds the query URI from.
        initializeMvp(getIntent().getData(), mBodyFragment, "Presenter.Main");

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.page_progress_bar);
        mBodyFragment.setProgressBar(progressBar);
    }

    private void initializeMvp(Uri intentUri, KidGuardiansFragment view, String presenterTag) {
        view.setIntentUri(intentUri);

        QueryEnum[] queries = {ModelQueryEnum.PROFILE};
        UserActionEnum[] userActions = {ModelUserActionEnum.RESEND, ModelUserActionEnum.RELOAD};
        KidGuardiansModel model = new KidGuardiansModel(currentContext);
        addPresenterFragment(presenterTag,  view, model, queries, userActions);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returning false leaves the item unconsumed, so normal context-menu handling carries on.
        return false;
    }
}
