package com.ixrevik.konnect.c1.activities.user_profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class UserProfileActivity extends BaseActivity {

    Context currentContext;

    private Menu menu;

    private UserProfileFragment mBodyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentContext = this;

        setContentView(R.layout.user_profile_activity);

        // Get intent uri
        Intent i = getIntent();
        Uri data = i.getData();

        // The fragment is declared in user_profile_activity, so it can only be found after
        // setContentView has inflated that layout.
        mBodyFragment = (UserProfileFragment)
                getFragmentManager().findFragmentById(R.id.user_profile_frag);
        // Pass the uri before the presenter is added, so the context and profile ids that
        // getDataUri relies on are already decoded.
        mBodyFragment.setIntentUri(data);
        mBodyFragment.setActionBar(getSupportActionBar());

        QueryEnum queries[] = {
                UserProfileModel.ModelQueryEnum.PROFILE_ID
        };

        UserActionEnum userActions[] = {
                UserProfileModel.ModelUserActionEnum.RELOAD
        };

        // The model keeps this activity as its context. It uses it for toasts, starting activities
        // and the loader.
        UserProfileModel model = new UserProfileModel(currentContext);

        addPresenterFragment(
                "Presenter.Default", mBodyFragment,
                model, queries, userActions
        );

    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this, false);
    }
}
