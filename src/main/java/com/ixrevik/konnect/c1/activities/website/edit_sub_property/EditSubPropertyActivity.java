/*
 * Hosts the screen for editing one sub-property's key/value pairs. The intent supplies a data URI
 * and a JSON string extra. Both are passed to the layout's fragment before the presenter links it
 * with an EditSubPropertyModel for the LOAD query and the CREATE action. Toolbar menu items for
 * save and remove, and the back key, each ask for confirmation first; only then do they forward to
 * the fragment or close the screen.
 */
package com.ixrevik.konnect.c1.activities.website.edit_sub_property;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class EditSubPropertyActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    Context currentContext;

    private EditSubPropertyFragment mBodyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentContext = this;
        setContentView(R.layout.activity_edit_sub_property);

        Uri dataUri = getIntent().getData();
        // The JSON under "SUB_PROPERTY_DATA" holds the key/value pairs the fragment turns into
        // edit rows. The fragment later sends the same key back in its result.
        String topicData = getIntent().getStringExtra("SUB_PROPERTY_DATA");

        mBodyFragment = (EditSubPropertyFragment) getFragmentManager().findFragmentById(R.id.main_fragment);
        mBodyFragment.setIntentUri(dataUri);
        mBodyFragment.setTopicData(topicData);
        mBodyFragment.setActionBar(getSupportActionBar());

        QueryEnum[] qc = {ModelQueryEnumBase.LOAD};
        UserActionEnum[] usc = {ModelUserActionEnumBase.CREATE};
        final EditSubPropertyModel model = new EditSubPropertyModel(currentContext, dataUri);
        String tag = "Presenter.default";
        // The presenter is added after the fragment has its URI and topic data, so those are in
        // place before any load result is displayed.
        addPresenterFragment(tag, mBodyFragment, model, qc, usc);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.edit_sub_property_menu, menu);
        // Menu clicks reach onMenuItemClick through the toolbar listener set here, not through
        // onOptionsItemSelected.
        getActionBarToolbar().setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.curriculum_save:
                AlertDialog.Builder saveDialog = new AlertDialog.Builder(this);
                // "YES" is attached to the negative button and starts the save. "NO" is the
                // positive button with no listener, so it only dismisses the dialog.
                saveDialog.setMessage("Are you sure you want to save the current changes?")
                    .setPositiveButton("NO", null)
                    .setNegativeButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mBodyFragment.onSaveMenuButtonPressed();
                        }
                    }).show();
                return true;
            case R.id.curriculum_remove:
                AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
                // The same layout as the save dialog: choosing "YES" tells the fragment to return
                // a DELETE result.
                deleteDialog.setMessage("Are you sure you want to remove this item?")
                        .setPositiveButton("NO", null)
                        .setNegativeButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mBodyFragment.onDeleteMenuButtonPressed(menuItem);
                            }
                        }).show();
                return true;
        }
        // Unhandled item ids return false, so other handlers can still process them.
        return false;
    }

    /**
     * This calls the superclass back handling directly, skipping the confirmation dialog in the
     * override below, and then finishes the activity.
     */
    private void discardChanges() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder discardChangesDialog = new AlertDialog.Builder(this);
        discardChangesDialog.setMessage("Do you want to discard the changes?")
            .setPositiveButton("Continue", null)
            .setNegativeButton("Discard", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    discardChanges();
                }
            }).show();
    }
}
