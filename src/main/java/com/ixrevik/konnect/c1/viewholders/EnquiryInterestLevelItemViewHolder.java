/*
 * Binds a three-choice interest picker for an enquiry: low, mid and high, stored as interestLevel
 * 0, 1 and 2 in HolderSchema. On bind, the label for the stored level is drawn in the highlight
 * color and the other two in the default color. Tapping a choice's layout writes the new level
 * into the schema read from the row tag and recolors all three labels at once, without waiting for
 * a rebind. It then reports the change to the item click listener with
 * UserActions.UPDATE_ENQUIRY_INTEREST.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class EnquiryInterestLevelItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder{

    /**
     * Use this constant as view type when creating view holder
     */
    public static final int ViewType = 1084;

    /**
     * The images are looked up but never changed. Only the text labels change color, and the three
     * layouts take the clicks.
     */
    private ImageView lowInterestImage;
    private ImageView midInterestImage;
    private ImageView highInterestImage;
    private TextView lowInterestText;
    private TextView midInterestText;
    private TextView highInterestText;
    private LinearLayout lowInterestLayout;
    private LinearLayout midInterestLayout;
    private LinearLayout highInterestLayout;

    public EnquiryInterestLevelItemViewHolder(Context context, View v) {
        super(context, v);
        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        mContext = context;

        lowInterestImage = (ImageView) itemView.findViewById(R.id.low_interest_image);
        lowInterestText = (TextView) itemView.findViewById(R.id.low_interest_text);
        lowInterestLayout = (LinearLayout) itemView.findViewById(R.id.low_interest_layout);

        midInterestImage = (ImageView) itemView.findViewById(R.id.mid_interest_image);
        midInterestText = (TextView) itemView.findViewById(R.id.mid_interest_text);
        midInterestLayout = (LinearLayout) itemView.findViewById(R.id.mid_interest_layout);

        highInterestImage = (ImageView) itemView.findViewById(R.id.high_interest_image);
        highInterestText = (TextView) itemView.findViewById(R.id.high_interest_text);
        highInterestLayout = (LinearLayout) itemView.findViewById(R.id.high_interest_layout);
    }

    /**
     * Use this create method to create the ViewHolder for EnquiryInterestLevelItemViewHolder
     * @param context
     * @param parent
     * @param itemClickListener
     * @return
     */
    public static EnquiryInterestLevelItemViewHolder createViewHolder(Context context, ViewGroup parent,
                                                                      OnItemClickListener itemClickListener) {

        // setup the view that should be shown on RecyclerView using the
        // group passed to it
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.enquiry_interest_level_viewholder_item, parent, false);

        EnquiryInterestLevelItemViewHolder holder = new EnquiryInterestLevelItemViewHolder(context, v);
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

        // Each branch sets all three labels, so a recycled row cannot keep the previous item's
        // highlight. A level outside 0 to 2 matches no branch, and the labels keep the colors from
        // the last binding.
        if(holderData.interestLevel == 0){
            lowInterestText.setTextColor(Color.parseColor("#00BCD4"));
            midInterestText.setTextColor(Color.parseColor("#8a000000"));
            highInterestText.setTextColor(Color.parseColor("#8a000000"));
        }
        else if(holderData.interestLevel == 1){
            lowInterestText.setTextColor(Color.parseColor("#8a000000"));
            midInterestText.setTextColor(Color.parseColor("#00BCD4"));
            highInterestText.setTextColor(Color.parseColor("#8a000000"));
        }
        else if(holderData.interestLevel == 2){
            lowInterestText.setTextColor(Color.parseColor("#8a000000"));
            midInterestText.setTextColor(Color.parseColor("#8a000000"));
            highInterestText.setTextColor(Color.parseColor("#00BCD4"));
        }

        // Kept final so the click handlers can reach this holder's labels.
        final EnquiryInterestLevelItemViewHolder holder = this;

        // New listeners are set on every bind. Each one reads the schema from the row tag at click
        // time instead of capturing holderData.
        lowInterestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the choice is tapped, so it follows the row's current
                // place in the list.
                int position = getLayoutPosition();

                // With no listener set, a tap changes neither the schema nor the label colors.
                if(mItemClickListener != null){

                    HolderSchema holderData = (HolderSchema) EnquiryInterestLevelItemViewHolder.this.itemView.getTag();

                    // Example: with interestLevel 2 stored, tapping low sets it to 0, highlights
                    // the low label, dims mid and high, then notifies the listener with the same
                    // schema object.
                    holderData.interestLevel = 0;
                    holder.lowInterestText.setTextColor(Color.parseColor("#00BCD4"));
                    holder.midInterestText.setTextColor(Color.parseColor("#8a000000"));
                    holder.highInterestText.setTextColor(Color.parseColor("#8a000000"));
                    mItemClickListener.onItemClick(EnquiryInterestLevelItemViewHolder.this.itemView, position, holderData, UserActions.UPDATE_ENQUIRY_INTEREST);
                }
            }
        });

        // Same steps as the low choice, for level 1.
        midInterestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = getLayoutPosition();

                if(mItemClickListener != null){

                    HolderSchema holderData = (HolderSchema) EnquiryInterestLevelItemViewHolder.this.itemView.getTag();

                    holderData.interestLevel = 1;
                    holder.lowInterestText.setTextColor(Color.parseColor("#8a000000"));
                    holder.midInterestText.setTextColor(Color.parseColor("#00BCD4"));
                    holder.highInterestText.setTextColor(Color.parseColor("#8a000000"));
                    mItemClickListener.onItemClick(EnquiryInterestLevelItemViewHolder.this.itemView, position, holderData, UserActions.UPDATE_ENQUIRY_INTEREST);
                }
            }
        });

        // Same steps again, for level 2.
        highInterestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = getLayoutPosition();

                if(mItemClickListener != null){

                    HolderSchema holderData = (HolderSchema) EnquiryInterestLevelItemViewHolder.this.itemView.getTag();

                    holderData.interestLevel = 2;
                    holder.lowInterestText.setTextColor(Color.parseColor("#8a000000"));
                    holder.midInterestText.setTextColor(Color.parseColor("#8a000000"));
                    holder.highInterestText.setTextColor(Color.parseColor("#00BCD4"));
                    mItemClickListener.onItemClick(EnquiryInterestLevelItemViewHolder.this.itemView, position, holderData, UserActions.UPDATE_ENQUIRY_INTEREST);
                }
            }
        });

        setOnItemClickListener(mItemClickListener);

        // assign the schema to the tag which can be later used in the methods.
        mViewRoot.setTag(data);

    }

    /**
     * interestLevel is an int field, so it defaults to 0 and a new schema shows low interest
     * highlighted.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {

        public int interestLevel;
    }

}
