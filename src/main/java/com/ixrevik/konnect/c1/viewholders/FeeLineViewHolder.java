/*
 * Binds one line of a fee summary in one of three modes, header, item or total, by showing the
 * matching sub-layout and hiding the others. Item rows show a description and a formatted payable
 * amount above a divider, while total rows show only the formatted amount. Each of
 * getHeaderSchema, getItemSchema and getTotalSchema sets just its mode flag, so callers must fill
 * in itemDescription and value before binding item or total rows.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class FeeLineViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1086;

    public LinearLayout headerLayout;
    public LinearLayout itemLayout;
    public LinearLayout totalLayout;
    public TextView description;
    public TextView payable;
    public TextView value;
    private View mDividerView1;

    public FeeLineViewHolder(Context context, View itemView) {
        super(context, itemView);

        mContext = context;

        headerLayout = itemView.findViewById(R.id.header_view);
        itemLayout = itemView.findViewById(R.id.item_view);
        totalLayout = itemView.findViewById(R.id.total_view);
        description = itemView.findViewById(R.id.item_value);
        payable = itemView.findViewById(R.id.payable_value);
        value = itemView.findViewById(R.id.value);
        mDividerView1 = itemView.findViewById(R.id.divider1);
    }

    public static FeeLineViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fee_line_viewholder, parent, false);

        FeeLineViewHolder viewHolder = new FeeLineViewHolder(context, itemView);
        // The list's click listener is handed to the base class when the holder is created.
        viewHolder.setOnItemClickListener(onItemClickListener);

        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object o) {
        super.onBind(context, position, o);

        HolderSchema schema = (HolderSchema) o;

        // The flags are tested in the order header, item, total, so a schema with several flags
        // set binds as the first of them; with none set, the visibilities from the previous bind
        // remain.
        if(schema.isHeader) {
            headerLayout.setVisibility(View.VISIBLE);
            itemLayout.setVisibility(View.GONE);
            mDividerView1.setVisibility(View.GONE);
            totalLayout.setVisibility(View.GONE);
        } else if(schema.isItem) {
            headerLayout.setVisibility(View.GONE);
            itemLayout.setVisibility(View.VISIBLE);
            mDividerView1.setVisibility(View.VISIBLE);
            totalLayout.setVisibility(View.GONE);
            description.setText(schema.itemDescription);
            // value must be decimal digits such as "1500"; a null or non-numeric value makes
            // Long.parseLong throw NumberFormatException.
            payable.setText(Utils.getStringFromAmount(Long.parseLong(schema.value)));
        } else if(schema.isTotal) {
            headerLayout.setVisibility(View.GONE);
            itemLayout.setVisibility(View.GONE);
            mDividerView1.setVisibility(View.GONE);
            totalLayout.setVisibility(View.VISIBLE);
            // Total rows parse value the same way but write it to the separate total text view.
            value.setText(Utils.getStringFromAmount(Long.parseLong(schema.value)));
        }
        mViewRoot.setTag(schema);
    }

    public static HolderSchema getHeaderSchema() {
        HolderSchema holderSchema = new HolderSchema();
        holderSchema.type = FeeLineViewHolder.class.getSimpleName();
        holderSchema.isHeader = true;

        return holderSchema;
    }

    public static HolderSchema getItemSchema() {
        HolderSchema holderSchema = new HolderSchema();
        holderSchema.type = FeeLineViewHolder.class.getSimpleName();
        holderSchema.isItem = true;

        return holderSchema;
    }

    public static HolderSchema getTotalSchema() {
        HolderSchema holderSchema = new HolderSchema();
        holderSchema.type = FeeLineViewHolder.class.getSimpleName();
        holderSchema.isTotal = true;

        return holderSchema;
    }

    /**
     * Schema for one summary line; the three factories each set exactly one of the mode flags.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {

        public boolean isHeader = false;
        public boolean isItem = false;
        public boolean isTotal = false;
        public String itemDescription;
        public String value;
        public String amount;
        public String discount;

        public HolderSchema() {
        }
    }
}
