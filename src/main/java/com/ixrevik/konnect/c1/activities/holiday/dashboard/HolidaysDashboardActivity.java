/*
 * Hosts the holidays dashboard: it reads the launching URI, hands it to the body fragment and
 * wires that fragment to a HolidaysDashboardModel through a presenter. An "isAdmin" marker in the
 * URI decides whether the upload menu is offered, and its item is forwarded to the fragment.
 */
package com.ixrevik.konnect.c1.activities.holiday.dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class HolidaysDashboardActivity extends BaseActivity {

    Context mContext;

    private HolidaysDashboardFragment mBodyFragment;

    private boolean isAdmin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.activity_holiday_dashboard);

        Uri intentUri = getIntent().getData();

        // Any occurrence of the text "isAdmin" in the whole URI string, in any part, turns on
        // admin mode.
        if(intentUri.toString().contains("isAdmin")){
            isAdmin = true;
        }
        mBodyFragment = (HolidaysDashboardFragment) getFragmentManager().findFragmentById(R.id.main_frag);
        // The fragment needs the URI before the presenter runs its queries, since its getDataUri
        // reads the school id from it.
        mBodyFragment.setIntentUri(intentUri);
        QueryEnum[] queries = {HolidaysDashboardModel.ModelQueryEnum.LOAD};
        UserActionEnum[] userActions = {HolidaysDashboardModel.ModelUserActionEnum.RELOAD,
                HolidaysDashboardModel.ModelUserActionEnum.UPLOAD};
        mBodyFragment.setActionBar(getSupportActionBar());

        Model<Object> model = new HolidaysDashboardModel(mContext);
        // Query list comes from the model itself; the two user actions listed above are the ones
        // the presenter will route.
        addPresenterFragment("Presenter.default", mBodyFragment, model, model.getQueries(), userActions);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the upload item is handled; every other item returns false.
        if (item.getItemId() == R.id.upload_menu) {
            mBodyFragment.onUploadButtonPressed(item);
            return true;
        }
        return false;
    }

    @Override
    public int getMenuId() {
        // Returns -1 instead of a menu resource when the URI has no admin marker.
        if(isAdmin) {
            return R.menu.holiday_upload_menu;
        }else{
            return -1;
        }
    }
}
