/*
 * Shows a list of connections: onCreate loads the layout, finds the connections fragment and gives
 * it the intent's data URI. It then registers the fragment with a new ConnectionsModel as a
 * presenter and sets the title from a path segment of the same URI. The model serves one query,
 * the connection owner id, and one user action, reload.
 */
package com.ixrevik.konnect.c1.activities.connection.show_connections;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.fragments.connection.ConnectionsFragment;
import com.ixrevik.konnect.c1.fragments.connection.ConnectionsModel;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;

public class ConnectionActivity extends BaseActivity implements View.OnCreateContextMenuListener {
     private ConnectionsFragment mBodyFragment;
     Context currentContext;
     private Menu menu;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features have to be requested before content is set. Both the platform call and
        // the support-library call come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        // initializeMvp reads currentContext to build the model, so it must be assigned before
        // that call.
        currentContext = this;
        setContentView(R.layout.show_connections_activity);

        mBodyFragment = ConnectionsFragment.findInstance(this);

        final Uri invokeUri = getIntent().getData();
        initializeMvp(invokeUri, mBodyFragment, "Presenter.Main");

        // The title comes from a chain of lookups: a custom path segment of the invoke URI, then
        // an entity type, then a title string.
        setTitle(Utils.getConnectionTitleFromEntityType(Utils.getEntityTypeFromConnectionType(NavigationHelper.getCustomPath1(invokeUri))));

        enableBackButton(this);
    }

    /**
     * Gives the fragment the URI first, then registers it under the given tag along with its
     * model, allowed queries and allowed user actions.
     */
    private void initializeMvp(final Uri uri, final ConnectionsFragment fragment, final String mPresenterTag) {

        // Registers the presenter and model for the given fragment.
        fragment.setIntentUri(uri);
        final QueryEnum[] mQueries = {
                ConnectionsModel.ModelQueryEnum.CONNECTION_OWNER_ID
        };

        final UserActionEnum[] mUserActions = {
                ConnectionsModel.ModelUserActionEnum.RELOAD
        };

        addPresenterFragment(mPresenterTag, fragment,
                new ConnectionsModel(currentContext), mQueries, mUserActions);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The back button is enabled again once creation has completed, in addition to the call in
        // onCreate.
        enableBackButton(this);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        // Returns -1 rather than an item id for this screen.
        return -1;
    }

}
