package com.ixrevik.konnect.c1.activities.classroom.chat_dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class ChatDashboardActivity extends BaseActivity {
    Context currentContext;
    private ProgressBar pb;

    // Fragments
    private ChatDashboardFragment mBodyFragment;


    // Intent
    private Uri mIntentUri;
    private String mProfileType;
    private String mProfileId;
    private String mCtxType;
    private String mCtxId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflate UI
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Both window-feature requests must stay before super.onCreate and setContentView, because
        // Android rejects feature requests once content has been added.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        currentContext = this;
        setContentView(R.layout.chat_dashboard_activity);
        // ==== Handle intent ====
        mIntentUri = getIntent().getData();
        mProfileType = NavigationHelper.getType(mIntentUri);
        mProfileId = NavigationHelper.getId(mIntentUri);
        mCtxType = NavigationHelper.getCtxType(mIntentUri);
        mCtxId = NavigationHelper.getCtxId(mIntentUri);

        //==== Setup fragments ====
        // Body fragment
        mBodyFragment = (ChatDashboardFragment) getFragmentManager().findFragmentById(R.id.class_students_frag);
        // The fragment is declared in the layout set above, so it exists only after
        // setContentView. The cast requires that layout slot to hold a ChatDashboardFragment.
        mBodyFragment.setActionBar(getSupportActionBar());
        mBodyFragment.setIntentUri(mIntentUri);
        // === Setup loader facade =====
        // Query
        QueryEnum[] qes = {
                ChatDashboardModel.ModelQueryEnum.PROFILE_ID,
        };
        // User actions
        UserActionEnum[] uaes = {
                ChatDashboardModel.ModelUserActionEnum.RELOAD
        };
        // Setup loader facade
        ChatDashboardModel model = new ChatDashboardModel(currentContext);
        // The presenter is limited to the PROFILE_ID query and the RELOAD action listed above.
        addPresenterFragment("Presenter.default", mBodyFragment,
                model, qes, uaes);
        // Setup the back button
        enableBackButton(this);

        // Show circular progress bar
        pb = (ProgressBar) findViewById(R.id.page_progress_bar);
        // The progress bar comes from the activity layout, not the fragment's, and is handed to
        // the fragment to drive.
        mBodyFragment.setProgressBar(pb);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Make sure our back button is good
        enableBackButton(this, false);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        // -1 leaves no navigation drawer item marked for this screen.
        return -1;
    }


}
