/*
 * Screen for creating a school. It hosts SchoolCreateFragment from its layout and passes it the
 * intent data URI and the page progress bar. It registers a presenter that links the fragment to a
 * SchoolCreateModel with no query types and only the CREATE user action. Tapping the create item
 * in the toolbar menu hands control to the fragment, which validates the form and fires CREATE.
 */
package com.ixrevik.konnect.c1.activities.school.school_create;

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

public class SchoolCreateActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    private Menu menu;
    Context currentContext;

    private SchoolCreateFragment mBodyFragment;

    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before the content view is set. Both the platform
        // call and the support-library call are made.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        currentContext = this;
        setContentView(R.layout.school_create_activity);

        // Fetching intent data URI
        Uri intentUri = getIntent().getData();

        // Initializing main fragment
        mBodyFragment = (SchoolCreateFragment) getFragmentManager().findFragmentById(R.id.school_create_frag);
        mBodyFragment.setIntentUri(intentUri);

        // Configuring PresenterFragment
        QueryEnum[] queryTypes = new QueryEnum[] {

        };
        // CREATE is the only user action registered between this fragment and the model.
        UserActionEnum[] userActionTypes = new UserActionEnum[] {
                ModelUserActionEnumBase.CREATE
        };
        SchoolCreateModel mLoaderModel = new SchoolCreateModel(currentContext);
        addPresenterFragment("Presenter.default", mBodyFragment, mLoaderModel, queryTypes, userActionTypes);
        // The fragment shows and hides this bar around a save.
        progressBar = (ProgressBar) findViewById(R.id.page_progress_bar);
        mBodyFragment.setProgressBar(progressBar);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.create_menu, menu);

        this.menu = menu;
        // Toolbar item clicks are routed to onMenuItemClick below rather than
        // onOptionsItemSelected.
        getActionBarToolbar().setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean result = false;
        switch(menuItem.getItemId()) {
            case R.id.create_menu:
                result = true;
                mBodyFragment.onSaveMenuButtonPressed(menuItem);
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }
}
