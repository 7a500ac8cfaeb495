/*
 * Hosts the screen that creates, edits or views one curriculum topic. onCreate reads the data URI,
 * a topic JSON extra and an admin flag from the launching intent and hands them to the body
 * fragment declared in the layout. It then wires a presenter with one LOAD query and one CREATE
 * action over a topic model. Admin access decides whether the edit menu appears, whether menu
 * clicks do anything, and whether leaving asks to confirm discarding. Save and remove are
 * confirmed in a dialog before the fragment is told to act.
 */
package com.ixrevik.konnect.c1.activities.curriculum.addtopic;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class AddCurriculumTopicActivity extends BaseActivity
        implements Toolbar.OnMenuItemClickListener {

    Context currentContext;
    private AddCurriculumTopicFragment mBodyFragment;
    /**
     * Read from the HAS_ADMIN_ACCESS extra in onCreate, defaulting to false; it gates the menu,
     * its clicks and the back-press prompt.
     */
    boolean hasAdminAccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentContext = this;
        // The layout must be set before the fragment lookup, because the body fragment is found by
        // its id in this inflated layout.
        setContentView(R.layout.activity_add_curriculum_topic);
        Uri intentUri = getIntent().getData();
        String topicData = getIntent().getStringExtra("TOPIC_DATA");

        mBodyFragment = (AddCurriculumTopicFragment) getFragmentManager().findFragmentById(R.id.main_fragment);
        mBodyFragment.setIntentUri(intentUri);
        // The topic extra may be absent; the fragment then falls back to an empty topic and the
        // "Add Topic" title.
        mBodyFragment.setTopicData(topicData);
        mBodyFragment.setActionBar(getSupportActionBar());

        hasAdminAccess = getIntent().getBooleanExtra("HAS_ADMIN_ACCESS", false);
        mBodyFragment.setHasAdminPermission(hasAdminAccess);


        QueryEnum[] mQueries = {
                ModelQueryEnumBase.LOAD,
        };

        UserActionEnum[] mActions = {
                ModelUserActionEnumBase.CREATE,
        };

        AddCurriculumTopicModel addCurriculumTopicModel = new AddCurriculumTopicModel(currentContext, intentUri);
        // Registers the presenter under a fixed tag, binding the fragment as view and the model as
        // data source for the query and action listed above.
        addPresenterFragment("Presenter.default",
                mBodyFragment, addCurriculumTopicModel, mQueries, mActions);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();

        // Non-admins get no menu items, so save, remove and mark-done are reachable only for
        // admins.
        if (hasAdminAccess) {
            inflater.inflate(R.menu.curriculum_edit_menu, menu);
        }

        // Clicks arrive through the toolbar listener below rather than through
        // onOptionsItemSelected.
        getActionBarToolbar().setOnMenuItemClickListener(this);

        return true;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // A second guard for clicks without admin access; returning false leaves the event
        // unconsumed.
        if (!hasAdminAccess) {
            Toast.makeText(currentContext, "You don't have edit permissions.", Toast.LENGTH_LONG).show();
            return false;
        }

        switch(item.getItemId()) {
            case (R.id.curriculum_remove): {
                // The positive button is labelled NO and only dismisses; the negative button
                // labelled YES runs the removal, which returns a DELETE result and closes the
                // screen.
                new AlertDialog.Builder(currentContext)
                        .setMessage("Are you sure you want to remove this topic?")
                        .setPositiveButton("NO", null)
                        .setNegativeButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mBodyFragment.onDeleteMenuButtonPressed(item);
                            }
                        })
                        .show();
                return true;
            }
            case (R.id.curriculum_save): {
                new AlertDialog.Builder(currentContext)
                        .setMessage("Are you sure you want to save the current changes?")
                        .setPositiveButton("NO", null)
                        .setNegativeButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mBodyFragment.onSendMenuButtonPressed(item);
                            }
                        })
                        .show();

                return true;
            }
            // Mark-done acts at once with no confirmation; the fragment validates the fields and
            // returns a MARK_COMPLETE result.
            case (R.id.curriculum_mark_done): {
                mBodyFragment.onMarkCompleteMenuButtonPressed(item);

                return true;
            }
        }
        return false;
    }

    /**
     * Runs the default back behaviour and then finish, leaving without setting a result.
     */
    private void discardChanges() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Viewers cannot edit, so there is nothing to discard and they leave immediately.
        if (!hasAdminAccess) {
            discardChanges();
            return;
        }

        // "Continue" dismisses the dialog and keeps the user on the screen; "Discard" leaves
        // without returning a result.
        new AlertDialog.Builder(currentContext)
                .setMessage("Do you want to discard the changes?")
                .setPositiveButton("Continue", null)
                .setNegativeButton("Discard", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        discardChanges();
                    }
                })
                .show();
    }
}
