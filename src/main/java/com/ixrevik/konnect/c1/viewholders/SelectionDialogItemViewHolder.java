/*
 * Binds one row that shows a selection summary and, when tapped, opens a SelectionDialog over the
 * row's HolderSchema.selectionSet. onBind fills the title, prefix, background and edit indicator,
 * and stores the schema as the root view's tag. onClick reads the schema back from the item view's
 * tag, so a row must be bound before it is tapped. When the dialog finishes, the result is written
 * back into that same schema: the entity flags, selectedSet, title and validity. The title is then
 * redrawn through setTitleView.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.ui.widget.SelectionDialog;

import java.util.List;

public class SelectionDialogItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public final static int ViewType = 1000 + 54;
    // Views
    public TextView mTitleView;
    public View mPrefixWrapper;
    public TextView mPrefixTextView;
    public ImageView mPrefixImageView;
    public View editWrap;

    /**
     * Row state that outlives the view: onClick changes selectionSet entries, selectedSet, title
     * and isValid in place, so whoever holds this object sees the user's choice.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String defaultText;
        public String prefixText;

        public int titleColor;

        public List<SelectionDialog.SelectionEntitySchema>  selectionSet;
        public List<SelectionDialog.SelectionEntitySchema>  selectedSet;
        public boolean isCollectionRepresentorSelected;
    }


    public SelectionDialogItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        mContext = context;

        mPrefixWrapper = itemView.findViewById(R.id.prefix_wrapper);
        mPrefixTextView = (TextView) itemView.findViewById(R.id.prefix_text);
        mTitleView = (TextView) itemView.findViewById(R.id.action_title);
        editWrap = itemView.findViewById(R.id.edit_wrap);
    }

    public static SelectionDialogItemViewHolder createViewHolder(Context mContext, ViewGroup parent, OnItemClickListener listener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selection_dialog_item_view_holder, parent, false);
        SelectionDialogItemViewHolder rowViewHolder = new SelectionDialogItemViewHolder(mContext, view);
        rowViewHolder.setOnItemClickListener(listener);
        return rowViewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object item) {
        super.onBind(context, position, item);
        final HolderSchema holderData = (HolderSchema) item;
        // Update views
        // Title Text Handling
        setTitleView(holderData);

        // A null prefix hides the whole wrapper, while a non-null prefix, even an empty one, makes
        // the prefix text visible.
        if (holderData.prefixText != null) {
            mPrefixTextView.setVisibility(View.VISIBLE);
            mPrefixTextView.setText(holderData.prefixText);
        }
        else
            mPrefixWrapper.setVisibility(View.GONE);


        // Click Handler
        itemView.setOnClickListener(this);

        // Background color
        if (holderData.backgroundColor != -1)
            itemView.setBackgroundColor(holderData.backgroundColor);

        // The edit indicator appears only on enabled rows, which matches onClick ignoring taps
        // when isDisabled is set.
        if (!holderData.isDisabled) editWrap.setVisibility(View.VISIBLE);
        else editWrap.setVisibility(View.GONE);


        // onClick depends on this tag to recover the schema it must update.
        mViewRoot.setTag(holderData);
    }

    /**
     * An empty or null title falls back to defaultText in body_text_2. A real title uses
     * titleColor, where 0 means unset and maps to body_text_1. This is called again from the
     * dialog callback after title is rebuilt.
     */
    void setTitleView(HolderSchema holderData)
    {
        // Title Text Handling
        if (holderData.title == null || holderData.title.isEmpty())
        {
            mTitleView.setText(holderData.defaultText);
            mTitleView.setTextColor(mContext.getResources().getColor(R.color.body_text_2));
        }
        else
        {
            mTitleView.setText(holderData.title);
            if (holderData.titleColor != 0)
                mTitleView.setTextColor(holderData.titleColor);
            else
                mTitleView.setTextColor(mContext.getResources().getColor(R.color.body_text_1));
        }
    }

    @Override
    public void onClick(View v) {
        final HolderSchema holderData = (HolderSchema) itemView.getTag();
        // Disabled rows ignore taps entirely, so no dialog opens and the base click handling is
        // skipped too.
        if (holderData.isDisabled)
            return;
        SelectionDialog selectDialog = new SelectionDialog(mContext, "Select Students", holderData.selectionSet);
        selectDialog.show();
        // The handler captures holderData, so it updates the schema that was bound at tap time
        // even if the row is rebound before the dialog closes.
        selectDialog.setDialogResult(new SelectionDialog.SelectionDialogResult() {
            @Override
            public void finish(SelectionDialog.SelectionDialogResultSchema results) {
                // A null result or a null selection list leaves the schema untouched.
                if (results == null || results.selectedItems == null)
                    return;
                // Each entry's isSelected flag is resynced from the result list using indexOf,
                // which compares with equals; entries missing from the result are cleared.
                for (SelectionDialog.SelectionEntitySchema resultEntity : holderData.selectionSet)
                {
                    if (results.selectedItems.indexOf(resultEntity) == -1)
                        resultEntity.isSelected = false;
                    else
                        resultEntity.isSelected = true;
                }
                holderData.selectedSet = results.selectedItems;
                holderData.title = getSelectedItemString(results.selectedItems);
                holderData.isCollectionRepresentorSelected = results.isCollectionRepresentorSelected;
                // An empty result gives title "" and isValid false, so setTitleView then shows
                // defaultText in the secondary colour.
                holderData.isValid = !holderData.selectedSet.isEmpty();
                setTitleView(holderData);
            }
        });
        super.onClick(v);
    }

    /**
     * Joins entity names with ", " and no trailing separator: names A, B, C give "A, B, C", a
     * single name gives just that name, and an empty list gives "".
     */
    public static String getSelectedItemString(List<SelectionDialog.SelectionEntitySchema> selectedItems)
    {
        String retString = "";
        int pos = 0;
        int size = selectedItems.size();
        for (SelectionDialog.SelectionEntitySchema selectedItem : selectedItems)
        {
            boolean lastEntry = (pos == size - 1);
            String comma = lastEntry ? "" : ", ";
            retString += selectedItem.entityName + comma;
            pos++;
        }
        return retString;
    }

}
