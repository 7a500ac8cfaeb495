/*
 * Drives a RecyclerView over a mixed list in mData.dataList. Every item is cast to
 * ViewHolderBaseSchema, and its type string picks the view type and holder through
 * ViewHolderFactory. Each bound holder gets this adapter as its click and change listener, so user
 * events pass through onItemClick and onItemChanged, which apply the selection rules and then
 * forward to the parent listeners. Selection is tracked twice: by position in selectedItems and by
 * the isSelected flag on each schema item, and the selected-item queries read only the flags.
 * enableSelection must run before any selection call, since it creates selectedItems.
 */
package com.ixrevik.konnect.c1.framework;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.viewholders.IViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.ixrevik.konnect.c1.viewholders.ViewHolderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MixedListAdapter extends RecyclerView.Adapter implements OnItemClickListener, OnItemChangedListener {

    MixedDataListSchema mData;
    Context mContext;
    /**
     * Position-keyed selection map; null until enableSelection runs, and left in place by
     * disableSelection.
     */
    private SparseBooleanArray selectedItems;
    private boolean mSelectionEnabled;
    private boolean mIsMultiSelectEnabled = false;
    /**
     * Last holder bound at each position, filled in onBindViewHolder and not removed on recycle,
     * so an entry can point at a holder since rebound to another position.
     */
    private HashMap<Integer, IViewHolder> viewHolderHashMap;
    private String adapterName;

    OnItemClickListener mParentClickListener;
    OnItemChangedListener mParentChangeListener;

    public MixedListAdapter(Context inputContext, MixedDataListSchema data) {
        mContext = inputContext;
        mData = data;
        mSelectionEnabled = false;
        viewHolderHashMap = new HashMap<Integer, IViewHolder>();
    }

    public MixedDataListSchema getData() {
        return mData;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mParentClickListener = listener;
    }

    public void setOnItemChangeListener(OnItemChangedListener listener) {
        mParentChangeListener = listener;
    }

    public void setAdapterName(String adapterName) {
        this.adapterName = adapterName;
    }

    /**
     * Each call replaces selectedItems with an empty map and drops positions recorded earlier, but
     * schema isSelected flags keep their values.
     */
    public void enableSelection(boolean isMultiSelectEnabled) {
        mSelectionEnabled = true;
        mIsMultiSelectEnabled = isMultiSelectEnabled;
        selectedItems = new SparseBooleanArray();
    }

    public void disableSelection() {
        mSelectionEnabled = false;
    }

    @Override
    public void onItemChanged(View caller, int position, Object data) {
        if (mParentChangeListener != null) {
            mParentChangeListener.onItemChanged(caller, position, data);
        }
    }

    @Override
    public void onItemClick(View caller, int position, Object data, ViewHolderBase.UserActions actionType) {
        // Multi-select flips the clicked item. Single-select clears every item, which calls
        // notifyDataSetChanged, and then marks only the clicked one. The parent listener is called
        // afterwards in every case, including when selection is off.
        if (mSelectionEnabled && mIsMultiSelectEnabled) {
            toggleSelection(position);
        } else if (mSelectionEnabled && !mIsMultiSelectEnabled) {
            clearSelections();
            markSelected(position);
        }
        if (mParentClickListener != null) {
            mParentClickListener.onItemClick(caller, position, data, actionType);
        }
    }

    public int getItemCount() {
        if (mData != null && mData.dataList != null) {
            return mData.dataList.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every item must be a ViewHolderBaseSchema, or the cast throws ClassCastException.
        Object data = mData.dataList.get(position);
        ViewHolderBaseSchema baseSchema = (ViewHolderBaseSchema) data;
        return ViewHolderFactory.getViewType(baseSchema.type);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolderFactory.create(mContext, parent, viewType, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IViewHolder viewHolder = (IViewHolder) holder;
        Object data = mData.dataList.get(position);
        // Listeners are set on every bind because holders are reused across positions. setData
        // runs before getSelected so that the selection is read after the holder has this item's
        // data.
        viewHolder.setOnItemClickListener(this);
        viewHolder.setOnItemChangedListener(this);
        viewHolder.setData(data);
        // Copies the holder's selection into selectedItems: a selected holder adds the position,
        // and an unselected one removes any entry left at that position by an earlier item.
        if (mSelectionEnabled) {
            boolean isSelected = viewHolder.getSelected();
            if (isSelected) {
                selectedItems.put(position, isSelected);
            } else if (!isSelected) {
                if (selectedItems.get(position, false)) {
                    selectedItems.delete(position);
                }
            }
        }
        viewHolder.onBind(mContext, position, data);
        viewHolderHashMap.put(position, viewHolder);
    }

    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        IViewHolder viewHolder = (IViewHolder) holder;
        viewHolder.onViewRecycled(holder);
    }

    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        // Flips the item's schema flag as well, and notifyItemChanged rebinds the row so the
        // holder can show the new state.
        Object obj = getItemDataAtPos(position);
        if (obj != null) {
            ViewHolderBaseSchema viewHolderBase = (ViewHolderBaseSchema) obj;
            viewHolderBase.isSelected = !viewHolderBase.isSelected;
        }
        notifyItemChanged(position);
    }

    public void markSelected(int position) {
        markSelected(position, true);
    }

    /**
     * Example: markSelected(3, false) with 3 present deletes it; with 3 absent it stores 3=false,
     * which isSelected(3) still reports as false.
     */
    public void markSelected(int position, boolean selected) {
        if (!selected && selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, selected);
        }
        Object obj = getItemDataAtPos(position);
        if (obj != null) {
            ViewHolderBaseSchema viewHolderBase = (ViewHolderBaseSchema) obj;
            viewHolderBase.isSelected = selected;
        }
        notifyItemChanged(position);
    }

    /**
     * Clears both stores and uses notifyDataSetChanged because any row may have been selected.
     */
    public void clearSelections() {
        selectedItems.clear();
        if (mData != null && mData.dataList != null) {
            for (Object obj : mData.dataList) {
                ViewHolderBaseSchema viewHolderBase = (ViewHolderBaseSchema) obj;
                viewHolderBase.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        if (mData != null && mData.dataList != null) {
            // Counts schema isSelected flags, not selectedItems entries.
            return getSelectedItemObjects().size();
        } else {
            return 0;
        }
    }

    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>();
        if (mData != null && mData.dataList != null) {
            for (Object obj : mData.dataList) {
                ViewHolderBaseSchema viewHolderBase = (ViewHolderBaseSchema) obj;
                if (viewHolderBase.isSelected) {
                    // Positions come from indexOf, so two equal items both report the index of the
                    // first.
                    items.add(getItemPosition(obj));
                }
            }
        }
        return items;
    }

    public List<Object> getSelectedItemObjects() {
        // The capacity is only a size hint taken from selectedItems; the result is built from the
        // schema flags in list order.
        List<Object> items = new ArrayList<>(selectedItems.size());
        if (mData != null && mData.dataList != null) {
            for (Object obj : mData.dataList) {
                ViewHolderBaseSchema viewHolderBase = (ViewHolderBaseSchema) obj;
                if (viewHolderBase.isSelected) {
                    items.add(obj);
                }
            }
        }
        return items;
    }

    public boolean isSelected(int position) {
        return selectedItems.get(position, false);
    }

    public Object getItemDataAtPos(int position) {
        return mData.dataList.get(position);
    }

    /**
     * Linear scan that returns the first item whose id equals holderId and skips items with a null
     * id; returns null when none matches.
     */
    public ViewHolderBaseSchema getItemValueWithHolderId(String holderId) {
        Object ret = null;
        for (Object data : mData.dataList) {
            ViewHolderBaseSchema viewHolderBase = (ViewHolderBaseSchema) data;
            if (viewHolderBase.id == null) {
                continue;
            }
            if (viewHolderBase.id.equals(holderId)) {
                ret = data;
                break;
            } else {
                continue;
            }
        }
        return (ViewHolderBaseSchema) ret;
    }

    /**
     * Returns every item whose type equals the given string, in list order, or an empty list when
     * none match.
     */
    public List<Object> getItemsFromHolderType(String type) {
        List<Object> items = new ArrayList<>();
        for (Object data : mData.dataList) {
            ViewHolderBaseSchema viewHolderBase = (ViewHolderBaseSchema) data;
            if (viewHolderBase.type == null) {
                continue;
            }
            if (viewHolderBase.type.equals(type)) {
                items.add(data);
            }

        }
        return items;
    }

    public IViewHolder getViewHolderAtPosition(int index) {
        if (viewHolderHashMap.containsKey(index)) {
            return viewHolderHashMap.get(index);
        }
        return null;
    }

    public void insertAt(Object data, int index) {
        mData.dataList.add(index, data);
        notifyItemInserted(index);
    }

    public void insertAtEnd(Object data) {
        mData.dataList.add(data);
        notifyItemInserted(mData.dataList.size() - 1);
    }

    /**
     * Adds and notifies one item at a time, so RecyclerView gets one insertion event per element.
     */
    public void insertAtEnd(List<Object> dataList) {
        for (Object data : dataList) {
            mData.dataList.add(data);
            notifyItemInserted(mData.dataList.size() - 1);
        }
    }

    public void delete(int index) {
        mData.dataList.remove(index);
        notifyItemRemoved(index);
    }

    public void disableItem(int index) {
        ViewHolderBaseSchema schema = (ViewHolderBaseSchema) mData.dataList.get(index);
        schema.isDisabled = true;

        notifyItemChanged(index);
    }

    public void disableList() {
        for (Object obj : mData.dataList) {
            ViewHolderBaseSchema data = (ViewHolderBaseSchema) obj;
            data.isDisabled = true;
            // Each item is notified separately through changed, which finds its position with
            // indexOf.
            changed(data);
        }
    }

    /**
     * Scans the whole list instead of stopping at the first failure, so every invalid item gets
     * showError, setError and a rebind. An item passes only if validate() returns true and isValid
     * is already set. validate() is called for every item.
     */
    public boolean validateList() {
        boolean isValid = true;
        for (Object data : mData.dataList) {
            ViewHolderBaseSchema schema = (ViewHolderBaseSchema) data;
            boolean viewholderDataIsValid = schema.validate() && schema.isValid;
            if (!viewholderDataIsValid) {
                schema.showError = true;
                schema.setError();
                isValid = false;
                changed(data);
            }
        }
        return isValid;
    }

    public void changed(Object obj) {
        // Position is found by equals through indexOf; an item not in the list gives -1.
        int position = mData.dataList.indexOf(obj);
        notifyItemChanged(position);
    }

    public void removed(Object obj) {
        int position = mData.dataList.indexOf(obj);
        // Passing the int position selects List.remove by index, not by object.
        mData.dataList.remove(position);
        notifyItemRemoved(position);
    }

    public int getItemPosition(Object object) {
        return mData.dataList.indexOf(object);
    }

    public void changed(int index) {
        notifyItemChanged(index);
    }
}
