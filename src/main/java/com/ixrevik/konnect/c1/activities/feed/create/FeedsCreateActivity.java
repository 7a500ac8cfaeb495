/*
 * Hosts the screen for writing a new feed post, with the form drawn by FeedsCreateFragment and
 * data handled by FeedsCreateModel. onCreate reads the context id from the intent's data URI,
 * passes that URI and a progress bar to the fragment, and links the fragment and model as a
 * presenter that loads with LOAD and handles the CREATED action. The toolbar's create item hands
 * saving to the fragment. Back presses go through a discard dialog. A granted storage permission
 * is forwarded to the fragment so it can read images.
 */
package com.ixrevik.konnect.c1.activities.feed.create;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

/**
 * An activity for creating a feed post. The form itself is shown by
 * {@link FeedsCreateFragment}; discarding asks for confirmation first.
 */
public class FeedsCreateActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Request code matched in onRequestPermissionsResult; only this code can lead to image access
     * being granted on the fragment.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 101;
    Context currentContext;
    String mSchoolId;
    private FeedsCreateFragment mBodyFragment;
    private final int MULTISELECT_IMAGE_REQUEST_GALLERY = 2;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features can only be requested before any content is added, so both calls come
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        currentContext = this;

        setContentView(R.layout.activity_feeds_create);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // The school id is the context id segment of the data URI; the same URI is also handed to
        // the fragment below.
        mSchoolId = NavigationHelper.getCtxId(uri);

        // The fragment is declared in the layout, so it exists only after setContentView; it is
        // looked up through the platform fragment manager, not the support one.
        mBodyFragment = ((FeedsCreateFragment) getFragmentManager().findFragmentById(R.id.feeds_create_frag));
        mBodyFragment.setIntentUri(uri);

        QueryEnum[] queryEnums = {ModelQueryEnumBase.LOAD};
        UserActionEnum[] userActionEnums = {FeedsCreateModel.ModelUserActionEnum.CREATED};
        FeedsCreateModel model = new FeedsCreateModel(currentContext);

        // The presenter uses the model's LOAD loader to fill the form and sends the CREATED action
        // back to the model's requestModelUpdate when the post is saved.
        addPresenterFragment("Presenter.default", mBodyFragment, model, queryEnums, userActionEnums);

        enableBackButton(this);

        ProgressBar progressBar = (ProgressBar)findViewById(R.id.page_progress_bar);
        mBodyFragment.setProgressBar(progressBar);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.create_menu, menu);
        this.menu = menu;
        Toolbar toolbar = getActionBarToolbar();
        // Toolbar clicks arrive in onMenuItemClick rather than onOptionsItemSelected.
        toolbar.setOnMenuItemClickListener(this);
        return true;
    }

    private void discardChanges() {
        // Calls the superclass back handling directly, because this class's own onBackPressed
        // would open the confirm dialog again.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.create_menu) {
            // The fragment handles saving and gets the menu item it was called from.
            mBodyFragment.onSaveMenuButtonPressed(item);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // "Continue" has no listener, so it only closes the dialog and keeps the form; only
        // "Discard" leaves the screen.
        new AlertDialog.Builder(this)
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
                    // Checks the current permission state again instead of reading grantResults.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        mBodyFragment.grantFileReadWriteAccessForImages();
                    }
                }
        }
    }

}
