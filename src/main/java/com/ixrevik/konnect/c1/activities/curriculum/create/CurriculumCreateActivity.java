/*
 * Hosts the screen that creates, edits or views a curriculum. It reads the launching intent's URI,
 * hands it and the action bar to the layout's CurriculumCreateFragment, and registers that
 * fragment with a CurriculumCreateModel for loading and four user actions. The URI's custom path
 * picks the toolbar menu. Each menu choice is gated on the fragment's admin flag, and save and
 * remove also need a confirmation before the fragment is called. Results for request code 1 patch
 * topics into the fragment's list, and back presses by admins ask before discarding.
 */
package com.ixrevik.konnect.c1.activities.curriculum.create;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CurriculumTopicSchema;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;

public class CurriculumCreateActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener{
    /**
     * Intent data URI, shared with the fragment and the model and read again to choose the menu.
     */
    Uri mInvokeUri;
    private CurriculumCreateFragment mBodyFragment;
    Context currentContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentContext = this;
        setContentView(R.layout.activity_curriculum_create);
        mInvokeUri = getIntent().getData();
        // The fragment comes from the inflated layout, so setContentView must run first.
        // setIntentUri runs before addPresenterFragment because the fragment's getDataUri and
        // title logic read that URI.
        mBodyFragment = (CurriculumCreateFragment) getFragmentManager().findFragmentById(R.id.main_fragment);
        mBodyFragment.setIntentUri(mInvokeUri);
        mBodyFragment.setActionBar(getSupportActionBar());

        // Pass in what we need to load in this activity
        QueryEnum[] qes = {
                ModelQueryEnumBase.LOAD
        };
        // pass in what user actions we want to do on this activity
        UserActionEnum[] uaes = {
                ModelUserActionEnumBase.CREATE,
                ModelUserActionEnumBase.UPDATE,
                ModelUserActionEnumBase.MARK_COMPLETED,
                ModelUserActionEnumBase.DELETE
        };

        // The model gets the same URI. The presenter, tagged Presenter.default, links it to the
        // fragment, loads with LOAD and accepts the four listed actions.
        CurriculumCreateModel model = new CurriculumCreateModel(currentContext, mInvokeUri);
        addPresenterFragment("Presenter.default", mBodyFragment, model, qes, uaes);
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
        // Custom path update inflates the edit menu, view inflates nothing, and any other value
        // inflates the create menu. The toolbar listener is set in every case so clicks reach
        // onMenuItemClick.
        String editMode = NavigationHelper.getCustomPath1(mInvokeUri);
        if(editMode.equals("update")) {
            inflater.inflate(R.menu.curriculum_edit_menu, menu);
        } else if(editMode.equals("view")) {
            // no menu items
        } else {
            inflater.inflate(R.menu.curriculum_create_menu, menu);
        }
        getActionBarToolbar().setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // hasAdminAccess stays true until the model has loaded, so this blocks users only after
        // the load reported no admin access. Returning false leaves the click unhandled.
        if(mBodyFragment.getHasAdminAccess() == false) {
            Toast.makeText(this, "You don't have edit permissions.", Toast.LENGTH_LONG).show();
            return false;
        }
        switch (item.getItemId()) {
            case R.id.curriculum_save:
                // The confirming YES sits on the negative button, and NO sits on the positive one
                // with a null listener, which only dismisses. Only YES forwards the item to the
                // fragment to validate and save.
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to save the current changes?")
                    .setPositiveButton("NO", null)
                    .setNegativeButton("YES",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mBodyFragment.onSendMenuButtonPressed(item);
                        }
                    });
                AlertDialog dialog = builder.show();
                return true;

            case R.id.curriculum_mark_done:
                // Mark done goes straight to the fragment without a confirmation.
                mBodyFragment.onMarkDoneButtonPressed(item);
                return true;

            case R.id.curriculum_remove:
                // Same button layout as save: YES on the negative slot triggers deletion through
                // the fragment.
                AlertDialog.Builder removeBuilder = new AlertDialog.Builder(this)
                        .setMessage("Are you sure you want to remove this curriculum?")
                        .setPositiveButton("NO", null)
                        .setNegativeButton("YES",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mBodyFragment.onDeleteButtonPressed(item);
                            }
                        });
                AlertDialog removeDialog = removeBuilder.show();
                return true;
        }
        return false;
    }

    /**
     * Runs the default back behaviour and then finish(). It is used both for non-admin users and
     * after an admin confirms Discard.
     */
    private void discardChanges() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is handled, and its result must carry an action extra. SAVE_EDIT and
        // MARK_COMPLETE both deliver topicData JSON, which is parsed and merged into the list by
        // topicId. DELETE removes the topic by topicId.
        switch(requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    String action = data.getStringExtra("action");
                    if (action.equals("SAVE_EDIT")) {
                        CurriculumTopicSchema topicSchema = Utils.fromJson(data.getStringExtra("topicData"), CurriculumTopicSchema.class);
                        mBodyFragment.addTopicToCurriculumData(topicSchema);
                    } else if (action.equals("MARK_COMPLETE")) {
                        CurriculumTopicSchema topicSchema = Utils.fromJson(data.getStringExtra("topicData"), CurriculumTopicSchema.class);
                        mBodyFragment.addTopicToCurriculumData(topicSchema);
                    } else if (action.equals("DELETE")) {
                        String topicId =  data.getStringExtra("topicId");
                        mBodyFragment.deleteTopicFromCurriculumData(topicId);
                    }
                }
                break;

            default:
                break;
        }
    }

    public void onBackPressed() {
        // Users without admin access leave at once. Admins get a dialog where Continue (positive,
        // null listener) only dismisses and keeps them editing, and Discard leaves through
        // discardChanges.
        if(mBodyFragment.getHasAdminAccess() == false) {
            discardChanges();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage("Do you want to discard the changes?")
                    .setPositiveButton("Continue", null)
                    .setNegativeButton("Discard", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            discardChanges();
                        }
                    });
            AlertDialog dialog = builder.show();
        }
    }
}
