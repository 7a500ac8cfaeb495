/*
 * Hosts the announcements list screen and its toolbar. onCreate takes the data URI of the
 * launching intent, gives it to the list fragment declared in the layout, and pairs that fragment
 * with a new AnnouncementsModel through addPresenterFragment. It passes the one query and the two
 * user actions the screen supports. The toolbar's create item rebuilds the context and target
 * parts of that same URI into a create URI for an announcement and navigates to it.
 */
package com.ixrevik.konnect.c1.activities.announcements.dashboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class AnnouncementsActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener{

    private Menu menu;
    Context currentContext;
    Uri mInvokeUri;

    private AnnouncementsFragment mBodyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so both calls come ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        currentContext = this;
        setContentView(R.layout.announcements_activity);
        Intent parentIntent = getIntent();
        // Kept in a field because onMenuItemClick later reads the context and target parts from
        // it.
        mInvokeUri = parentIntent.getData();
        mBodyFragment = (AnnouncementsFragment) getFragmentManager()
                .findFragmentById(R.id.announcements_frag);
        // The URI is given to the fragment before the fragment is paired with the model, because
        // the fragment's getDataUri builds the query URI from it.
        mBodyFragment.setIntentUri(mInvokeUri);
        QueryEnum queries[] = new QueryEnum[]{
                AnnouncementsModel.ModelQueryEnum.ANNOUNCEMENTS_ALL
        };
        UserActionEnum userActions[] = new UserActionEnum[]{
            AnnouncementsModel.ModelUserActionEnum.RELOAD,
            AnnouncementsModel.ModelUserActionEnum.REMOVE
        };


        AnnouncementsModel presenterModel = new AnnouncementsModel(currentContext);
        addPresenterFragment("Presenter.default", mBodyFragment,
                presenterModel, queries, userActions);

        enableBackButton(this);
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
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.announcement_dashboard_menu, menu);
        this.menu = menu;
        // Sends toolbar item clicks to onMenuItemClick in this activity.
        getActionBarToolbar().setOnMenuItemClickListener(this);

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String ctxType = NavigationHelper.getCtxType(mInvokeUri);
        String ctxId = NavigationHelper.getCtxId(mInvokeUri);
        String type = NavigationHelper.getType(mInvokeUri);
        String id = NavigationHelper.getId(mInvokeUri);
        // Only the create item is handled. Returning false for any other id tells the toolbar the
        // click was not consumed.
        switch (item.getItemId()) {
            case R.id.create_new_menu:
                Uri createUri = NavigationHelper.getCreateUri(ctxType, ctxId, type, id,
                        "announcement");
                NavigationHelper.navigateToUri(currentContext, createUri);
                return true;
            default:
                return false;
        }
    }

}
