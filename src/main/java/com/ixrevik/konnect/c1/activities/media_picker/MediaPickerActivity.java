/*
 * Hosts the image-picking screen. It reads the caller's intent extras and hands the earlier picks
 * and the single- or multi-select mode to the grid fragment. It then wires that fragment to a
 * MediaPickerModel through a presenter registered with the LOAD query. In multi-select mode the
 * toolbar shows a done button. Its click serialises the fragment's current selection as a JSON
 * PickerDataPacket, returns it under Intent.EXTRA_TEXT with RESULT_OK and closes the screen. The
 * fragment's mode and initial selection are set before the presenter is created.
 */
package com.ixrevik.konnect.c1.activities.media_picker;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.classroom.add_students.AddStudentsModel;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.Utils;

import java.util.List;

public class MediaPickerActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    private MediaPickerFragment mBodyFragment;
    private ProgressBar pb;
    private MediaPickerModel.ImageSelectionRequestEnum requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both the platform and the support-library forms of the indeterminate progress feature
        // are requested, and before super.onCreate, because window features must be requested
        // before any content is added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.media_picker_activity);

        // The fragment is declared in the layout, so it exists only once setContentView has run;
        // it is found through the platform fragment manager, not the support one.
        mBodyFragment = (MediaPickerFragment)getFragmentManager().findFragmentById(R.id.main_frag);

        // get the intent values
        String imageMetaList = null;
        mBodyFragment.setIntentUri(null);
        // The extra holds a JSON PickerDataPacket of earlier picks, or is absent; null leaves the
        // fragment with no initial selection, since setInitImageMeta ignores it.
        imageMetaList = getIntent().getStringExtra("selectedImageMeta");
        // configure the fragment with intent values
        requestId = MediaPickerModel.ImageSelectionRequestEnum.getValue(
                getIntent().getIntExtra("imageSelectionType",
                MediaPickerModel.ImageSelectionRequestEnum.MULTISELECT_IMAGE_REQUEST_GALLERY.getId()));
        // A missing imageSelectionType extra defaults to multi-select (202); any other unknown
        // number makes getValue return null, so no done button is inflated and the fragment's
        // clicks take its multi-select path.
        mBodyFragment.setInitImageMeta(imageMetaList);
        mBodyFragment.setRequestId(requestId);

        // configure the presenter (model listeners and fragment listeners)
        QueryEnum [] qes = new QueryEnum[]{MediaPickerModel.ModelQueryEnum.LOAD};
        UserActionEnum[] uaes = new UserActionEnum[] {AddStudentsModel.ModelUserActionEnum.RELOAD};
        MediaPickerModel model = new MediaPickerModel(this);
        // The presenter, registered under a fixed tag, links the fragment as the view with the
        // model, naming LOAD as the query to run and RELOAD as the accepted user action.
        addPresenterFragment("Presenter.default", mBodyFragment, model , qes, uaes );

        enableBackButton(this);
        pb = (ProgressBar) findViewById(R.id.page_progress_bar);
        // The progress bar lives in the activity layout, so it is looked up here and passed to the
        // fragment.
        mBodyFragment.setProgressBar(pb);
    }

    @Override
    protected void onPostCreate(Bundle state) {
        super.onPostCreate(state);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // only multi-selection needs an explicit "done" button
        if( requestId == MediaPickerModel.ImageSelectionRequestEnum.MULTISELECT_IMAGE_REQUEST_GALLERY) {
            inflater.inflate(R.menu.media_picker_menu, menu);
        }
        getActionBarToolbar().setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        boolean returnVal = true;
        switch (menuItem.getItemId()) {
            case R.id.done_menu_button :
                Intent intent = new Intent();
                PickerDataPacket pickerDataPacket = new PickerDataPacket();
                // The list comes back ordered by pick number, so the caller sees the images in the
                // order they were chosen.
                pickerDataPacket.imageMetaList = mBodyFragment.getSelectedImageMeta();
                intent.putExtra(Intent.EXTRA_TEXT, Utils.toJson(pickerDataPacket,
                    PickerDataPacket.class));
                setResult(RESULT_OK, intent);
                finish();
                break;
            // Returning false leaves menu items this screen does not handle to other handlers.
            default : returnVal = false;
        }
        return returnVal;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getSelfNavDrawerItem(){
        return -1;
    }

    /**
     * The same JSON shape is read as the initial selection and written as the result.
     */
    public static class PickerDataPacket {
        public List<MediaPickerLoader.PickerImageMeta> imageMetaList;
    }
}
