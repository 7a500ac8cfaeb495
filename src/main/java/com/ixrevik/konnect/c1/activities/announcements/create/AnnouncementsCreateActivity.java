/*
 * Hosts the announcement form. onCreate reads the intent's data URI and hands it to the form
 * fragment already placed by the layout. It then registers that fragment, with a new
 * AnnouncementsCreateModel, as the default presenter for the LOAD query and the CREATED user
 * action. The toolbar's create item is forwarded to the fragment's save handler, and the progress
 * bar from the activity layout is passed down, because the fragment layout has none. Back presses
 * ask for confirmation before leaving.
 */
package com.ixrevik.konnect.c1.activities.announcements.create;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

/**
 * The {@link Activity} for creating an announcement.
 */
public class AnnouncementsCreateActivity extends BaseActivity
        implements Toolbar.OnMenuItemClickListener{
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 101;
    private final int MULTISELECT_IMAGE_REQUEST_GALLERY = 2;

    Context currentContext;

    /**
     * The {@link Fragment} that shows the announcement form.
     */
    private AnnouncementsCreateFragment mBodyFragment;
    String mSchoolId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window feature requests come before super.onCreate and setContentView, because
        // window features cannot be requested once content has been set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS) ;
        super.onCreate(savedInstanceState);
        currentContext = this;
        setContentView(R.layout.announcements_create_activity);

        Uri uri = getIntent().getData();

        // The school id is the context id read from the same URI that the fragment parses later.
        mSchoolId = NavigationHelper.getCtxId(uri);

        // First initialize the Fragment that shows the announcement form.
        FragmentManager fm = getFragmentManager();
        // The fragment comes from the layout inflated above, so this lookup depends on
        // setContentView having run first. The URI is set before the presenter is added, because
        // the fragment's getDataUri builds the LOAD URI from it.
        mBodyFragment = (AnnouncementsCreateFragment) fm.findFragmentById(
          R.id.announcements_create_frag);
        mBodyFragment.setIntentUri(uri);

        // These arrays list the queries the presenter loads and the user actions it accepts; the
        // fragment fires CREATED when the user saves.
        QueryEnum qes[] = { ModelQueryEnumBase.LOAD };
        UserActionEnum uaes[] = { AnnouncementsCreateModel.ModelUserActionEnum.CREATED };

        AnnouncementsCreateModel model =
        new AnnouncementsCreateModel(currentContext);
        addPresenterFragment("Presenter.default", mBodyFragment, model,
          qes, uaes);

        // Only enable the back carrot, and not the nav drawer
        enableBackButton(this);

        // We need to construct a handle to the progress bar here, and pass
        // it down to the BodyFragement.  This is because the progress bar
        // is not included in the fragment's layout.
        ProgressBar progBar =
          (ProgressBar)this.findViewById(R.id.page_progress_bar);
        mBodyFragment.setProgressBar(progBar);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }

    private Menu menu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.create_menu, menu);
        this.menu = menu;
        // Menu clicks reach onMenuItemClick below through this toolbar listener.
        getActionBarToolbar().setOnMenuItemClickListener(this);
        return true;
    }

    private void discardChanges(){
        // super.onBackPressed runs the default back behaviour, bypassing the confirmation dialog
        // in the override below; finish then closes the activity.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.create_menu:
                // The item is passed on so the fragment can disable it while sending and re-enable
                // it after a failure.
                mBodyFragment.onSaveMenuButtonPressed(item);
                return true;
            default:
                break;
        }
        // Returning false leaves every other item unhandled by this listener.
        return false;
    }

    @Override
    public void onBackPressed(){
        // "Continue" has no listener, so it only dismisses the dialog and keeps the form open;
        // "Discard" is the only button that leaves the screen.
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
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
