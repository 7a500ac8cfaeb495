/*
 * Hosts the screen for picking a diary activity by tying the fragment placed in its layout to a
 * SelectDiaryEventModel. onCreate inflates the layout, looks the fragment up and registers it as a
 * presenter that runs the LOAD query and accepts the RELOAD action. The fragment gets the intent
 * URI first, because its row-click handler builds the next URI from it.
 */
package com.ixrevik.konnect.c1.activities.classroom.diary.select_diary_event;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class SelectDiaryEventActivity extends BaseActivity implements View.OnCreateContextMenuListener {

    private SelectDiaryEventFragment mBodyFragment;
    Context currentContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before initializeMvp, because that method passes it to the model's constructor.
        currentContext=this;
        setContentView(R.layout.select_diary_event_activity);
        // The fragment is declared in the layout, so it can only be found after setContentView has
        // run.
        mBodyFragment = SelectDiaryEventFragment.findInstance(this);
        initializeMvp(getIntent().getData(), mBodyFragment, "Presenter.Main");
        complete_extra_Inits();

    }

    private void initializeMvp(Uri intentUri, SelectDiaryEventFragment fragment, String fragmentPresenterTag) {
        fragment.setIntentUri(intentUri);
        // LOAD is the single query this screen runs, and RELOAD is the single user action it
        // forwards to the model.
        QueryEnum[] modelQueries = {ModelQueryEnumBase.LOAD};
        UserActionEnum[] modelEvents = {ModelUserActionEnumBase.RELOAD};
        addPresenterFragment(fragmentPresenterTag, fragment,
                new SelectDiaryEventModel(currentContext), modelQueries, modelEvents);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The back button setup runs again here, after the activity's post-create phase.
        complete_extra_Inits();
    }

    private void complete_extra_Inits(){
        enableBackButton(this);

    }

}
