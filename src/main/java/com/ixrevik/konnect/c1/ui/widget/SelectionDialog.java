/*
 * A full-screen dialog that shows entities as a three-column grid with selection enabled. One kind
 * of item can stand for the whole collection. Selecting it marks every ordinary item. Changing an
 * ordinary item re-marks the collection item only when all ordinary items are selected. The
 * adapter's selection marks are the live state: entity isSelected flags are read once at startup,
 * and results are computed from the adapter. Done reports either the collection item alone or the
 * selected ordinary items. The cross reports null. Both then dismiss. The callback is optional and
 * set through setDialogResult.
 */
package com.ixrevik.konnect.c1.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.viewholders.DefaultSquareItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SelectionDialog extends Dialog implements View.OnClickListener {

    private RecyclerView mListView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private MixedListAdapter mAdapter;
    private MixedDataListSchema mMixedDataList;
    Button mDoneButton;
    ImageView mCloseButton;
    SelectionDialogResult mDialogResult;

    private String mTitle;
    /**
     * Kept so it can be passed to getMixedDataFromEntityList and stored as the list's backing
     * data; it must be assigned before showListForSelection runs.
     */
    private List<SelectionEntitySchema> mEntityList;

    public static class SelectionEntitySchema {
        public String entityId;
        public String entityName;
        public String smallImageUri;
        public String entityType;
        /**
         * Used only as the starting selection in initSelection; later clicks are not written back
         * here.
         */
        public boolean isSelected;
        /**
         * Marks the item that stands for all others; its selection is kept in step with the others
         * by markAll and markCollectionRepresenter.
         */
        public boolean representsCollection;
    }

    public static class SelectionDialogResultSchema {
        public List<SelectionEntitySchema> selectedItems;
        /**
         * True when Done found the collection item selected, in which case selectedItems holds
         * just that one entity.
         */
        public boolean isCollectionRepresentorSelected = false;
    }

    public interface SelectionDialogResult {
        void finish(SelectionDialogResultSchema result);
    }

    public SelectionDialog(@NonNull Context context, String title, List<SelectionEntitySchema> entityList) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selection_dialog);

        mDoneButton = findViewById(R.id.done_button);

        mCloseButton = findViewById(R.id.button_cross);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result lets the caller tell a dismissal by the cross apart from Done, so
                // callbacks must handle null.
                if(mDialogResult != null) {
                    mDialogResult.finish(null);
                }

                SelectionDialog.this.dismiss();
            }
        });

        // Set after setContentView so the dialog fills the screen rather than wrapping its
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mDoneButton.setOnClickListener((View.OnClickListener) this);

        mTitle = title;
        mEntityList = entityList;
        showListForSelection();
    }

    private void showListForSelection() {
        mListView = (RecyclerView) findViewById(R.id.listView);
        // Three columns laid out vertically.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mListView.setLayoutManager(mStaggeredLayoutManager);
        mMixedDataList = getMixedDataFromEntityList(mEntityList);
        mAdapter = new MixedListAdapter(getContext(), mMixedDataList);
        mAdapter.enableSelection(true);
        mListView.swapAdapter(mAdapter, false);
        // Any action other than CHECK is treated as deselection. A collection-item click
        // propagates to every ordinary item. An ordinary-item click re-evaluates the collection
        // item, passing the new state as unmark.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data, ViewHolderBase.UserActions action) {
                DefaultSquareItemViewHolder.HolderSchema holder = (DefaultSquareItemViewHolder.HolderSchema) data;
                SelectionEntitySchema selectItem = (SelectionEntitySchema) holder.backingData;
                boolean select = action == ViewHolderBase.UserActions.CHECK;
                if(selectItem.representsCollection) {
                    markAll(select);
                }
                else {
                    markCollectionRepresenter(position, select);
                }
            }
        });
        // Runs after the adapter is in place, because it marks positions through the adapter.
        initSelection();
    }

    /**
     * Walks the items in order, copying each entity's isSelected into the adapter. On reaching a
     * selected collection item, it marks that item and every ordinary item, then stops. Later
     * items need no pass because markAll has already covered them.
     */
    private void initSelection() {
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            DefaultSquareItemViewHolder.HolderSchema holder = (DefaultSquareItemViewHolder.HolderSchema) mAdapter.getItemDataAtPos(i);
            SelectionEntitySchema selectItem = (SelectionEntitySchema) holder.backingData;
            if(selectItem.representsCollection && selectItem.isSelected){
                mAdapter.markSelected(i, selectItem.isSelected);
                markAll(true);
                break;
            }
            if(selectItem.isSelected) {
                mAdapter.markSelected(i, selectItem.isSelected);
            }
        }
    }
    /**
     * Returns the first position whose item represents the collection and is marked selected, or
     * -1 if there is none; Done uses this to choose between the two result shapes.
     */
    private int getSelectedCollectionRepresenterPos() {
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            DefaultSquareItemViewHolder.HolderSchema holder = (DefaultSquareItemViewHolder.HolderSchema) mAdapter.getItemDataAtPos(i);
            SelectionEntitySchema selectItem = (SelectionEntitySchema) holder.backingData;
            if(selectItem.representsCollection && mAdapter.isSelected(i)){
                return i;
            }
        }

        return -1;
    }
    /**
     * Collection items are skipped, so callers handle that item's own mark separately, as
     * initSelection does before calling this.
     */
    private void markAll(boolean status) {
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            DefaultSquareItemViewHolder.HolderSchema holder = (DefaultSquareItemViewHolder.HolderSchema) mAdapter.getItemDataAtPos(i);
            SelectionEntitySchema selectItem = (SelectionEntitySchema) holder.backingData;
            if(!selectItem.representsCollection) {
                mAdapter.markSelected(i, status);
            }
        }
    }

    // The collection item is selected only when every other item is selected
    private void markCollectionRepresenter(int position, boolean unmark){
        // When unmark is false, one item has just been cleared, so the collection item is cleared
        // too. When it is true, select stays true only if every ordinary item is marked. For
        // example, with three ordinary items and two already marked, checking the third marks the
        // collection item. With no ordinary items, select stays true.
        boolean select = false;
        if(unmark) {
            select = true;
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                DefaultSquareItemViewHolder.HolderSchema holder = (DefaultSquareItemViewHolder.HolderSchema) mAdapter.getItemDataAtPos(i);
                SelectionEntitySchema selectItem = (SelectionEntitySchema) holder.backingData;
                if (!selectItem.representsCollection) {
                    if(!mAdapter.isSelected(i)) {
                        select = false;
                        break;
                    }
                }
            }
        }
        DefaultSquareItemViewHolder.HolderSchema holder;
        SelectionEntitySchema selectItem;
        // Applies the result to every item flagged as representing the collection, not just the
        // first one.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            holder = (DefaultSquareItemViewHolder.HolderSchema) mAdapter.getItemDataAtPos(i);
            selectItem = (SelectionEntitySchema) holder.backingData;
            if(selectItem.representsCollection) {
                mAdapter.markSelected(i, select);
            }
        }
    }

    /**
     * Turns each entity into one grid cell in list order. A null list yields an empty grid with
     * its header fields set to empty strings.
     */
    private MixedDataListSchema getMixedDataFromEntityList(List<SelectionEntitySchema> schoolEntityList) {
        MixedDataListSchema mixedData = new MixedDataListSchema();
        mixedData.id = "";
        mixedData.type = "";
        mixedData.title = "";
        mixedData.clickUri = "";
        mixedData.backingData = mEntityList;

        mixedData.dataList = new ArrayList<>();
        if(schoolEntityList == null) {
            return mixedData;
        }

        for (SelectionEntitySchema schoolSchema : schoolEntityList) {
            ViewHolderBaseSchema holder = getListItemHolderSchema(schoolSchema);
            mixedData.dataList.add(holder);
        }

        return mixedData;
    }

    public static ViewHolderBaseSchema getListItemHolderSchema(SelectionEntitySchema selectEntity) {
        DefaultSquareItemViewHolder.HolderSchema holderSchema = new DefaultSquareItemViewHolder.HolderSchema();
        holderSchema.type = DefaultSquareItemViewHolder.class.getSimpleName();
        holderSchema.title = selectEntity.entityName;
        holderSchema.imageUri = selectEntity.smallImageUri;
        // The entity is kept as backing data so the click, selection and result code can recover
        // it from an adapter position.
        holderSchema.backingData = selectEntity;
        holderSchema.imageSize = "small";
        return holderSchema;
    }

    @Override
    public void onClick(View view) {
        List<Integer> selectedItems;
        DefaultSquareItemViewHolder.HolderSchema holderSchema;
        List<SelectionEntitySchema> selectedEntities = new ArrayList<>();
        int collectionRepresenterPos;
        SelectionDialogResultSchema dialogResultSchema = new SelectionDialogResultSchema();
        collectionRepresenterPos = getSelectedCollectionRepresenterPos();
        // A selected collection item wins: only it is returned, even though all ordinary items are
        // also marked at that point.
        if(collectionRepresenterPos != -1) {
            holderSchema = (DefaultSquareItemViewHolder.HolderSchema) mAdapter.getItemDataAtPos(collectionRepresenterPos);
            selectedEntities.add((SelectionEntitySchema) holderSchema.backingData);
            dialogResultSchema.isCollectionRepresentorSelected = true;
        }
        else {
            // Otherwise the selected ordinary items are collected from the adapter's selection,
            // and any collection items among them are skipped.
            selectedItems = mAdapter.getSelectedItems();
            for (Integer i : selectedItems) {
                DefaultSquareItemViewHolder.HolderSchema holder = (DefaultSquareItemViewHolder.HolderSchema) mAdapter.getItemDataAtPos(i);
                SelectionEntitySchema entity = (SelectionEntitySchema) holder.backingData;
                if (!entity.representsCollection) {
                    selectedEntities.add(entity);
                }
            }
            dialogResultSchema.isCollectionRepresentorSelected = false;
        }

        // selectedItems is filled only when a callback exists. Either way the dialog dismisses
        // after Done.
        if(mDialogResult != null) {
            dialogResultSchema.selectedItems  = selectedEntities;
            mDialogResult.finish(dialogResultSchema);
        }
        dismiss();
    }

    public void setDialogResult(SelectionDialogResult dialogResult) {
        mDialogResult = dialogResult;
    }
}
