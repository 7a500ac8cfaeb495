/*
 * Runs a screen for picking videos from the device gallery and returns the choice to the caller.
 * The intent's "imageSelectionType" extra picks single or multi-select, and the request type is
 * handed to the fragment. A presenter then links the fragment to a VideoPickerModel running the
 * LOAD query. In multi-select mode a done menu item ends the screen. It returns the chosen videos
 * as a JSON PickerDataPacket in EXTRA_TEXT with RESULT_OK.
 */
package com.ixrevik.konnect.c1.activities.video_picker;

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

public class VideoPickerActivity extends BaseActivity
    implements Toolbar.OnMenuItemClickListener {

  private VideoPickerFragment mBodyFragment;

  private VideoPickerModel.ImageSelectionRequestEnum requestId;
  private ProgressBar pb;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features have to be requested before super.onCreate and setContentView run, so these
    // two calls come first.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.video_picker_activity);
    // The fragment comes from the inflated layout, so this lookup has to follow setContentView.
    mBodyFragment = (VideoPickerFragment) getFragmentManager()
        .findFragmentById(R.id.main_frag);
    mBodyFragment.setIntentUri(null);

    String mSelectedImageMeta = getIntent().getStringExtra("selectedImageMeta");

    // When the extra is absent, the default id makes the screen single-select.
    requestId = VideoPickerModel.ImageSelectionRequestEnum
        .getValue(getIntent().getIntExtra("imageSelectionType",
            VideoPickerModel.ImageSelectionRequestEnum.SINGLESELECT_VIDEO_REQUEST_GALLERY
                .getId()));

    // The fragment reads this request type in its click handler to choose between finishing at
    // once and building a multi-selection.
    mBodyFragment.setRequestId(requestId);

    QueryEnum[] qes = {
        VideoPickerModel.ModelQueryEnum.LOAD
    };
    UserActionEnum[] uaes = {
        AddStudentsModel.ModelUserActionEnum.RELOAD
    };

    VideoPickerModel model = new VideoPickerModel(this);
    // Wires the model to the fragment with the LOAD query and the action array; the model's
    // queries and loader then feed displayData.
    addPresenterFragment("Presenter.default", mBodyFragment, model, qes, uaes);

    enableBackButton(this);
    pb = (ProgressBar) findViewById(R.id.page_progress_bar);
    mBodyFragment.setProgressBar(pb);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuInflater mi = this.getMenuInflater();
    // The done menu is inflated only for multi-select; single-select finishes from the fragment's
    // click handler instead.
    if (requestId ==
        VideoPickerModel.ImageSelectionRequestEnum.MULTISELECT_VIDEO_REQUEST_GALLERY ) {
        mi.inflate(R.menu.media_picker_menu, menu);
    }

    getActionBarToolbar().setOnMenuItemClickListener(this);
    return true;
  }

  @Override
  public boolean onMenuItemClick(MenuItem menuItem) {

    switch (menuItem.getItemId()) {
      case R.id.done_menu_button:
       // Builds the same result as the fragment's single-select path, with the list in the user's
       // selection order.
       Intent i = new Intent();
        VideoPickerActivity.PickerDataPacket pdp =
            new VideoPickerActivity.PickerDataPacket();
        pdp.imageMetaList = mBodyFragment.getSelectedImageMeta();
        i.putExtra(Intent.EXTRA_TEXT,
            Utils.toJson(pdp, VideoPickerActivity.PickerDataPacket.class));
        setResult(RESULT_OK, i);
        finish();

        return true;
      default:
        return false;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
  }

  @Override
  protected int getSelfNavDrawerItem() {
    return -1;
  }

  /**
   * Result payload sent as JSON in EXTRA_TEXT; the list order is the order in which the user
   * selected the videos.
   */
  public static class PickerDataPacket {
    public List<VideoPickerLoader.PickerImageMeta> imageMetaList;
  }
}
