/*
 * Hosts the edit screen. onCreate passes the intent's data URI to the layout's EditObjectFragment
 * and registers that fragment with an EditObjectModel for the PROFILE_ID query and the SAVE and
 * DELETE actions. It also hands the fragment the page progress bar. The options menu can hide
 * delete through a URI parameter, and toolbar delete clicks are forwarded to the fragment. A
 * permission result reopens the media picker once read-storage access is granted.
 */
package com.ixrevik.konnect.c1.activities.edit_object;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.media_picker.MediaPickerModel;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class EditObjectActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    private EditObjectFragment mBodyFragment;
    Context currentContext;

    private ProgressBar pb;

    private Menu menu;

    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before the content view is set, which is why these
        // calls come first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        currentContext = this;
        setContentView(R.layout.edit_object_activity);

        Uri uri;
        Intent intent = getIntent();
        uri = intent.getData();

        // The fragment comes from the layout, so it exists once setContentView returns.
        // setIntentUri fills the fields that getDataUri later uses to build the query URI.
        mBodyFragment = (EditObjectFragment) getFragmentManager().findFragmentById(R.id.main_frag);
        mBodyFragment.setIntentUri(uri);

        // These match what the fragment uses: getDataUri answers PROFILE_ID, and the fragment
        // fires SAVE and DELETE.
        QueryEnum[] qes = {ModelQueryEnumBase.PROFILE_ID};
        UserActionEnum[] uaes = {ModelUserActionEnumBase.SAVE, ModelUserActionEnumBase.DELETE};
        EditObjectModel model = new EditObjectModel(currentContext);
        addPresenterFragment("Presenter.default", mBodyFragment, model, qes, uaes);

        pb = (ProgressBar) findViewById(R.id.page_progress_bar);
        mBodyFragment.setProgressBar(pb);
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        enableBackButton(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit_object_menu, menu);

        Uri uri = getIntent().getData();

        // Delete is hidden only when the parameter is exactly "false"; any other value leaves the
        // item visible.
        String hasDelete = uri.getQueryParameter("hasDelete");
        if(hasDelete.equals("false")) {
            MenuItem deleteButton = menu.findItem(R.id.delete_menu);
            deleteButton.setVisible(false);
        }

        this.menu = menu;

        Toolbar toolbar = getActionBarToolbar();
        // The activity is the toolbar listener, so menu clicks arrive in onMenuItemClick rather
        // than through onOptionsItemSelected.
        toolbar.setOnMenuItemClickListener(this);

        return true;
    }

    public boolean onMenuItemClick(MenuItem item)
    {
        // Only delete is handled here; returning false for other items leaves them to default
        // handling.
        if (item.getItemId() == R.id.delete_menu) {
            mBodyFragment.onDeleteMenuButtonPressed(item);

            return true;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This checks the current permission state rather than grantResults. The request code is
        // the ImageSelectionRequestEnum id that the fragment passed to requestPermissions, so
        // getValue recovers the original selection type. If access is still denied, nothing
        // happens.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            mBodyFragment.prepareAndStartMediaPickerActivity(
                    MediaPickerModel.ImageSelectionRequestEnum.getValue(requestCode));
        }
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

}
