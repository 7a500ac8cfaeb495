/*
 * Renders a divider row whose height, background colour and divider margins come from a
 * HolderSchema. The constructor snapshots the divider's layout margins, and onBind restores that
 * snapshot before applying isFull and verticalMargin, so each bind starts from the layout's own
 * margins. getDividerData and getFullDividerData build a default schema and a full-width one.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class DividerItemViewHolder  extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public final static int ViewType = 1040;

    private View  mDividerView;
    /**
     * Copy of the layout margins, made once; null when the divider's params are not
     * MarginLayoutParams.
     */
    private ViewGroup.MarginLayoutParams mDefaultMargins;

    public DividerItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemView.setClickable(true);

        mDividerView = itemView.findViewById(R.id.divider);
        ViewGroup.LayoutParams dividerLp = mDividerView.getLayoutParams();
        if (dividerLp instanceof ViewGroup.MarginLayoutParams) {
            // The copy constructor takes a snapshot; holding dividerLp itself would change along
            // with the margins set in onBind.
            mDefaultMargins = new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) dividerLp);
        }

        itemView.setOnClickListener(this);
    }



    public static DividerItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener clickListener) {
        View view;

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.divider_item_viewholder, parent, false);
        DividerItemViewHolder viewHolder = new DividerItemViewHolder(context, view);
        viewHolder.setOnItemClickListener(clickListener);

        return viewHolder;
    }

    @Override
    public void onBind(final Context context, int position, Object item) {
        HolderSchema schema = (HolderSchema) item;

        // A height of 0 leaves the layout params' height untouched; any other value is used as a
        // pixel height.
        if (schema.height != 0) {
            itemView.getLayoutParams().height = schema.height;
        }

        // Colour 0 leaves the background untouched, so a fully transparent colour can't be
        // requested this way.
        if (schema.color != 0) {
            itemView.setBackgroundColor(schema.color);
        }

        // Restore the layout's margins so a recycled row does not keep a previous item's margins.
        if (mDefaultMargins != null) {
            ((ViewGroup.MarginLayoutParams) mDividerView.getLayoutParams()).setMargins(
                    mDefaultMargins.leftMargin, mDefaultMargins.topMargin,
                    mDefaultMargins.rightMargin, mDefaultMargins.bottomMargin);
        }

        // isFull zeroes every margin, so the line spans the row's full width.
        if (schema.isFull) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)mDividerView.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);

        }
        // Applied after isFull, so it wins when both are set: verticalMargin 8 gives margins (0,
        // 8, 0, 8), which also clears the side margins.
        if (schema.verticalMargin != 0) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)mDividerView.getLayoutParams();
            lp.setMargins(0, schema.verticalMargin, 0, schema.verticalMargin);
        }

    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public int height;
        public int color;
        public int verticalMargin = 0;
        public Boolean isFull = false;
    }

    /**
     * Every field stays at its default, so onBind applies only the layout's own margins.
     */
    public static HolderSchema getDividerData() {
        HolderSchema schema = new HolderSchema();
        schema.type = DividerItemViewHolder.class.getSimpleName();
        schema.backingData = null;
        return schema;
    }
    public static ViewHolderBaseSchema getFullDividerData() {
        HolderSchema schema = new HolderSchema();
        schema.type = DividerItemViewHolder.class.getSimpleName();
        schema.backingData = null;
        schema.isFull = true;

        return schema;
    }

}
