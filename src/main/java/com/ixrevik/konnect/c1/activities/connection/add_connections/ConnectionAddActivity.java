/*
 * Hosts the connection-add screen: it puts the fragment from connection_add_activity on screen and
 * joins it to a new ConnectionAddModel as its presenter, with one query (CONNECTION_OWNER_ID) and
 * one user action (UPDATE_CONNECTIONS). The intent's data Uri goes to the fragment, which reads
 * the profile and context ids from it. The page progress bar is also handed to the fragment. A tap
 * on the toolbar save item is passed to the fragment, which sends the save.
 */
package com.ixrevik.konnect.c1.activities.connection.add_connections;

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
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

/**
 * Activity responsible for showing Connection Add page
 */
public class ConnectionAddActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    Context currentContext;
    private ConnectionAddFragment mBodyFragment;
    private Menu menu;

    /*==================================================================================================================*
    *                          Overrideen Methods
    *===================================================================================================================*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so both calls come before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        currentContext = this;
        setContentView(R.layout.connection_add_activity);
        // The fragment is declared in the layout, so it can only be found after setContentView has
        // run.
        mBodyFragment = (ConnectionAddFragment) getFragmentManager().findFragmentById(
                R.id.connection_add_frag);
        initializeMvp(getIntent().getData(), mBodyFragment, "Presenter.Main");

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.page_progress_bar);
        mBodyFragment.setProgressBar(progressBar);
    }

    /**
     * setIntentUri runs first because it parses the profile type, profile id and context that the
     * fragment's getDataUri and save metadata read later.
     */
    private void initializeMvp(Uri intentUri, ConnectionAddFragment bodyFragment, String mainPresenterTag) {
        bodyFragment.setIntentUri(intentUri);
        QueryEnum[] queries = {ConnectionAddModel.ModelQueryEnum.CONNECTION_OWNER_ID};
        UserActionEnum[] uaes = {ConnectionAddModel.ModelUserActionEnum.UPDATE_CONNECTIONS};
        addPresenterFragment(mainPresenterTag,
                bodyFragment, new ConnectionAddModel(currentContext), queries, uaes);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.group_edit_menu, menu);
        // The activity keeps the menu so that it holds a reference to the inflated save item.
        this.menu = menu;
        // Toolbar clicks come to onMenuItemClick below rather than to onOptionsItemSelected.
        getActionBarToolbar().setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();

        // Returning false for any other item leaves that item unhandled here.
        if (id != R.id.group_edit_menu) {
            return false;
        }
        // The item itself is passed so the fragment can disable it while the save is in flight.
        mBodyFragment.onSaveMenuButtonPressed(item);

        return true;
    }
}
