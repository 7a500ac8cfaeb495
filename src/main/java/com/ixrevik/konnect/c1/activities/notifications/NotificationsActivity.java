/*
 * Hosts the notifications screen. It takes the notifications fragment from the layout, hands it
 * the launching intent's data URI, and registers a presenter that joins that fragment to a new
 * NotificationsModel for the all-notifications query and the reload action.
 */
package com.ixrevik.konnect.c1.activities.notifications;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class NotificationsActivity extends BaseActivity {
    private NotificationsFragment mBodyFragment;
    Context mContext;
    private Menu menu;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        // Window features must be requested before super.onCreate and setContentView build the
        // content, so the platform request and the support request both come first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.notifications_activity);
        Intent intent = getIntent();
        Uri intent_uri = intent.getData();

        // The fragment comes from the inflated layout, so this cast and the setIntentUri call rely
        // on notifications_activity declaring notifications_frag as a NotificationsFragment.
        mBodyFragment = (NotificationsFragment) getFragmentManager().findFragmentById(
                R.id.notifications_frag);
        mBodyFragment.setIntentUri(intent_uri);

        initializeNotificationsMvp(mBodyFragment, "notifications.presenter");
    }

    private void initializeNotificationsMvp(FragmentBase fragment, final String presenter_tag)
    {
        // Only the queries and user actions listed here are wired between the fragment and the
        // model under the given presenter tag.
        QueryEnum[] model_queries = {NotificationsModel.ModelQueryEnum.NOTIFICATIONS_ALL};
        UserActionEnum[] model_user_actions =  {NotificationsModel.ModelUserActionEnum.RELOAD};
        NotificationsModel model = new NotificationsModel(mContext);

        addPresenterFragment(presenter_tag, fragment, model, model_queries, model_user_actions);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }
}
