package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

/**
 * Read-only follow-up entry showing the last note, the next follow-up date with a calendar icon,
 * and the creation date.
 */
public class EnquiryFollowupItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder{

    /**
     * Use this constant as view type when creating view holder
     */
    public static final int ViewType = 1081;

    private TextView mLastFollowupNote;
    private TextView mNextFollowUpTime;
    private TextView mDateCreated;
    private LinearLayout mCalWrapper;
    private ImageView mCalImage;

    public EnquiryFollowupItemViewHolder(Context context, View v) {
        super(context, v);
        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        mContext = context;

        mLastFollowupNote = (TextView) itemView.findViewById(R.id.followup_text);
        mCalWrapper = (LinearLayout) itemView.findViewById(R.id.cal_wrapper);
        mCalImage = (ImageView) itemView.findViewById(R.id.cal_image);
        mNextFollowUpTime = (TextView) itemView.findViewById(R.id.cal_text);
        mDateCreated = (TextView) itemView.findViewById(R.id.date_created);
    }

    /**
     * Use this create method to create the ViewHolder for EnquiryFollowupItemViewHolder
     * @param context
     * @param parent
     * @param itemClickListener
     * @return
     */
    public static EnquiryFollowupItemViewHolder createViewHolder(Context context, ViewGroup parent,
                                                                 OnItemClickListener itemClickListener) {

        // setup the view that should be shown on RecyclerView using the
        // group passed to it
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.enquiry_followup_viewholder_item, parent, false);

        EnquiryFollowupItemViewHolder holder = new EnquiryFollowupItemViewHolder(context, v);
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

        // A null or empty note hides the view instead of showing blank text.
        if(holderData.lastFollowupNote == null || holderData.lastFollowupNote.isEmpty())
            mLastFollowupNote.setVisibility(View.GONE);
        else{
            mLastFollowupNote.setVisibility(View.VISIBLE);
            mLastFollowupNote.setText(holderData.lastFollowupNote);
        }

        // Only a positive time shows the calendar block; 0 or less hides it.
        if(holderData.nextFollowupTime > 0){
            mCalWrapper.setVisibility(View.VISIBLE);
            // The icon is tinted with the same accent colour used for the selected interest level.
            // The hidden branch leaves the tint unchanged.
            mCalImage.getDrawable().setColorFilter(Color.parseColor("#00BCD4"), PorterDuff.Mode.MULTIPLY);
        }
        else{
            mCalWrapper.setVisibility(View.GONE);
        }

        // Both dates are formatted even when the calendar block is hidden.
        setTimeStringFromTimestamp(mNextFollowUpTime, holderData.nextFollowupTime);
        setTimeStringFromTimestamp(mDateCreated, holderData.entryTime);

        setOnItemClickListener(mItemClickListener);

        // assign the schema to the tag which can be later used in the methods.
        mViewRoot.setTag(data);
    }

    /**
     * The pattern gives a two-digit day, a short month name and a four-digit year. Always returns
     * true.
     */
    private boolean setTimeStringFromTimestamp(TextView view, long timestamp){

        String s = Utils.getDateInFormat(timestamp, "dd MMM, yyyy");
        view.setText(s);

        return true;
    }

    /**
     * Times are the timestamps passed to Utils.getDateInFormat; a nextFollowupTime of 0 or less
     * means none is scheduled.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {

        public String lastFollowupNote;
        public long nextFollowupTime;
        public long entryTime;

    }

}
