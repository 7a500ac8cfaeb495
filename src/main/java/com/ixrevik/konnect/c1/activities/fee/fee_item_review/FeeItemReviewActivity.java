/*
 * Hosts the fee review screen. onCreate finds the fragment declared in the layout and hands it the
 * launching intent's data URI, its extras and the support action bar. It then registers the
 * fragment with a new model under the "Presenter.default" tag and asks it to draw. The toolbar's
 * edit and delete items are passed on to the fragment, which sets the result returned to the
 * caller.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_item_review;

import android.content.Context;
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

public class FeeItemReviewActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    public FeeItemReviewActivity() {
    }

    private FeeItemReviewFragment mBodyFragment;
    Context currentContext;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features have to be requested before super.onCreate and setContentView, so both
        // the platform and the support variants come first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        currentContext = this;
        setContentView(R.layout.fee_item_review_activity);

        Uri intentUri = getIntent().getData();
        Bundle args = getIntent().getExtras();

        // The fragment is inflated from the layout, so it exists only after setContentView. All
        // three setters must run before displayData, which reads the extras they supply.
        mBodyFragment = (FeeItemReviewFragment)
                getFragmentManager().findFragmentById(R.id.main_fragment);
        mBodyFragment.setIntentUri(intentUri);
        mBodyFragment.setBundleArguments(args);
        mBodyFragment.setActionBar(getSupportActionBar());

        QueryEnum[] queries = new QueryEnum[]{};
        UserActionEnum[] actions = new UserActionEnum[]{};
        FeeItemReviewModel feeItemReviewModel = new FeeItemReviewModel(currentContext);
        addPresenterFragment("Presenter.default", mBodyFragment, feeItemReviewModel, queries, actions);
        // With no query nothing loads, so the screen is built from the extras at once.
        mBodyFragment.displayData(feeItemReviewModel, null);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.fee_review_menu, menu);
        this.menu = menu;
        // Item clicks on the toolbar are handled by onMenuItemClick below.
        getActionBarToolbar().setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                mBodyFragment.onEditMenuButtonPressed(item);
                return true;
            case R.id.menu_delete:
                mBodyFragment.onDeleteMenuButtonPressed(item);
                return true;
            default:
                // Returning false leaves any other item id unhandled here.
                return false;
        }
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

}
