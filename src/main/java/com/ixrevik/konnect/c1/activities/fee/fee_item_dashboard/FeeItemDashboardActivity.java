/*
 * Hosts the fee item dashboard. onCreate gives the intent's data URI and the action bar to the
 * layout's body fragment. It then attaches that fragment, with a FeeItemDashboardModel, as a
 * presenter that runs only the LOAD query and accepts every base user action. The same URI later
 * decides whether the menu is offered.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_item_dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class FeeItemDashboardActivity extends BaseActivity {

    Context currentContext;

    private FeeItemDashboardFragment mBodyFragment;
    protected Uri mIntentUri;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentContext = this;
        setContentView(R.layout.fee_item_dashboard_activity);

        mIntentUri = getIntent().getData();

        // The fragment must get the URI before the presenter is added, because its getDataUri
        // reads it to build the load request.
        mBodyFragment = (FeeItemDashboardFragment) getFragmentManager().findFragmentById(R.id.main_fragment);
        mBodyFragment.setIntentUri(mIntentUri);
        mBodyFragment.setActionBar(getSupportActionBar());
        QueryEnum[] queryList = {ModelQueryEnumBase.LOAD};
        ModelUserActionEnumBase[] uaList = ModelUserActionEnumBase.values();
        FeeItemDashboardModel model = new FeeItemDashboardModel(currentContext);
        addPresenterFragment("Presenter.default", mBodyFragment, model, queryList, uaList);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        enableBackButton(this);
    }

    @Override
    public int getMenuId() {
        // A missing "edit" parameter counts as false, so the menu resource is returned only in
        // edit mode; otherwise -1 is returned in place of a menu id.
        boolean showMenu = NavigationHelper.getBooleanParamValue(mIntentUri, "edit", false);

        if (showMenu) {
            return R.menu.fee_item_menu;
        }
        else {
            return -1;
        }
    }
}
