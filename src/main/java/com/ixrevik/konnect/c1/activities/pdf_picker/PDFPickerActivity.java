/*
 * Hosts a grid for picking PDF files from the device's media store and hands the choice back to
 * the caller as JSON. onCreate finds the body fragment, reads the selection mode from the
 * launching intent and gives it to the fragment, then joins a PDFPickerModel to that fragment as
 * presenter with the LOAD query. In multi-select mode a done menu item appears, and tapping it
 * puts the fragment's ordered selection into a PickerDataPacket, sets RESULT_OK and finishes. In
 * single-select mode the fragment returns the result itself on the first tap.
 */
package com.ixrevik.konnect.c1.activities.pdf_picker;

import android.app.Activity;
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

public class PDFPickerActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    private PDFPickerFragment mBodyFragment;

    private PDFPickerModel.ImageSelectionRequestEnum requestId;
    private ProgressBar pb;



    public PDFPickerActivity(){
        super();
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_picker_activity);

        // The fragment is declared in the layout, so it exists only after setContentView has run.
        mBodyFragment = (PDFPickerFragment) getFragmentManager().findFragmentById(R.id.main_frag);
        mBodyFragment.setIntentUri(null);

        getIntent().getStringExtra("selectedImageMeta");
        // A missing extra falls back to single-select, and getValue maps only the two known ids to
        // a mode.
        int idx = getIntent()
                .getIntExtra("imageSelectionType",
                        PDFPickerModel.ImageSelectionRequestEnum.SINGLESELECT_PDF_REQUEST_GALLERY.getId());
        requestId = PDFPickerModel.ImageSelectionRequestEnum.getValue(idx);
        // The fragment needs the mode before any item is tapped, because onItemClick branches on
        // it.
        mBodyFragment.setRequestId(requestId);

        QueryEnum[] queries = new QueryEnum[]{PDFPickerModel.ModelQueryEnum.LOAD};
        UserActionEnum[] userActions = new UserActionEnum[]{AddStudentsModel.ModelUserActionEnum.RELOAD};
        PDFPickerModel mModel = new PDFPickerModel(this);

        addPresenterFragment("Presenter.default",mBodyFragment,mModel,queries,userActions);

        // Set up Action Bar
        enableBackButton(this);

        pb = findViewById(R.id.page_progress_bar);
        // The progress bar is looked up after the layout is set, then handed to the fragment.
        mBodyFragment.setProgressBar(pb);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Only multi-select shows the done button, since single-select finishes on the first tap.
        if (requestId == PDFPickerModel.ImageSelectionRequestEnum.MULTISELECT_PDF_REQUEST_GALLERY)
            inflater.inflate(R.menu.media_picker_menu, menu);

        // Menu clicks go through the toolbar listener, which leads to onMenuItemClick below.
        getActionBarToolbar().setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Any item other than the done button is left to other handlers by returning false.
        if (item.getItemId() != R.id.done_menu_button)
            return false;
        Intent returnIntent = new Intent();

        PickerDataPacket data = new PickerDataPacket();
        data.imageMetaList = mBodyFragment.getSelectedImageMeta();
        // The result goes in EXTRA_TEXT as a JSON string of the packet, in the fragment's
        // selection order.
        returnIntent.putExtra(Intent.EXTRA_TEXT, Utils.toJson(data, PickerDataPacket.class));
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * JSON payload used both for the returned result and for the fragment's setInitImageMeta.
     */
    public static class PickerDataPacket {
        public List<PDFPickerLoader.PickerImageMeta> imageMetaList;
    }
}
