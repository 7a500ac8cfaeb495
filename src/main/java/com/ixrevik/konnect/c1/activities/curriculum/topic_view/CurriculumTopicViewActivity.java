/*
 * Hosts the curriculum topic screen. onCreate gives the fragment in R.id.main_frag the invoking
 * URI and the action bar, then registers it with a CurriculumTopicViewModel under one presenter
 * that takes LOAD as its query and four user actions. Menu clicks and back presses are checked
 * against the fragment's admin flag first. Save, remove and discard go through a confirmation
 * dialog before they reach the fragment or close the screen.
 */
package com.ixrevik.konnect.c1.activities.curriculum.topic_view;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class CurriculumTopicViewActivity extends BaseActivity {
    private Context mContext;
    private CurriculumTopicViewFragment mBodyFragment;
    private Uri mInvokeUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_curriculum_topic_view);

        mInvokeUri = getIntent().getData();

        // The cast expects the layout to declare a CurriculumTopicViewFragment under main_frag.
        // The fragment gets the URI before the presenter is added, so it can build its data
        // requests from it.
        mBodyFragment = (CurriculumTopicViewFragment) getFragmentManager().findFragmentById(R.id.main_frag);
        mBodyFragment.setIntentUri(mInvokeUri);
        mBodyFragment.setActionBar(getSupportActionBar());

        // The presenter is given LOAD as its only query and these four actions as the user actions
        // it accepts from the fragment.
        QueryEnum[] queryEnums = {ModelQueryEnumBase.LOAD};
        UserActionEnum[] actionEnums = {ModelUserActionEnumBase.RELOAD, ModelUserActionEnumBase.UPDATE,
                ModelUserActionEnumBase.MARK_COMPLETED, ModelUserActionEnumBase.DELETE};
        CurriculumTopicViewModel model = new CurriculumTopicViewModel(mContext, mInvokeUri);
        addPresenterFragment("Presenter.default", mBodyFragment, model, queryEnums, actionEnums);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The edit menu appears only when NavigationHelper.getCustomPath1 returns "edit". Setting
        // this activity as the toolbar's click listener sends its items to onMenuItemClick.
        String contentType = NavigationHelper.getCustomPath1(mInvokeUri);
        if (contentType.equals("edit")) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.curriculum_edit_menu, menu);
            getActionBarToolbar().setOnMenuItemClickListener(this);
        }

        return true;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {

        // hasAdminAccess stays false until the fragment has displayed loaded data, so every item
        // is refused with a toast before that.
        boolean canEdit = mBodyFragment.getHasAdminAccess();
        if(!canEdit) {
            Toast.makeText(this, "You don't have edit permissions.", Toast.LENGTH_LONG).show();
            return false;
        }

        switch(item.getItemId()) {
            case R.id.curriculum_save:
                // The confirming action sits on the negative button labelled YES. The positive NO
                // button has no listener and only closes the dialog.
                new AlertDialog.Builder(this)
                        .setMessage("Are you sure you want to save the current changes?")
                        .setPositiveButton("NO", null)
                        .setNegativeButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mBodyFragment.onSendMenuButtonPressed(item);
                            }
                        }).show();
                return true;

            case R.id.curriculum_remove:
                new AlertDialog.Builder(this)
                        .setMessage("Are you sure you want to remove this topic?")
                        .setPositiveButton("NO", null)
                        .setNegativeButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mBodyFragment.onDeleteMenuButtonPressed(item);
                            }
                        }).show();
                return true;

            // Marking done goes straight to the fragment, with no dialog.
            case R.id.curriculum_mark_done:
                mBodyFragment.onMarkCompleteMenuButtonPressed(item);
                return true;
        }

        return false;
    }

    /**
     * Runs the default back behaviour and then finish(), so the activity closes without sending
     * any edits.
     */
    private void discardChanges() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Users without admin access leave at once. Admins are asked first: Continue only
        // dismisses the dialog, and Discard closes the screen.
        boolean hasAdminAccess = mBodyFragment.getHasAdminAccess();
        if(!hasAdminAccess) {
            discardChanges();
            return;
        }

        new AlertDialog.Builder(this)
                .setMessage("Do you want to discard the changes?")
                .setPositiveButton("Continue", null)
                .setNegativeButton("Discard", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        discardChanges();
                    }
                }).show();
    }
}
