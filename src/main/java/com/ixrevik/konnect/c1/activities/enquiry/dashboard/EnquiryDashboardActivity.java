/*
 * Runs the enquiry dashboard screen. onCreate inflates the layout and takes the fragment declared
 * in it. It hands that fragment the launching intent's data URI, then adds a presenter that binds
 * the fragment to an EnquiryDashboardModel with one LOAD query and the RELOAD, UPDATE_STATUS and
 * EXPORT actions. Export menu clicks are passed to the fragment. onResume pushes the action bar
 * height into the shadow frame and the fragment's top padding.
 */
package com.ixrevik.konnect.c1.activities.enquiry.dashboard;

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
import com.ixrevik.konnect.c1.ui.widget.DrawShadowFrameLayout;
import com.ixrevik.konnect.c1.util.UIUtils;

public class EnquiryDashboardActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    
    private  final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 101;
    private Uri mIntentUri;
    Context currentContext;
    private EnquiryDashboardFragment mBodyFragment;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The indeterminate progress feature is requested through both the platform call and the
        // support call, before super.onCreate and setContentView, because window features must be
        // requested before any content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    
        super.onCreate(savedInstanceState);
        currentContext = this;
    
        setContentView(R.layout.activity_enquiry_dashboard);
        mIntentUri = getIntent().getData();
        // The fragment is declared in the layout, so it exists once setContentView returns. It
        // gets the URI before the presenter is added because its getDataUri and export event read
        // the context type and id from that URI.
        mBodyFragment = (EnquiryDashboardFragment) getFragmentManager().findFragmentById(R.id.enquiry_view_frag);
        mBodyFragment.setIntentUri(mIntentUri);
    
        final QueryEnum[] queryEnums = {EnquiryDashboardModel.ModelQueryEnum.LOAD};
        final UserActionEnum[] userActionEnums = {EnquiryDashboardModel.ModelUserActionEnum.RELOAD,
                EnquiryDashboardModel.ModelUserActionEnum.UPDATE_STATUS,
                EnquiryDashboardModel.ModelUserActionEnum.EXPORT};
        EnquiryDashboardModel enquiryDashboardModel = new EnquiryDashboardModel(currentContext);
        // The presenter may only run the query and the user actions listed in the two arrays
        // above.
        addPresenterFragment("Presenter.default" , mBodyFragment ,
                enquiryDashboardModel , queryEnums , userActionEnums);
    
        enableBackButton(this);
    }
    
    
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }
    
    /**
     * menu item callbacks
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only export_menu is handled here. Any other id returns false so the click falls through
        // to other handlers.
        switch (item.getItemId()) {
            case R.id.export_menu:
                mBodyFragment.onExportMenuButtonPressed(item);
                return true;
        }
    
        return false;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The height is recomputed on every resume so the shadow offset and the list padding
        // follow the current action bar size. The shadow frame may be missing from the layout,
        // hence the null check.
        int actionBarHeight = UIUtils.calculateActionBarSize(this);
        DrawShadowFrameLayout drawShadowFrameLayout = (DrawShadowFrameLayout) findViewById(R.id.main_content);
        if (drawShadowFrameLayout != null) {
            drawShadowFrameLayout.setShadowTopOffset(actionBarHeight);
        }
        mBodyFragment.setTopPadding(actionBarHeight);
    }
    
    @Override
    public int getMenuId() {
        // This is the menu resource reported to the base activity; onMenuItemClick expects
        // export_menu among its items.
        return R.menu.report_export_menu;
    }
    
    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }
}
