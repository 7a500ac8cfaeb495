/*
 * Binds one label and amount line of a fee breakdown, formatting schema.value through
 * Utils.getStringFromAmount. Total lines show both dividers; other lines hide them, use a
 * secondary title colour, and become clickable through this holder and the base item click
 * listener.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class FeeLineItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1070;

    public TextView mTitleView;
    public TextView mValueView;
    private View mDividerView1;
    private View mDividerView2;


    public FeeLineItemViewHolder(Context context, View itemView) {
        super(context, itemView);

        mContext = context;

        mTitleView = itemView.findViewById(R.id.title);
        mValueView = itemView.findViewById(R.id.value);
        mDividerView1 = itemView.findViewById(R.id.divider1);
        mDividerView2 = itemView.findViewById(R.id.divider2);
    }

    public static FeeLineItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fee_line_item_viewholder, parent, false);

        FeeLineItemViewHolder viewHolder = new FeeLineItemViewHolder(context, itemView);
        // The factory hands the list's listener to the base class, and onBind passes the base's
        // mItemClickListener back through setOnItemClickListener for non-total rows.
        viewHolder.setOnItemClickListener(onItemClickListener);

        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object o) {
        super.onBind(context, position, o);

        HolderSchema schema = (HolderSchema) o;

        // Only total rows show the two dividers, and this branch makes no click or colour changes
        // for them.
        if(schema.isTotal) {
            mDividerView1.setVisibility(View.VISIBLE);
            mDividerView2.setVisibility(View.VISIBLE);
        } else {
            mDividerView1.setVisibility(View.GONE);
            mDividerView2.setVisibility(View.GONE);
            mTitleView.setTextColor(mContext.getResources().getColor(R.color.body_text_2));
            itemView.setOnClickListener(this);
            itemView.setClickable(true);
            setOnItemClickListener(mItemClickListener);
        }

        // A null title leaves the text view as it was.
        if(schema.title != null) {
            mTitleView.setText(schema.title);
        }

        // The value must be a whole-number string such as "8000", because Long.parseLong throws
        // NumberFormatException on anything else; a null value hides the amount view instead.
        if(schema.value != null) {
            mValueView.setText(Utils.getStringFromAmount(Long.parseLong(schema.value)));
            mValueView.setVisibility(View.VISIBLE);
        } else {
           mValueView.setVisibility(View.GONE);
        }

        mViewRoot.setTag(schema);
    }

    public static class HolderSchema extends ViewHolderBaseSchema {

        /**
         * The amount is held as decimal digits in a string and parsed to a long only at bind time.
         */
        public String value;
        public String amount;
        public String discount;
        public String lateFee;
        public boolean isTotal = false;

        public HolderSchema() {
        }
    }
}
