/*
 * Hosts the franchise creation screen. It inflates the layout, finds the form fragment declared
 * there, and hands that fragment the intent URI and the page progress bar. It then connects the
 * fragment to a FranchiseCreateModel through a presenter that runs no queries and accepts only the
 * CREATE action. The toolbar's save item is passed on to the fragment's onSaveMenuButtonPressed.
 */
package com.ixrevik.konnect.c1.activities.franchise.franchise_create;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class FranchiseCreateActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    Context currentContext;
    private FranchiseCreateFragment mBodyFragment;
    private ProgressBar progressBar;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before super.onCreate and setContentView; Android
        // rejects such requests once content has been set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        currentContext = this;
        setContentView(R.layout.franchise_create_activity);
        final Uri intentData = getIntent().getData();
        // The fragment comes from the layout, so this lookup only works after setContentView and
        // needs a create_frag element in franchise_create_activity.
        mBodyFragment = (FranchiseCreateFragment) getFragmentManager().findFragmentById(R.id.create_frag);
        mBodyFragment.setIntentUri(intentData);

        // No queries: this screen loads nothing and only reacts to the CREATE user action.
        final QueryEnum[] querys = {};
        final UserActionEnum[] userActionEnums = new UserActionEnum[]{
                ModelUserActionEnumBase.CREATE
        };
        FranchiseCreateModel model = new FranchiseCreateModel(currentContext);
        addPresenterFragment("Presenter.default", mBodyFragment, model, querys, userActionEnums);

        progressBar = (ProgressBar) findViewById(R.id.page_progress_bar);
        // The fragment shows and hides this bar while a save is in progress.
        mBodyFragment.setProgressBar(progressBar);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.create_menu, menu);
        this.menu = menu;
        // The toolbar sends menu clicks to onMenuItemClick below instead of onOptionsItemSelected.
        getActionBarToolbar().setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.create_menu:
                // The clicked item is passed along so that the fragment can disable and later
                // re-enable it around the save.
                mBodyFragment.onSaveMenuButtonPressed(item);
                return true;
            default:
                return false;
        }
    }
}
