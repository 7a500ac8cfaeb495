/*
 * Fills a statistics card from the bound item, showing values as given: a title and subtitle,
 * counts of connected and pending parents with their labels, and a progress bar with percentage
 * text and a label. The whole card is clickable, and the item is stored as the root view's tag.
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

public class ParentStatViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    static public final int ViewType = 1065;
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String subTitle;
        public int nConnectedParents;
        public String connectedText;
        public int nPendingParents;
        public String pendingText;
        public int nConnectedStudents;
        public int nPendingStudents;
        /**
         * Passed unchanged to ProgressBar.setProgress, which clamps it to the bar's range. With
         * the default maximum of 100, a value of 150 shows a full bar.
         */
        public int percentageConnected;
        public String percentageConnectedText;
        public String percentageConnectedLabel;
    }
    private TextView mTitleTextView;
    private TextView mSubTitleTextView;
    private TextView mPendingCountView;
    private TextView mPendingTextView;
    private TextView mConnectedCountView;
    private TextView mConnectedTextView;
    private ProgressBar mPercentageProgressView;
    private TextView mPercentageCountView;
    private TextView mPercentageTextView;

    public ParentStatViewHolder(Context context, View root) {
        super(context,root);
        // Makes the whole card a tap target, and taps go to this holder as the view's click
        // listener.
        itemView.setClickable(true);

        mTitleTextView=itemView.findViewById(R.id.title_text);
        mSubTitleTextView=itemView.findViewById(R.id.subtitle_text);
        mConnectedCountView=itemView.findViewById(R.id.connected_count);
        mConnectedTextView=itemView.findViewById(R.id.connected_text);
        // Pending parent counts are shown in the views with invited ids.
        mPendingCountView=itemView.findViewById(R.id.invited_count);
        mPendingTextView=itemView.findViewById(R.id.invited_text);
        mPercentageProgressView=itemView.findViewById(R.id.percentage_progress);
        mPercentageCountView=itemView.findViewById(R.id.percentage_count);
        mPercentageTextView=itemView.findViewById(R.id.percentage_text);
        itemView.setOnClickListener(this);
    }
    public static ParentStatViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.parent_state_viewholder_item, parent, false);
        ParentStatViewHolder viewHolder = new ParentStatViewHolder(context, root);
        // Registers the caller's listener at creation, and onBind later passes mItemClickListener
        // back to the same setter.
        viewHolder.setOnItemClickListener(itemClickListener);
        return viewHolder;
    }

    @Override
    public void onBind(final Context context, int position, Object item) {
        super.onBind(context,position,item);
        final HolderSchema HolderData = (HolderSchema) item;

        mTitleTextView.setText(HolderData.title);
        mSubTitleTextView.setText(HolderData.subTitle);
        // Counts are converted to strings because setText with an int argument is read as a string
        // resource id.
        mConnectedCountView.setText(String.valueOf(HolderData.nConnectedParents));
        mConnectedTextView.setText(HolderData.connectedText);
        mPendingCountView.setText(String.valueOf(HolderData.nPendingParents)) ;
        mPendingTextView.setText(HolderData.pendingText);
        mPercentageProgressView.setProgress(HolderData.percentageConnected);
        mPercentageCountView.setText(HolderData.percentageConnectedText);
        mPercentageTextView.setText(HolderData.percentageConnectedLabel);

        setOnItemClickListener(mItemClickListener);

        // Stores the bound item on the root view so it can be recovered from the view later.
        mViewRoot.setTag(HolderData);
    }
}
