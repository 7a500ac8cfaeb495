/*
 * Draws a divider row whose width, background colour and inner margins come from a HolderSchema.
 * The two static factories build a plain divider or, with isFull set, one whose inner divider view
 * loses its margins. onBind applies only the fields that are set.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class VerticalDividerItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public static final int ViewType = 1058;
    private View mDividerView;

    /**
     * Registers this holder as the row's click handler, so even a divider row takes clicks.
     */
    public VerticalDividerItemViewHolder(Context context, View convertView) {
        super(context, convertView);
        itemView.setClickable(true);
        mDividerView = itemView.findViewById(R.id.divider);
        itemView.setOnClickListener(this);
    }

    public static VerticalDividerItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vertical_divider_item_viewholder, parent, false);
        VerticalDividerItemViewHolder holder = new VerticalDividerItemViewHolder(context, convertView);
        holder.setOnItemClickListener(listener);
        return holder;
    }

    @Override
    public void onBind(Context context, int position, Object object) {
        // Does not call super.onBind; a width or colour of 0 counts as unset and keeps the
        // inflated layout's value.
        final VerticalDividerItemViewHolder.HolderSchema holderData = (VerticalDividerItemViewHolder.HolderSchema) object;
        if (holderData.width != 0) {
            itemView.getLayoutParams().width = holderData.width;
        }
        if (holderData.color != 0) {
            itemView.setBackgroundColor(holderData.color);
        }
        if(holderData.isFull) {
            // The cast requires the divider's layout params to be MarginLayoutParams; zeroing them
            // lets it span the whole row.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mDividerView.getLayoutParams();
            params.setMargins(0,0,0,0);
        }
    }

    /**
     * Neither factory sets width or color, so both dividers keep the layout's own size and colour.
     */
    public static ViewHolderBaseSchema getDividerData() {
        VerticalDividerItemViewHolder.HolderSchema divider = new VerticalDividerItemViewHolder.HolderSchema();
        divider.type = VerticalDividerItemViewHolder.class.getSimpleName();
        divider.backingData = null;
        return divider;
    }

    public static ViewHolderBaseSchema getFullDividerData() {
        VerticalDividerItemViewHolder.HolderSchema divider = new VerticalDividerItemViewHolder.HolderSchema();
        divider.type = VerticalDividerItemViewHolder.class.getSimpleName();
        divider.backingData = null;
        divider.isFull = true;
        return divider;
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public int color;
        public int width;
        /**
         * A Boolean unboxed in onBind, so it must not be set to null.
         */
        public Boolean isFull = false;
    }
}
