/*
 * Shows four enquiry counts (total, converted, rejected and remaining) as numbers, and draws the
 * converted share of the total on a progress bar. createViewHolder inflates the layout and sets
 * the item click listener, the constructor caches the four text views and the bar, and onBind
 * writes the counts from a HolderSchema.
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

public class  EnquirySummeryItemViewHolder extends ViewHolderBase
                                        implements View.OnClickListener,
                                        IViewHolder
{
    public static final int ViewType = 1079;
    private TextView mTotal;
    private TextView mConverted;
    private TextView mRejected;
    private TextView mRemaining;
    private ProgressBar mProgressBar;

    public EnquirySummeryItemViewHolder(Context context, View view) {
        super(context, view);
        mContext = context;

        mTotal = (TextView) itemView.findViewById(R.id.total_text);
        mConverted = (TextView) itemView.findViewById(R.id.converted_text);
        mRejected = (TextView) itemView.findViewById(R.id.rejected_text);
        mRemaining = (TextView) itemView.findViewById(R.id.remaining_text);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
    }

    public static EnquirySummeryItemViewHolder createViewHolder(
            Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.enquiry_summery_viewholder_item, parent, false);
        EnquirySummeryItemViewHolder vh = new EnquirySummeryItemViewHolder(context, itemView);
        vh.setOnItemClickListener(onItemClickListener);
        return vh;
    }

    @Override
    public void onBind(Context context, int position, Object item) {
        super.onBind(context, position, item);

        final HolderSchema holderData = ((HolderSchema)item);

        // Each count goes through String.valueOf because setText with a bare int would be read as
        // a string resource id.
        mTotal.setText(String.valueOf(holderData.total));
        mRemaining.setText(String.valueOf(holderData.remaining));
        mRejected.setText(String.valueOf(holderData.rejected));
        mConverted.setText(String.valueOf(holderData.converted));

        // Dividing in double keeps the fraction until the final cast. For example, 30 converted
        // out of 80 gives 3000 / 80 = 37.5, truncated to 37. A total of 0 gives NaN or Infinity
        // instead of an exception, and the int cast turns these into 0 or Integer.MAX_VALUE.
        double converted = holderData.converted;
        double total = holderData.total;
        int progress = (int)((converted*100)/total);

        // Halves the bar's drawn height without changing the size it takes in the layout.
        mProgressBar.setScaleY(0.5f);
        mProgressBar.setProgress(progress);
    }

    /**
     * Counts shown by onBind exactly as given; remaining and rejected are not derived from total
     * or converted.
     */
    public static class  HolderSchema extends ViewHolderBaseSchema {
        public int total;
        public int converted;
        public int rejected;
        public int remaining;
    }
}
