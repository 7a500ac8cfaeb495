/*
 * Shows gallery videos as a three-column thumbnail grid and tracks what the user selects.
 * displayData builds a selectable adapter from the model's list and restores any initial
 * selection. onItemClick keeps a 1-based selection-order number in each thumbnail schema. In
 * single-select mode a tap finishes the activity with the result. getSelectedImageMeta turns those
 * order numbers into an ordered list of PickerImageMeta for the result JSON.
 */
package com.ixrevik.konnect.c1.activities.video_picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ThumbnailViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class VideoPickerFragment extends FragmentBase<VideoPickerModel>
    implements OnItemClickListener {
  private static final String TAG = LogUtils.makeLogTag(VideoPickerFragment.class);

  private MixedListAdapter mAdapter;
  private RecyclerView mRecyclerView;
  private GridLayoutManager mListLayoutManager;

  private VideoPickerModel.ImageSelectionRequestEnum requestId;
  private VideoPickerActivity.PickerDataPacket mInitPickerDataPacket;

  @Override
  public Context getContext() {
    return getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View root = inflater.inflate(R.layout.video_picker_frag, container, false);

    mRecyclerView = (RecyclerView) root.findViewById(R.id.class_attendance_list);
    // Three columns, laid out vertically and not reversed.
    mListLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
    mRecyclerView.setLayoutManager(mListLayoutManager);

    return root;
  }

  @Override
  public void onResume() {
    super.onResume();
    manageAppBarAndFragmentOverlap(R.id.main_content);
  }

  @Override
  public void addListener(UpdatableView.UserActionListener uaListener) {
    mListeners.add(uaListener);
  }

  @Override
  public void displayData(VideoPickerModel model, QueryEnum queryId) {
    MixedDataListSchema thumbDataListSchema = model.getData();

    // A new adapter is built on each data delivery, which replaces any earlier selection state
    // with the packet-driven initial selection.
    mAdapter = new MixedListAdapter(getContext(), thumbDataListSchema);
    mAdapter.enableSelection(true);
    mRecyclerView.swapAdapter(mAdapter, false);
    // This must run after mAdapter is assigned, because it calls markSelected on it.
    setInitSelectionState(thumbDataListSchema);
    mAdapter.setOnItemClickListener(this);
  }

  @Override
  public void onItemClick(View view, int position, Object item, ViewHolderBase.UserActions ua) {

    ViewHolderBaseSchema baseSchema = (ViewHolderBaseSchema) item;
    ThumbnailViewHolder.HolderSchema thummbnailSchema = (ThumbnailViewHolder.HolderSchema) item;
    // Single-select: the tapped item gets order number 1 (the selected count), and the activity
    // finishes with the result right away.
    if (requestId ==
      VideoPickerModel.ImageSelectionRequestEnum.SINGLESELECT_VIDEO_REQUEST_GALLERY) {
      if (mAdapter.isSelected(position)) {
        thummbnailSchema.index = mAdapter.getSelectedItemCount();
        mAdapter.changed(thummbnailSchema);
      }
      Intent i = new Intent();
      VideoPickerActivity.PickerDataPacket pdp =
          new VideoPickerActivity.PickerDataPacket();
      pdp.imageMetaList = getSelectedImageMeta();
      i.putExtra(Intent.EXTRA_TEXT, Utils.toJson(pdp, VideoPickerActivity.PickerDataPacket.class));
      getActivity().setResult(Activity.RESULT_OK, i);
      getActivity().finish();
    } else {
      // Multi-select: a newly selected item takes the next order number. For example, selecting a
      // third item gives it index 3.
      if (mAdapter.isSelected(position)) {
        thummbnailSchema.index = mAdapter.getSelectedItemCount();
        mAdapter.changed(thummbnailSchema);
      } else {
        // Close the gap left by the deselected item in the selection order
        for (Integer i : mAdapter.getSelectedItems()) {
          ThumbnailViewHolder.HolderSchema s =
              (ThumbnailViewHolder.HolderSchema)
                  mAdapter.getItemDataAtPos(i);
          if (s.index > thummbnailSchema.index) {
            s.index--;
            mAdapter.changed(s);
          }
        }
        thummbnailSchema.index = 0;
      }
    }
  }

  /**
   * Marks each thumbnail whose imageUri appears in the initial packet as selected and gives it its
   * 1-based position from the packet. If the packet's second entry matches grid item 7, then item
   * 7 gets index 2. The grid scrolls to the last match, or to 0 if nothing matches. The offset is
   * a third of the display height. Nothing happens when no packet was set or listSchema is null.
   */
  public void setInitSelectionState(MixedDataListSchema listSchema) {
    int toScroll = 0;
    if (mInitPickerDataPacket != null) {
      if (listSchema != null) {
        int index = 0;
        for (Object o : listSchema.dataList) {
          ViewHolderBaseSchema baseSchema = (ViewHolderBaseSchema) o;
          if (baseSchema.type.equals(ThumbnailViewHolder.class.getSimpleName())) {
            ThumbnailViewHolder.HolderSchema thummbnailSchema = (ThumbnailViewHolder.HolderSchema) o;
            int pdpListIdx = 0;
            for (VideoPickerLoader.PickerImageMeta imageMeta : mInitPickerDataPacket.imageMetaList) {
              if (imageMeta.imageUri.equals(thummbnailSchema.imageUri)) {
                thummbnailSchema.index = pdpListIdx + 1;
                mAdapter.markSelected(index);
                toScroll = index;
              }
              pdpListIdx++;
            }
            // The position counter only advances for thumbnail entries, so it matches adapter
            // positions only while every entry is a thumbnail, which is true of the model's list.
            index++;
          }
        }
        mListLayoutManager.scrollToPositionWithOffset(toScroll,
            Utils.getDisplayHeight(getContext()) / 3);
      }
    }
  }

  public void setRequestId(VideoPickerModel.ImageSelectionRequestEnum requestId){
    this.requestId = requestId;
  }

  @Override
  public Uri getDataUri(QueryEnum queryId) {
    // The loader queries MediaStore directly, so no content URI is needed here.
    return Uri.EMPTY;
  }

  /**
   * A null argument leaves any earlier packet in place.
   */
  public void setInitImageMeta(String json) {
    if(json!=null) {
      mInitPickerDataPacket = Utils.fromJson(json, VideoPickerActivity.PickerDataPacket.class);
    }
  }

  /**
   * Needs mAdapter, so it may only be called after displayData. It relies on the selected items
   * carrying indices exactly 1..n. The list is pre-filled with n nulls so that set(index - 1) can
   * put each item in its slot. For example, selected items with indices 2 and 1 come out as
   * [index-1 meta, index-2 meta].
   */
  public List<VideoPickerLoader.PickerImageMeta>  getSelectedImageMeta () {
    List<Object> selectedObjs = mAdapter.getSelectedItemObjects();
    List<VideoPickerLoader.PickerImageMeta> selectedImageList = new ArrayList<>();
    for (int i=0; i<selectedObjs.size(); i++) {
      selectedImageList.add(null);
    }

    for (ThumbnailViewHolder.HolderSchema schema : (List<ThumbnailViewHolder.HolderSchema>)
        (List) selectedObjs) {
      selectedImageList.set(schema.index - 1,
          (VideoPickerLoader.PickerImageMeta)schema.backingData);
    }
    return selectedImageList;
  }
}
