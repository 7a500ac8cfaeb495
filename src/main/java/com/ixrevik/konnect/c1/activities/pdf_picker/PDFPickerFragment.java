/*
 * Shows the loaded PDFs as a three-column selectable grid and keeps track of the order in which
 * items were picked. Each time the model delivers data, displayData builds a fresh adapter and
 * then reapplies any initial selection from a packet. Every selected HolderSchema holds a 1-based
 * index giving its place in the pick order. onItemClick sets this index on selection and renumbers
 * the others on deselection, and getSelectedImageMeta uses the indexes to order the result. In
 * single-select mode the first tap writes the result and finishes the activity.
 */
package com.ixrevik.konnect.c1.activities.pdf_picker;

import android.annotation.SuppressLint;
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
import com.ixrevik.konnect.c1.viewholders.PDFThumbnailViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class PDFPickerFragment  extends FragmentBase<PDFPickerModel> implements OnItemClickListener {
    private static final String TAG = LogUtils.makeLogTag(PDFPickerFragment.class);
    private RecyclerView mRecyclerView;
    private GridLayoutManager mListLayoutManager;
    private MixedListAdapter mAdapter;
    private PDFPickerModel.ImageSelectionRequestEnum requestId;
    private PDFPickerActivity.PickerDataPacket mInitPickerDataPacket;


    @Override
    public Context getContext() {
        return getActivity();
    }


    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pdf_picker_frag, container, false);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.class_attendance_list);
        // Three columns, scrolling vertically.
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
    public void displayData(PDFPickerModel data, QueryEnum query) {
        MixedDataListSchema dataList = data.getData();
        // A new adapter is built on every delivery, so all selection state starts empty here.
        mAdapter = new MixedListAdapter(getContext(), dataList);
        mAdapter.enableSelection(true);
        mRecyclerView.swapAdapter(mAdapter, false);
        // This must run after mAdapter is assigned, because it marks selections on that adapter.
        setInitSelectionState(dataList);
        mAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View v, int position, Object itemData, ViewHolderBase.UserActions userAction) {
        ViewHolderBaseSchema itemSchema = (ViewHolderBaseSchema) itemData;
        PDFThumbnailViewHolder.HolderSchema data = (PDFThumbnailViewHolder.HolderSchema) itemData;
        if (requestId == PDFPickerModel.ImageSelectionRequestEnum.SINGLESELECT_PDF_REQUEST_GALLERY) {
            // The adapter has already applied the tap by this point, so a selected item counts
            // itself and gets the last position in the order.
            if (mAdapter.isSelected(position)) {
                data.index = mAdapter.getSelectedItemCount();
                mAdapter.changed(data);
            }
            // The packet holds whatever is selected after the tap, ordered by index.
            Intent returnIntent = new Intent();

            PDFPickerActivity.PickerDataPacket packet = new PDFPickerActivity.PickerDataPacket();
            packet.imageMetaList = getSelectedImageMeta();
            returnIntent.putExtra(Intent.EXTRA_TEXT, Utils.toJson(packet, PDFPickerActivity.PickerDataPacket.class));
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        } else {
            // A newly selected item is appended to the order. For example, with indexes 1 and 2
            // taken, the count becomes 3 and the item gets index 3.
            if (mAdapter.isSelected(position)) {
                data.index = mAdapter.getSelectedItemCount();
                mAdapter.changed(data);
            } else {
                // Close the gap in the selection order left by the deselected item
                List<Integer> selectedItems = mAdapter.getSelectedItems();
                // The deselected item's index is still in place here and is cleared only after the
                // loop. For example, deselecting index 2 out of 1, 2 and 3 turns 3 into 2.
                for (int i : selectedItems) {
                    PDFThumbnailViewHolder.HolderSchema temp = (PDFThumbnailViewHolder.HolderSchema) mAdapter.getItemDataAtPos(i);
                    if (temp.index > data.index) {
                        temp.index--;
                        mAdapter.changed(temp);
                    }
                }
                data.index = 0;
            }
        }
    }

    /**
     * Runs only after setInitImageMeta has supplied a packet. Each grid item whose imageUri
     * matches an entry in the packet is marked selected, and its index is set to that entry's
     * 1-based place in the packet, so the restored order follows the packet order.
     */
    public void setInitSelectionState(MixedDataListSchema dataList) {
        if (mInitPickerDataPacket != null && dataList != null) {
            int i = 0;
            int lastPosSelected = 0;
            for (Object o : dataList.dataList) {
                ViewHolderBaseSchema m = (ViewHolderBaseSchema) o;
                // i counts only thumbnail entries, so it matches adapter positions because the
                // model builds nothing but thumbnails.
                if (m.type.equals(PDFThumbnailViewHolder.class.getSimpleName())) {
                    PDFThumbnailViewHolder.HolderSchema data = (PDFThumbnailViewHolder.HolderSchema) o;
                    int j = 0;
                    for (PDFPickerLoader.PickerImageMeta pickerImageMeta : mInitPickerDataPacket.imageMetaList) {
                        if (pickerImageMeta.imageUri.equals(data.imageUri)) {
                            // If a uri appears more than once in the packet, the later entry's
                            // position wins.
                            data.index = j + 1;
                            mAdapter.markSelected(i);
                            lastPosSelected = i;
                        }
                        j++;
                    }
                    i++;
                }
            }
            // Scrolls to the last matched position, or to 0 if nothing matched, with an offset of
            // a third of the display height.
            mListLayoutManager.scrollToPositionWithOffset(lastPosSelected,  Utils.getDisplayHeight(getContext())/3);
        }
    }
    public void setRequestId(PDFPickerModel.ImageSelectionRequestEnum requestId) {
        this.requestId = requestId;
    }

    @Override
    public Uri getDataUri(QueryEnum query) {
        // The same empty Uri is returned for every query.
        return Uri.EMPTY;
    }


    @Override
    public void addListener(UpdatableView.UserActionListener listener) {
        mListeners.add(listener);
    }

    public void setInitImageMeta(String initPickerDataPacketString) {
        // A null string leaves any earlier packet unchanged.
        if (initPickerDataPacketString!= null)
            mInitPickerDataPacket = Utils.fromJson(initPickerDataPacketString, PDFPickerActivity.PickerDataPacket.class);
    }

    /**
     * The list is first filled with nulls up to the selection count, then each item is put at
     * index-1. For example, if the items have indexes 2 and 1, the result is [second, first]. This
     * only works if the indexes are exactly 1 to n. A gap leaves a null slot, and an index above n
     * throws.
     */
    public List<PDFPickerLoader.PickerImageMeta> getSelectedImageMeta(){
        List<Object> selectedItemObjects = mAdapter.getSelectedItemObjects();
        List<PDFPickerLoader.PickerImageMeta> list = new ArrayList<>();
        for (Object object:selectedItemObjects) {
            list.add(null);
        }
        // Place each item at its selection order (index is 1-based)
        for (Object object:selectedItemObjects) {
            PDFThumbnailViewHolder.HolderSchema data = (PDFThumbnailViewHolder.HolderSchema)object;
            // backingData is the PickerImageMeta that the model attached to each thumbnail.
            list.set(data.index-1, (PDFPickerLoader.PickerImageMeta) data.backingData);
        }
        return list;
    }
}
