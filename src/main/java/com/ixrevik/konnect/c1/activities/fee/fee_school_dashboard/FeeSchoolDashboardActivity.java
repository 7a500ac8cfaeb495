/*
 * Shows a school's fee summary and offers an export action. onCreate reads the context type and id
 * from the intent URI, gives the layout's fragment that URI and the action bar, and registers the
 * fragment with a FeeSchoolDashboardModel. The registration uses the model's own queries and the
 * EXPORT action. A click on the export menu item is passed to the fragment, which fires the export
 * through the presenter. getMenuId supplies the menu resource used for this screen's toolbar.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_school_dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class FeeSchoolDashboardActivity extends BaseActivity {

    /////////////////////////////////////////////////////////
    ////////////// Member variables //////////
    ////////////////////////////////////////////////////////


    private FeeSchoolDashboardFragment mBodyFragment;
    private Uri mInvokeUri;
    private String mCtxType;
    private String mCtxId;
    Context mContext;

    //////////////////////////////////////////////////////
    ///////////////// Lifecycle   ////////////////////////
    //////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        mContext = this;


        setContentView(R.layout.fee_school_dashboard_activity);

        mInvokeUri = getIntent().getData();
        // These are kept on the activity. The fragment derives the same values again from the URI
        // it receives below.
        mCtxType = NavigationHelper.getCtxType(mInvokeUri);
        mCtxId = NavigationHelper.getCtxId(mInvokeUri);

        // The fragment is declared in the layout, so the lookup must come after setContentView.
        mBodyFragment = (FeeSchoolDashboardFragment)
                getFragmentManager().findFragmentById(R.id.main_frag);

        mBodyFragment.setIntentUri(mInvokeUri);
        mBodyFragment.setActionBar(getSupportActionBar());


        UserActionEnum[] uaes = new UserActionEnum[] { FeeSchoolDashboardModel.ModelUserActionEnum.EXPORT };
        Model<Object> model = new FeeSchoolDashboardModel(mContext);


        // Taking the queries from the model keeps the presenter's load list the same as what the
        // model can answer.
        QueryEnum[] qes = model.getQueries();
        addPresenterFragment("Presenter.default",
                mBodyFragment, model, qes, uaes);
    }

    //////////////////////////////////////////////////////
    ///////////////// Menu management ////////////////////
    //////////////////////////////////////////////////////

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {


        // check if its a valid menu item
        if (item.getItemId() != R.id.export_menu) {
            // Returning false leaves any other item, such as the back button, to other handlers.
            return false;
        }

        mBodyFragment.onExportMenuButtonPressed(item);

        return true;
    }

    @Override
    public int getMenuId() {
        return R.menu.report_export_menu;
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }
}
