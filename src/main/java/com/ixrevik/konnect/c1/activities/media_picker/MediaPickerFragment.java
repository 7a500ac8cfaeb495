/*
 * Shows the device images as a three-column grid and tracks which are selected and in what order.
 * Each time the model delivers data, displayData builds a fresh selectable adapter and restores
 * the selection passed in through setInitImageMeta. Each restored thumbnail gets a 1-based pick
 * number. Clicks keep those numbers gapless: in multi-select a newly selected item gets the
 * current count, and a deselected one lowers every higher number by one. getSelectedImageMeta
 * turns the numbers back into an ordered list, returned at once in single-select mode or by the
 * activity's done button.
 */
package com.ixrevik.konnect.c1.activities.media_picker;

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
import com.ixrevik.konnect.c1.activities.media_picker.MediaPickerActivity.PickerDataPacket;
import com.ixrevik.konnect.c1.activities.media_picker.MediaPickerModel.ImageSelectionRequestEnum;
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

/**
 * A Fragment showing the device images in a grid for selection.
 *
 */
public class MediaPickerFragment extends FragmentBase<MediaPickerModel> implements
        OnItemClickListener {

    private static final String TAG = LogUtils.makeLogTag(MediaPickerFragment.class);
    private GridLayoutManager mListLayoutManager;
    private RecyclerView mRecyclerView;
    private MixedListAdapter mAdapter;
    private PickerDataPacket mInitPickerDataPacket;
    private ImageSelectionRequestEnum requestId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.media_picker_frag, parent, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.class_attendance_list);
        // Three columns, vertical scrolling, not reversed.
        mListLayoutManager = new GridLayoutManager(getContext(),3, GridLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(mListLayoutManager);
        return rootView;
    }

    @Override
    public Context getContext() {
        // Returns the hosting activity, which is the context passed to the adapter and to the
        // display-height lookup.
        return getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    @Override
    public void addListener(UpdatableView.UserActionListener listener){
        mListeners.add(listener);
    }
    @Override
    public void displayData(MediaPickerModel model, QueryEnum qe) {
        MixedDataListSchema dataList = model.getData();

        // A new adapter is built on every delivery, so earlier selection marks are not carried
        // over; only the initial packet is reapplied below.
        mAdapter = new MixedListAdapter(this.getContext(), dataList);
        mAdapter.enableSelection(true);
        // With false, swapAdapter keeps the existing item views for reuse instead of removing and
        // recycling them.
        mRecyclerView.swapAdapter(mAdapter,false);
        setInitSelectionState(dataList);
        mAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View v, int position, Object item, ViewHolderBase.UserActions action) {
        ViewHolderBaseSchema baseSchema = (ViewHolderBaseSchema) item;
        ThumbnailViewHolder.HolderSchema holderSchema = (ThumbnailViewHolder.HolderSchema)item;

        // In single-select, if the tap left the item selected, its number becomes the selection
        // count, which getSelectedImageMeta uses as its list position; the current selection is
        // then returned and the activity closed.
        if( requestId == ImageSelectionRequestEnum.SINGLESELECT_IMAGE_REQUEST_GALLERY) {
            // select the item, add the index
            if (mAdapter.isSelected(position)) {
                // already selected, set the index based on the current selection count
                holderSchema.index = mAdapter.getSelectedItemCount();
                mAdapter.changed(holderSchema);
            }
            // immediately trigger return of selected
            Intent intent = new Intent();
            PickerDataPacket pickerDataPacket = new PickerDataPacket();
            pickerDataPacket.imageMetaList = getSelectedImageMeta();
            intent.putExtra(Intent.EXTRA_TEXT, Utils.toJson(pickerDataPacket,
                PickerDataPacket.class));
            // The result goes straight to the activity's caller in the same JSON shape the done
            // button produces.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
        else {
            // Example: with three picks, selecting a fourth gives it number 4; deselecting B from
            // A=1, B=2, C=3 lowers C to 2 and sets B to 0, keeping the numbers 1..n.
            if (mAdapter.isSelected(position)) {
                // already selected, set the index based on the current selection count
                holderSchema.index = mAdapter.getSelectedItemCount();
                mAdapter.changed(holderSchema);
            } else {
                // just unselected, adjust all indexes bigger than this item
                for (Integer index : mAdapter.getSelectedItems()) {
                    ThumbnailViewHolder.HolderSchema currentItem = (ThumbnailViewHolder.HolderSchema) mAdapter.getItemDataAtPos(index);
                    if (currentItem.index > holderSchema.index) {
                        currentItem.index--;
                        mAdapter.changed(currentItem);
                    }
                }
                // 0 marks an unselected thumbnail; it is reset only after the loop because the
                // loop compares against the old number.
                holderSchema.index = 0;
            }
        }
    }

    /**
     * Matches each thumbnail to the initial packet by imageUri and marks each match selected with
     * its 1-based position in the packet. It then renumbers those picks and scrolls to the last
     * matched row.
     */
    public void setInitSelectionState(MixedDataListSchema dataList) {
        int highestSelectedIndex = 0;
        // With no packet, or no data yet, nothing is marked and the grid does not scroll.
        if( mInitPickerDataPacket != null && dataList != null){
            int rowIndex = 0;
            for(Object item : dataList.dataList){
                ViewHolderBaseSchema baseSchema = (ViewHolderBaseSchema) item;
                // rowIndex counts only thumbnail rows; the model builds only thumbnail rows, so it
                // equals the adapter position.
                if(!baseSchema.type.equals(ThumbnailViewHolder.class.getSimpleName())){
                    continue;
                }
                ThumbnailViewHolder.HolderSchema holderSchema = (ThumbnailViewHolder.HolderSchema)item;
                //check if it is selected
                //walk through the pref items to see if there is a match
                int selectedIndex = 0;
                // The whole packet is scanned for each row; if one URI appears twice, the later
                // position wins.
                for(MediaPickerLoader.PickerImageMeta prefItem: mInitPickerDataPacket.imageMetaList){
                    if(prefItem.imageUri.equals(holderSchema.imageUri)){
                        holderSchema.index = selectedIndex + 1;
                        mAdapter.markSelected(rowIndex);
                        // Rows are visited in list order, so this ends as the last matched row.
                        highestSelectedIndex = rowIndex;
                    }
                    selectedIndex++;
                }
                rowIndex++;
            }
            // Renumber the restored picks to 1..n, keeping their order, in case some are missing.
            List<Object> preselected = mAdapter.getSelectedItemObjects();
            // Each rank counts the restored picks whose number is at most this one: packet
            // positions 1, 3 and 4, with position 2 no longer on the device, become 1, 2 and 3.
            int[] ranks = new int[preselected.size()];
            for (int i = 0; i < preselected.size(); i++) {
                for (int j = 0; j < preselected.size(); j++) {
                    if (((ThumbnailViewHolder.HolderSchema) preselected.get(j)).index
                            <= ((ThumbnailViewHolder.HolderSchema) preselected.get(i)).index) {
                        ranks[i]++;
                    }
                }
            }
            for (int i = 0; i < preselected.size(); i++) {
                ((ThumbnailViewHolder.HolderSchema) preselected.get(i)).index = ranks[i];
            }
            // Brings the last matched row into view, a third of the display height below the top
            // edge.
            mListLayoutManager.scrollToPositionWithOffset(highestSelectedIndex, Utils.getDisplayHeight(getContext())/3 );
        }

    }

    public void setRequestId( ImageSelectionRequestEnum requestId){
        this.requestId = requestId;
    }

    @Override
    public Uri getDataUri(QueryEnum queryEnum) {
        return Uri.EMPTY;
    }

    /**
     * A null argument keeps the current packet, which is null on a new fragment.
     */
    public void setInitImageMeta(String imageMetaListJson) {
        if( imageMetaListJson != null){
            mInitPickerDataPacket = Utils.fromJson(imageMetaListJson, PickerDataPacket.class);
        }
    }

    /**
     * Builds one slot per selected item and puts each item's backing PickerImageMeta at slot
     * number minus one, so pick 1 comes first; this needs the numbers to be exactly 1..n, since 0
     * or a number above n throws IndexOutOfBoundsException.
     */
    public List<MediaPickerLoader.PickerImageMeta> getSelectedImageMeta() {
        List<MediaPickerLoader.PickerImageMeta> selectedList = new ArrayList<>();
        List<Object> itemList = mAdapter.getSelectedItemObjects();
        // do this up front to allow random sets with right position in the return set
        for(int i = 0; i< itemList.size(); i++ ){
            selectedList.add(null);
        }
        // The cast through Object reinterprets the object list as thumbnail schemas; each element
        // is cast as the loop reads it.
        for( ThumbnailViewHolder.HolderSchema holderSchema: (List<ThumbnailViewHolder.HolderSchema>)((Object)itemList)){
            int selectedPosition = holderSchema.index -1;
            selectedList.set(selectedPosition, (MediaPickerLoader.PickerImageMeta) holderSchema.backingData);
        }

        return selectedList;
    }
}
