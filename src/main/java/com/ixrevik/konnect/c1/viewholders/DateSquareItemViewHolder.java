/*
 * Binds a selectable square cell, such as a date, showing a title and a subtitle. onBind sets the
 * action the cell's next click will report from its selection state, and tints the inner container
 * when the cell is selected. It greys both texts when the item is disabled and stores the schema
 * as the root view's tag for click handling. getSampleData returns a minimal item with a title and
 * no subtitle.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class DateSquareItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1057;
    private TextView mTitleView;
    private TextView mSubTitleText;
    private View mInnerContainer;

    public DateSquareItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemView.setClickable(true);
        mTitleView = (TextView) itemView.findViewById(R.id.title_view);
        mSubTitleText = (TextView) itemView.findViewById(R.id.subtitle_view);
        mInnerContainer = itemView.findViewById(R.id.inner_container);
        itemView.setOnClickListener(this);
    }

    public static DateSquareItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_square_viewholder_item, parent, false);
        DateSquareItemViewHolder viewHolder = new DateSquareItemViewHolder(context, itemView);
        viewHolder.setOnItemClickListener(itemClickListener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        HolderSchema item = (HolderSchema) data;
        mTitleView.setText(item.title);
        mSubTitleText.setText(item.subTitle);

        // The next click toggles the current selection state
        if (item.isSelected) {
            item.userAction = UserActions.UNCHECK;
            mInnerContainer.setBackgroundColor(mContext.getResources().getColor(R.color.theme_primary_200));
        } else {
            item.userAction = UserActions.CHECK;
            mInnerContainer.setBackgroundColor(Color.TRANSPARENT);
        }

        // Disabled changes only the text colour. The click listener below is registered either
        // way, so a tap on a disabled cell still reaches the listener with the schema attached.
        if (item.isDisabled) {
            mTitleView.setTextColor(mContext.getResources().getColor(R.color.body_text_disabled));
            mSubTitleText.setTextColor(mContext.getResources().getColor(R.color.body_text_disabled));
        } else {
            mTitleView.setTextColor(mContext.getResources().getColor(R.color.body_text_2));
            mSubTitleText.setTextColor(mContext.getResources().getColor(R.color.body_text_2));
        }

        // Re-registers, on every bind, the listener the base class already holds.
        this.setOnItemClickListener(mItemClickListener);

        mViewRoot.setTag(item);
    }

    /**
     * Extra fields for this cell; onBind reads the title, selection and disabled flags, and the
     * user action, from the base schema.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String subTitle;
        public String imageUri;
    }

    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema item = new HolderSchema();
        item.type = DateSquareItemViewHolder.class.getSimpleName();
        item.title = "Sample Singh";
        item.backingData = null;
        item.subTitle = null;
        return item;
    }
}
