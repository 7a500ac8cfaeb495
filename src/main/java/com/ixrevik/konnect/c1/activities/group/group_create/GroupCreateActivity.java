/*
 * Runs the group-creation screen. onCreate sets the layout and finds the body fragment declared in
 * it. It gives that fragment the launching intent's data Uri and the page progress bar, and joins
 * it to a GroupCreateModel under a presenter with no queries and CREATE as its only user action.
 * The toolbar's create item sends the click to the fragment's save handler, which starts the whole
 * creation flow.
 */
package com.ixrevik.konnect.c1.activities.group.group_create;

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

public class GroupCreateActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    private Menu menu;
    private ProgressBar progressBar;

    private GroupCreateFragment mBodyFragment;
    Context currentContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Indeterminate progress has to be requested before setContentView() is called,
        // both on the window and on the support action bar.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        currentContext = this;
        setContentView(R.layout.group_create_activity);
        // Despite its name, this variable holds the data Uri of the launching intent, not the
        // Intent itself.
        Uri intent = getIntent().getData();

        // Fragment responsible for the body of this activity, declared in the layout.
        mBodyFragment = (GroupCreateFragment)
                getFragmentManager().findFragmentById(R.id.group_create_frag);
        mBodyFragment.setIntentUri(intent);

        // An empty query array means nothing is loaded for this screen; CREATE is the only user
        // action the presenter passes on.
        QueryEnum[] query = {};
        UserActionEnum[] actions = {ModelUserActionEnumBase.CREATE};
        GroupCreateModel model = new GroupCreateModel(currentContext);

        addPresenterFragment("Presenter.default", mBodyFragment, model, query, actions);

        // The progress bar belongs to the activity layout, so the fragment is handed it to toggle
        // while a save is pending.
        progressBar = (ProgressBar) findViewById(R.id.page_progress_bar);
        mBodyFragment.setProgressBar(progressBar);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_menu, menu);

        this.menu = menu;
        // The click listener is set on the toolbar after inflation, so clicks on the create item
        // reach onMenuItemClick; returning true shows the menu.
        getActionBarToolbar().setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the create item is handled; any other id returns false so default menu handling
        // still applies.
        switch (item.getItemId()) {
            case R.id.create_menu:
                mBodyFragment.onSaveMenuButtonPressed(item);
                return true;
        }
        return false;
    }
}
