/*
 * Shows a fee summary card with the total, paid and due amounts, each formatted by
 * Utils.getStringFromAmount, and a progress bar filled with the unpaid share. The constructor
 * caches the views and sends clicks anywhere on the card to this holder. createViewHolder inflates
 * the layout but does not pass on the item click listener. getSampleData gives a schema with 80000
 * total, 30000 paid and 50000 due.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class FeeAggregateDataCardViewHolder extends ViewHolderBase
        implements View.OnClickListener,
        IViewHolder
{
    public static final int ViewType = 1088;

    private Context mContext;

    public TextView mDueFee;
    public TextView dueFeeDesc;
    public TextView mTotalFee;
    public TextView totalFeeDesc;
    public TextView mPaidFee;
    public TextView paidFeeDesc;
    public ProgressBar mProgressBar;



    /**
     * The card's click listener is attached here in the constructor, so every instance gets it
     * whichever way it is created.
     */
    public FeeAggregateDataCardViewHolder(Context context, View view) {
        super(context, view);
        view.setOnClickListener(this);

        mDueFee = (TextView) itemView.findViewById(R.id.fee_due_value);
        dueFeeDesc = (TextView) itemView.findViewById(R.id.fee_due_value_description);
        mTotalFee = (TextView) itemView.findViewById(R.id.total_value);
        totalFeeDesc = (TextView) itemView.findViewById(R.id.total_value_description);
        mPaidFee = (TextView) itemView.findViewById(R.id.fee_paid_value);
        paidFeeDesc = (TextView) itemView.findViewById(R.id.fee_paid_value_description);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.ProgressBar);
    }

    public static FeeAggregateDataCardViewHolder createViewHolder(
            Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.fee_aggregate_data_card_viewholder, parent, false);
        FeeAggregateDataCardViewHolder vh = new FeeAggregateDataCardViewHolder(context, itemView);
        return vh;
    }

    @Override
    public void onBind(Context context, int position, Object item) {
        final HolderSchema holderSchemaData = ((HolderSchema)item);

        // The due amount comes straight from totalFeeDue rather than from total minus paid, so the
        // three figures shown are only as consistent as the data passed in.
        mTotalFee.setText(Utils.getStringFromAmount(holderSchemaData.totalFee));
        mPaidFee.setText(Utils.getStringFromAmount(holderSchemaData.totalFeePaid));
        mDueFee.setText(Utils.getStringFromAmount(holderSchemaData.totalFeeDue));
        // Casting paid to float makes the division fractional before truncation. The sample gives
        // 30000 * 100 / 80000 = 37.5, which becomes 37, and the bar is then set to 100 - 37 = 63,
        // the unpaid share. A totalFee of 0 gives NaN or Infinity rather than an exception.
        int progressPercent = (int)((float)holderSchemaData.totalFeePaid * 100 / holderSchemaData.totalFee) ;
        mProgressBar.setProgress((int)100-progressPercent);
        mViewRoot.setTag(holderSchemaData);
    }


    /**
     * Amounts are longs and default to 0 when the caller does not set them.
     */
    public static class  HolderSchema extends  ViewHolderBaseSchema{
        public long totalFee = 0;
        public long totalFeeDue = 0;
        public long totalFeePaid = 0;
    }

    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema holderSchemaData = new HolderSchema();
        holderSchemaData.type = FeeAggregateDataCardViewHolder.class.getSimpleName();
        holderSchemaData.totalFee = 80000L;
        holderSchemaData.totalFeeDue = 50000L;
        holderSchemaData.totalFeePaid = 30000L;

        return holderSchemaData;
    }
}
