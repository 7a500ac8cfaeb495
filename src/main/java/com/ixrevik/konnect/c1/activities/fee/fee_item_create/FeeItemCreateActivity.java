/*
 * Screen for creating or editing a bill. It wires FeeItemCreateFragment to a FeeItemCreateModel
 * built from the intent URI, with LOAD as the only query and CREATE as the only user action. The
 * toolbar's send item forwards to the fragment's submit flow. Back asks for confirmation before
 * leaving, so unsaved input is not lost by accident.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_item_create;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class FeeItemCreateActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    private FeeItemCreateFragment mBodyFragment;
    Context currentContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentContext = this;
        setContentView(R.layout.fee_entry_create_activity);

        Uri intentData = getIntent().getData();

        mBodyFragment = (FeeItemCreateFragment)getFragmentManager().findFragmentById(R.id.main_fragment);
        mBodyFragment.setIntentUri(intentData);
        mBodyFragment.setActionBar(getSupportActionBar());

        // Queries and actions are given explicitly here. The model also receives the intent URI so
        // it can tell create from edit.
        QueryEnum[] qes = new QueryEnum[] {ModelQueryEnumBase.LOAD};
        UserActionEnum[] uaes = new UserActionEnum[] {ModelUserActionEnumBase.CREATE};
        FeeItemCreateModel model = new FeeItemCreateModel(currentContext, intentData);
        addPresenterFragment("Presenter.default", mBodyFragment, model, qes, uaes);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.fee_create_menu, menu);
        // Routes toolbar item clicks to onMenuItemClick below rather than to the default
        // options-menu path.
        getActionBarToolbar().setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the send item is handled; returning false leaves other items to default handling.
        if (item.getItemId() == R.id.fee_create_menu) {
            mBodyFragment.onSendMenuButtonPressed(item);
            return true;
        }
        return false;
    }

    /**
     * Runs the normal back behavior and then finish, so the screen closes even though
     * onBackPressed is overridden.
     */
    private void discardChanges() {
        super.onBackPressed();
        finish();
    }
    /**
     * Back never leaves directly. "Continue" has no listener, so it only closes the dialog and
     * keeps editing, while "Discard" calls discardChanges.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to discard the changes?")
                .setPositiveButton("Continue", null)
                .setNegativeButton("Discard", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        discardChanges();
                    }
                })
                .show();
    }

}
