/*
 * Hosts the connection-editing screen. It takes the data URI from the launching intent and hands
 * it to the embedded ConnectionEditFragment. It then registers that fragment with a new
 * ConnectionEditModel as a presenter pair, listing the single query the model loads and the twelve
 * user actions the fragment may send. After creation it enables back navigation, and the fragment
 * shows work in progress on the page's progress bar.
 */
package com.ixrevik.konnect.c1.activities.connection.edit_connections;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class ConnectionEditActivity extends BaseActivity implements View.OnCreateContextMenuListener {
    Context currentContext;
    private ConnectionEditFragment mBodyFragment;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both the platform and support variants of the indeterminate-progress feature are
        // requested before super.onCreate and setContentView, because window features must be
        // requested before any content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        this.currentContext = this;
        setContentView(R.layout.connection_edit_activity);

        // The fragment is declared in the layout, so it can only be looked up after setContentView
        // has inflated connection_edit_activity.
        mBodyFragment = (ConnectionEditFragment) getFragmentManager().findFragmentById(R.id.connection_edit_frag);

        Intent intent = getIntent();
        Uri destUri = intent.getData();
        // The intent's data URI may be null, in which case setIntentUri stores it but leaves the
        // fragment's context and profile fields unset.
        initializeMvp(destUri, mBodyFragment, "Presenter.Main");

        ProgressBar mRefreshIndicator = (ProgressBar) findViewById(R.id.page_progress_bar);
        mBodyFragment.setProgressBar(mRefreshIndicator);
    }


    private void initializeMvp(Uri uri, ConnectionEditFragment fragment, String tag) {
        // Set first so that the context and profile fields getDataUri reads are filled before the
        // fragment is registered with its model.
        fragment.setIntentUri(uri);
        QueryEnum[] qsup = new QueryEnum[1];
        qsup[0] = ConnectionEditModel.ModelQueryEnum.CONNECTION_OWNER_ID;
        UserActionEnum[] uaup = new UserActionEnum[]{
                                                        ConnectionEditModel.ModelUserActionEnum.ADD_ADMIN,
                                                        ConnectionEditModel.ModelUserActionEnum.REMOVE_CONNECTIONS,
                                                        ConnectionEditModel.ModelUserActionEnum.GRANT_ADMIN,
                                                        ConnectionEditModel.ModelUserActionEnum.REVOKE_ADMIN,
                                                        ConnectionEditModel.ModelUserActionEnum.GRANT_HEAD,
                                                        ConnectionEditModel.ModelUserActionEnum.REVOKE_HEAD,
                                                        ConnectionEditModel.ModelUserActionEnum.MAKE_TEACHER,
                                                        ConnectionEditModel.ModelUserActionEnum.REMOVE_TEACHER,
                                                        ConnectionEditModel.ModelUserActionEnum.REMOVE_ROLE,
                                                        ConnectionEditModel.ModelUserActionEnum.GRANT_ROLE,
                                                        ConnectionEditModel.ModelUserActionEnum.REVOKE_ROLE,
                                                        ConnectionEditModel.ModelUserActionEnum.RELOAD
                                                    };

        // currentContext is this activity, assigned in onCreate before this method runs.
        addPresenterFragment(tag, fragment, new ConnectionEditModel(currentContext), qsup, uaup);
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        enableBackButton(this);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    /**
     * Returning false leaves context menu selections unconsumed, so normal menu processing
     * continues.
     */
    public boolean onContextItemSelected(final MenuItem item) {
        return false;
    }

}
