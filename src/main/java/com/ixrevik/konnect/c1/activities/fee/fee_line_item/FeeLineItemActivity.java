/*
 * Hosts the form for creating or editing one fee line item. onCreate finds the fragment declared
 * in the layout, gives it the intent URI and action bar, and registers it with a FeeLineItemModel
 * through the presenter. The registration has no queries and only the CREATE action. Because no
 * loader will ever call displayData, the activity calls it once itself. A click on the create menu
 * item hands the save to the fragment, which validates the form and returns the result to the
 * caller.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_line_item;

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

public class FeeLineItemActivity extends BaseActivity
        implements Toolbar.OnMenuItemClickListener{


    ////////////////////////////////////////////////////////
    //////////// Memeber Variables   ///////////////////////
    ////////////////////////////////////////////////////////
    Context currentContext;
    private Menu menu;

    //////////////////////////////////////////////////////
    ///////////////// Views                      ////////
    //////////////////////////////////////////////////////
    private  com.ixrevik.konnect.c1.activities.fee.fee_line_item.FeeLineItemFragment mBodyFragment;
    private ProgressBar progressBar;

    /////////////////////////////////////////////////////////
    ///////////////////// Life cycle   //////////////
    /////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before the content view is set, so both the
        // platform and support requests come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        currentContext = this;

        setContentView(R.layout.fee_line_create_activity);

        Uri loadUri = getIntent().getData();


        // The fragment is declared in the layout, so this lookup only works after setContentView.
        // It uses the framework fragment manager, not the support one.
        mBodyFragment = (com.ixrevik.konnect.c1.activities.fee.fee_line_item.FeeLineItemFragment)
                getFragmentManager().findFragmentById(R.id.main_fragment);


        mBodyFragment.setIntentUri(loadUri);
        mBodyFragment.setActionBar(getSupportActionBar());


        // An empty query array means the presenter starts no loaders for this screen.
        QueryEnum[] qes = new QueryEnum[]{};
        UserActionEnum[] uaes = new UserActionEnum[] { ModelUserActionEnumBase.CREATE };

        FeeLineItemModel model = new FeeLineItemModel(currentContext);
        addPresenterFragment("Presenter.default",
                mBodyFragment, model, qes, uaes);
        // With no query nothing loads, so the form (extras, amount watcher) is shown at once.
        mBodyFragment.displayData(model, null);

        // The progress bar is handed over after displayData. The form setup does not need it, only
        // the save path does.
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
        // The inflated menu is kept in a field. The toolbar listener is registered each time the
        // menu is created so that clicks reach onMenuItemClick.
        this.menu = menu;
        getActionBarToolbar().setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Returning false for any other item leaves it to other handlers, such as the back button.
        if (item.getItemId() != R.id.create_menu) {
            return false;
        }

        mBodyFragment.onSaveMenuButtonPressed(item);

        return true;
    }

    /////////////////////////////////////////////////////////
    ///////////////////// Overrides ///////////////
    /////////////////////////////////////////////////////////
    @Override
    protected int getSelfNavDrawerItem() { return -1; }
}
