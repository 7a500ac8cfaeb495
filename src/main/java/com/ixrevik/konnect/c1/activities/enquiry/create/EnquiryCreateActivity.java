/*
 * Hosts the screen for creating or updating an enquiry. It inflates a layout that holds an
 * EnquiryCreateFragment and gives that fragment the intent's data URI and the support action bar.
 * It then registers a presenter that links the fragment to a new EnquiryCreateModel, passing the
 * model's queries and the CREATE and CREATED user actions. Loading and saving run through the
 * model, and the fragment receives the callbacks.
 */
package com.ixrevik.konnect.c1.activities.enquiry.create;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class EnquiryCreateActivity
        extends BaseActivity
        implements Toolbar.OnMenuItemClickListener{

    ////////////////////////////////
    //    data members
    ////////////////////////////////
    Context currentContext;
    private EnquiryCreateFragment mBodyFragment;

    private Menu menu;
    private ProgressBar progressBar;

    ////////////////////////////////
    //    lifecycle hooks
    ////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the activity itself, which is then passed to the model as its context.
        currentContext = this;
        setContentView(R.layout.activity_enquiry_create);

        Uri uri = getIntent().getData();
        // The layout must hold an EnquiryCreateFragment under main_fragment, or this cast fails;
        // the URI handed over here is what the fragment's getDataUri and save parameters are
        // parsed from.
        mBodyFragment =
                (EnquiryCreateFragment) getFragmentManager().
                        findFragmentById(R.id.main_fragment);
        mBodyFragment.setIntentUri(uri);
        mBodyFragment.setActionBar(getSupportActionBar());

        // The fragment fires CREATE when the user saves.
        UserActionEnum[] uaes = {
                ModelUserActionEnumBase.CREATE,
                ModelUserActionEnumBase.CREATED
        };

        EnquiryCreateModel model = new EnquiryCreateModel(currentContext, uri);
        addPresenterFragment(
                "Presenter.default", /* presenter name */
                mBodyFragment,
                model, /* model */
                model.getQueries(), /* query enums to drive data */
                uaes
        );


        // The fragment gets the page progress bar only after the presenter is registered.
        progressBar = (ProgressBar)findViewById(R.id.page_progress_bar);
        mBodyFragment.setProgressBar(progressBar);
    }

    @Override
    protected Boolean hasBackButton() {
        return true;
    }

    /**
     * The fragment's onTopRightMenuItemClicked treats the create_menu item of this menu as the
     * save button.
     */
    @Override
    public int getMenuId() {
        return R.menu.create_menu;
    }

}
