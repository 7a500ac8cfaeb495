/*
 * Hosts the enquiry detail screen. It inflates a layout that holds an EnquiryViewFragment, hands
 * that fragment the launching intent's data URI, and pairs the fragment with a new
 * EnquiryViewModel through addPresenterFragment. The fragment acts as the view and the model as
 * the data source. The two enum arrays declare which query and which user actions that pairing
 * handles, and getMenuId supplies the options menu resource.
 */
package com.ixrevik.konnect.c1.activities.enquiry.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class EnquiryViewActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    Context currentContext;
    private EnquiryViewFragment mBodyFragment;
    private Menu menu; //this is activity Menu
    private Uri mIntentUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so both the platform and
        // the support variants are requested here, ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        currentContext = this;
        setContentView(R.layout.activity_enquiry_view);
        Intent intent = getIntent();
        mIntentUri = intent.getData();
        // The fragment is declared in the layout, so this lookup only succeeds after
        // setContentView. The fragment gets the URI here, before the presenter is attached.
        mBodyFragment = (EnquiryViewFragment) getFragmentManager().findFragmentById(R.id.feed_view_frag);
        mBodyFragment.setIntentUri(mIntentUri);

        QueryEnum[] qes = {EnquiryViewModel.ModelQueryEnum.LOAD};
        // These are the actions the presenter routes to the model. RELOAD and EDIT are listed
        // alongside the four actions the model posts to the server.
        UserActionEnum[] uaes = {
                EnquiryViewModel.ModelUserActionEnum.RELOAD,
                EnquiryViewModel.ModelUserActionEnum.UPDATE_INTEREST_LEVEL,
                EnquiryViewModel.ModelUserActionEnum.ADD_FOLLOWUP_NOTE,
                EnquiryViewModel.ModelUserActionEnum.UPDATE_STATUS,
                EnquiryViewModel.ModelUserActionEnum.EDIT,
                EnquiryViewModel.ModelUserActionEnum.DELETE
        };

        EnquiryViewModel model = new EnquiryViewModel(currentContext);
        addPresenterFragment("Presenter.default", mBodyFragment, model, qes, uaes);

        enableBackButton(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public int getMenuId() {
        return R.menu.enquiry_edit_menu;
    }
}
