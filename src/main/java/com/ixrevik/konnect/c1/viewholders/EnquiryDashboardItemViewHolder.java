package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

/**
 * Dashboard row showing a title with optional description, meta and state texts, and an optional
 * background colour.
 */
public class EnquiryDashboardItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder{

    /**
     * Use this constant as view type when creating view holder
     */
    public static final int ViewType = 1080;

    private TextView mTitleView;
    private TextView mMetaTextView;
    private TextView mStateView;
    private TextView mDescView;

    public EnquiryDashboardItemViewHolder(Context context, View v) {
        super(context, v);
        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        mContext = context;

        mTitleView = (TextView) itemView.findViewById(R.id.titleText);
        mMetaTextView = (TextView) itemView.findViewById(R.id.metaText);
        mDescView = (TextView) itemView.findViewById(R.id.descText);
        mStateView = (TextView) itemView.findViewById(R.id.stateText);
    }

    /**
     * Use this create method to create the ViewHolder for EnquiryDashboardItemViewHolder
     * @param context
     * @param parent
     * @param itemClickListener
     * @return
     */
    public static EnquiryDashboardItemViewHolder createViewHolder(Context context, ViewGroup parent,
                                                                  OnItemClickListener itemClickListener) {

        // setup the view that should be shown on RecyclerView using the
        // group passed to it
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.enquiry_dashboard_viewholder_item, parent, false);

        EnquiryDashboardItemViewHolder holder = new EnquiryDashboardItemViewHolder(context, v);
        holder.setOnItemClickListener(itemClickListener);

        return holder;
    }

    /**
     * Method is called 'by the ViewHolder' when a View recycle this 'holder'.
     * The adapter calls this method to have the data displayed on this holder.
     * @param position
     * @param data
     */
    @Override
    public void onBind(Context context, int position, Object data) {
        super.onBind(context, position, data);

        HolderSchema holderData = (HolderSchema) data;

        mTitleView.setText(holderData.title);

        setTextOrHideIfNullEmpty(mDescView, holderData.description);
        setTextOrHideIfNullEmpty(mMetaTextView, holderData.metaText);
        setTextOrHideIfNullEmpty(mStateView, holderData.state);

        // -1 means no colour and falls back to transparent, which also clears a colour left by a
        // recycled row. As an int colour -1 is opaque white, so white can't be requested through
        // this field.
        if(holderData.backgroundColor != -1)
            itemView.setBackgroundColor(holderData.backgroundColor);
        else
            itemView.setBackgroundColor(Color.TRANSPARENT);

        setOnItemClickListener(mItemClickListener);

        // assign the schema to the tag which can be later used in the methods.
        mViewRoot.setTag(data);

    }

    /**
     * title and backgroundColor are used in onBind but declared in ViewHolderBaseSchema.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String description;
        public String metaText;
        public String state;
    }

}
