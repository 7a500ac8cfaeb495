/*
 * Hosts the edit screen for one web section (or one property list within it) named by the
 * launching intent's data URI. onCreate hands that URI and the action bar to the
 * EditWebSectionFragment from the layout, then registers a presenter that ties the fragment to an
 * EditWebSectionModel for UPDATE and DELETE actions. The options menu offers delete when the URI
 * names an existing item and create otherwise. Menu clicks go through confirmation dialogs before
 * reaching the fragment, and a storage-permission result re-launches the fragment's media picker.
 */
package com.ixrevik.konnect.c1.activities.website.edit_web_section;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.media_picker.MediaPickerModel;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class EditWebSectionActivity extends BaseActivity {

    Context mContext;
    private EditWebSectionFragment mBodyFragment;

    private Uri mIntentUri;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so the model and other code can use the activity as a Context.
        mContext = this;
        setContentView(R.layout.activity_edit_web_section);

        // The URI's type, id and query parameters drive the menu choice here and every load and
        // save request built by the fragment.
        mIntentUri = getIntent().getData();

        // The fragment is declared in the layout under main_frag and fetched through the framework
        // FragmentManager. It is given the URI before the presenter is registered, so the URI is
        // already set whenever the presenter asks the fragment for data URIs.
        mBodyFragment = (EditWebSectionFragment)getFragmentManager().findFragmentById(R.id.main_frag);
        mBodyFragment.setIntentUri(mIntentUri);
        mBodyFragment.setActionBar(this.getSupportActionBar());


        // These are the only user actions the presenter is set up to route to the model; the
        // fragment fires one of them for save and for delete.
        UserActionEnum[] userActions = {
                ModelUserActionEnumBase.UPDATE, ModelUserActionEnumBase.DELETE
        };
        Model<Object> model = new EditWebSectionModel(mContext);
        addPresenterFragment(
                "Presenter.default",
                mBodyFragment, model, model.getQueries(), userActions);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Example: a type of "about" with id "12" shows the edit menu; a missing id, or an id of
        // "-1", shows the create menu.
        String webSectionName  = NavigationHelper.getType(mIntentUri);
        String webSectionId = NavigationHelper.getId(mIntentUri);
        MenuInflater inflater = getMenuInflater();
        if(webSectionName != null && webSectionId != null && !webSectionId.equals("-1")) {
            inflater.inflate(R.menu.websection_edit_menu, menu);
        } else {
            inflater.inflate(R.menu.create_menu, menu);
        }

        // The activity itself handles toolbar menu clicks, through onMenuItemClick below.
        getActionBarToolbar().setOnMenuItemClickListener(this);

        return true;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.create_menu) {
            new AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to save the current changes?")
                    .setPositiveButton("NO", null)
                    .setNegativeButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The save runs only from the button labelled YES; the NO button has
                            // no listener and just closes the dialog.
                            mBodyFragment.onSendMenuButtonPressed(item);
                        }
                    }).show();

            return true;
        } else if(id == R.id.delete_menu) {
            new AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to remove this property?")
                    .setPositiveButton("NO", null)
                    .setNegativeButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Delete sends no data; the fragment adds the context and section
                            // identifiers from the URI before notifying its listeners.
                            mBodyFragment.fireOnConnectionStateChangeEvent(null, ModelUserActionEnumBase.DELETE);
                        }
                    }).show();

            return true;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The fragment asks for permission with the image selection type's id as the request code.
        // Once the permission is held, that code is turned back into the type and the picker is
        // started again. If the permission is still missing, nothing happens.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            MediaPickerModel.ImageSelectionRequestEnum requestType = MediaPickerModel.ImageSelectionRequestEnum.getValue(requestCode);
            mBodyFragment.prepareAndStartMediaPickerActivity(requestType);
        }
    }

}
