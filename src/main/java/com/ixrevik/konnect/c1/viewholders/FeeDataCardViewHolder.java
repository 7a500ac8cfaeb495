/*
 * Shows a card with the total, paid and remaining fee amounts, each prefixed with "INR ". onBind
 * computes the remaining amount as total minus paid instead of reading it from the data. The
 * constructor caches the three views and sends clicks anywhere on the card to this holder.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class FeeDataCardViewHolder extends ViewHolderBase
        implements View.OnClickListener,
        IViewHolder
{

    public static final int ViewType = 1074;

    private Context mContext;

    public TextView mTotalFeeView;
    public TextView mPaidFeeView;
    public TextView mRemainingFeeView;



    public FeeDataCardViewHolder(Context context, View view) {
        super(context, view);
        view.setOnClickListener(this);

        mTotalFeeView = (TextView) itemView.findViewById(R.id.total_fee_value);
        mPaidFeeView = (TextView) itemView.findViewById(R.id.fee_paid_value);
        mRemainingFeeView = (TextView) itemView.findViewById(R.id.remaining_fee_value);
    }

    public static FeeDataCardViewHolder createViewHolder(
            Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.fee_data_card_viewholder, parent, false);
        FeeDataCardViewHolder vh = new FeeDataCardViewHolder(context, itemView);
        return vh;
    }

    @Override
    public void onBind(Context context, int position, Object item) {
        final HolderSchema holderSchemaData = ((HolderSchema)item);

        // Long values are joined as plain digits without grouping, so 80000 shows as "INR 80000".
        mTotalFeeView.setText("INR " + holderSchemaData.totalFee);
        mPaidFeeView.setText("INR " + holderSchemaData.feePaid);

        // The sample data gives 80000 - 30000 = 50000; a paid amount larger than the total makes
        // the result negative, which is shown with a minus sign.
        long remainingFee = holderSchemaData.totalFee - holderSchemaData.feePaid;

        mRemainingFeeView.setText("INR "+  String.valueOf(remainingFee));

        mViewRoot.setTag(holderSchemaData);
    }


    /**
     * Both amounts default to 0, so an unset schema shows "INR 0" in all three views.
     */
    public static class  HolderSchema extends  ViewHolderBaseSchema{
        public long totalFee = 0;
        public long feePaid = 0;
    }

    /**
     * Sample card with 80000 total and 30000 paid, which onBind turns into 50000 remaining.
     */
    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema holderSchemaData = new HolderSchema();
        holderSchemaData.type = FeeDataCardViewHolder.class.getSimpleName();
        holderSchemaData.totalFee = 80000L;
        holderSchemaData.feePaid = 30000L;

        return holderSchemaData;
    }
}
