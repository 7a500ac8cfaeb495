/*
 * Shows a title and one CheckBox per selection item, checked when the item's key appears in
 * selectedItemIds. onBind builds the checkboxes only once per schema, guarded by isLoaded. It
 * keeps them in the schema's checkBoxList so other code can read the checked states later without
 * going through the views. isCheckBoxSelected is a linear scan that compares ids with equals.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.SelectionItem;

import java.util.ArrayList;
import java.util.List;

public class WebSectionMultiSelectItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {


    public static class HolderSchema extends ViewHolderBaseSchema {
        public List<String> selectedItemIds;
        public List<SelectionItem> selectionItems;
        /**
         * Holds the CheckBox views in the same order as selectionItems, so box i belongs to item
         * i.
         */
        public List<CheckBox> checkBoxList;
        public boolean isLoaded = false;

        public HolderSchema() {

        }
    }

    private TextView mTitleText;
    private LinearLayout mListWrapper;

    public static final int ViewType = 1114;

    public WebSectionMultiSelectItemViewHolder(Context context, View view) {
        super(context, view);

        itemView.setClickable(true);

        mTitleText = (TextView)itemView.findViewById(R.id.title_text);
        mListWrapper = (LinearLayout) itemView.findViewById(R.id.check_list_wrapper);

        itemView.setOnClickListener(this);
    }

    public static WebSectionMultiSelectItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener){

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.web_section_multi_select_item_viewholder, parent, false);
        WebSectionMultiSelectItemViewHolder holder = new WebSectionMultiSelectItemViewHolder(context, v);
        holder.setOnItemClickListener(listener);
        return holder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        HolderSchema holderData = (HolderSchema) data;

        if (holderData.isLoaded) {  // Already bound, nothing to do
            return;
        }
        // A new list is created on the first bind of this schema, and the boxes are added in the
        // loop below.
        holderData.checkBoxList = new ArrayList<CheckBox>();

        mTitleText.setText(holderData.title);

        for (SelectionItem item : holderData.selectionItems) {
            // selectedItemIds must be non-null, because the scan iterates over it for every item.
            boolean checkBoxSelected = this.isCheckBoxSelected(holderData.selectedItemIds, item.key);
            CheckBox mCheckBox = new CheckBox(mContext);
            // The box starts checked only if its key was already selected; later taps change the
            // box itself, not selectedItemIds.
            mCheckBox.setChecked(checkBoxSelected);
            mCheckBox.setText(item.value);
            holderData.checkBoxList.add(mCheckBox);
            mListWrapper.addView(mCheckBox);
        }
        this.setOnItemClickListener(mItemClickListener);
        // The tag lets click handling recover the schema and its checkBoxList from the view.
        mViewRoot.setTag(holderData);
        holderData.isLoaded = true;
    }

    private boolean isCheckBoxSelected(List<String> selectedIds, String key) {
        // Each id must be non-null because equals is called on it, while a null key simply matches
        // nothing. For example, ids [a, c] with key c return true on the second comparison.
        for (String id: selectedIds) {
            if (id.equals(key)) {
                return true;
            }
        }
        return false;
    }
}
