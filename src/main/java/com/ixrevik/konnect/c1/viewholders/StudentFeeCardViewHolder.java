/*
 * Binds one student's fee summary to a list card. createViewHolder inflates the card, the
 * constructor looks up every child view once and makes the whole card clickable, and onBind fills
 * those views from the HolderSchema passed in as the item. Amounts are shown as "INR " followed by
 * the raw long value, and the remaining fee is computed rather than stored. The delay block, made
 * up of a divider, a message and the due details, is shown only when the schema flags a delay.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class StudentFeeCardViewHolder extends ViewHolderBase implements View.OnClickListener,IViewHolder {
    /**
     * View type code that tells this card apart from the list's other item kinds.
     */
    public static final int ViewType = 1069;
    private Context mContext;
    public TextView mTitleView;
    public TextView mSubTitleView;
    public ImageView mImageView;
    public TextView totalFeeView;
    public TextView feePaidView;
    public TextView remainingFeeView;
    public TextView dueType;
    public TextView dueDate;
    public TextView dueValue;

    private View mDividerView;
    private TextView delay_text;
    public LinearLayout delay_layout;


    public StudentFeeCardViewHolder(Context context, View itemView){
        super(context,itemView);
        mTitleView = (TextView) itemView.findViewById(R.id.title_text);
        mSubTitleView = (TextView) itemView.findViewById(R.id.subtitle_text);
        mImageView = (ImageView) itemView.findViewById(R.id.student_icon);
        totalFeeView = (TextView) itemView.findViewById(R.id.total_fee_value);
        feePaidView = (TextView) itemView.findViewById(R.id.fee_paid_value);
        remainingFeeView = (TextView) itemView.findViewById(R.id.remaining_fee_value);
        dueType = (TextView) itemView.findViewById(R.id.due_type);
        dueDate= (TextView) itemView.findViewById(R.id.due_date);
        dueValue = (TextView) itemView.findViewById(R.id.due_value);
        mDividerView = itemView.findViewById(R.id.divider);
        delay_text = (TextView)itemView.findViewById(R.id.delay_message);
        delay_layout =(LinearLayout) itemView.findViewById(R.id.delay_layout);


        itemView.setOnClickListener(this);

    }

    public static StudentFeeCardViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener clickListener) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflating against the parent with attachToRoot false gives the card its parent's layout
        // params but leaves attaching the view to the list.
        View rootView = layoutInflater.inflate(R.layout.student_fee_card_container, parent, false);
        StudentFeeCardViewHolder viewHolder = new StudentFeeCardViewHolder(context, rootView);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object item) {

        // The item must be this class's HolderSchema; any other object fails here with a
        // ClassCastException.
        HolderSchema schema = (HolderSchema) item;

        mTitleView.setText(schema.title);
        Utils.loadImage(schema.imageUri, mImageView, mImageLoader);

        totalFeeView.setText("INR "+schema.totalFee);
        feePaidView.setText("INR "+schema.paidFee);

        // The remaining fee is derived on every bind: with a total of 80000 and 30000 paid, this
        // shows "INR 50000". It goes negative if paidFee exceeds totalFee.
        long feeRem = schema.totalFee-schema.paidFee;
        remainingFeeView.setText("INR "+feeRem );

        // Both branches set all three delay views, so a recycled card never keeps the visibility
        // left by its previous item. The due fields are written only when the block is shown.
        if(schema.isDelay == false) {
            delay_text.setVisibility(View.GONE);
            mDividerView.setVisibility(View.GONE);
            delay_layout.setVisibility(View.GONE);
        }else{
            delay_text.setVisibility(View.VISIBLE);
            mDividerView.setVisibility(View.VISIBLE);
            delay_layout.setVisibility(View.VISIBLE);

            dueType.setText(schema.dueType);
            // A missing due date hides its view, so no stale date from an earlier item is left on
            // screen.
            if(schema.dueDate != null) {
                dueDate.setText(schema.dueDate);
                dueDate.setVisibility(View.VISIBLE);
            } else
                dueDate.setVisibility(View.GONE);
            dueValue.setText("INR "+String.valueOf(schema.dueAmount));
        }

        setOnItemClickListener(mItemClickListener);
        // The schema is stored as the root view's tag, so a click handler can get back to the
        // bound item.
        mViewRoot.setTag(schema);

    }



    /**
     * isDelay is left false, so a preview built from this sample shows only the totals and no
     * delay block.
     */
    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema schema = new HolderSchema();
        schema.type = StudentFeeCardViewHolder.class.getSimpleName();
        schema.title = "Meera Joshi";
        schema.imageUri = String.valueOf(R.drawable.kid_dummy_image);

        schema.totalFee = 80000;
        schema.paidFee = 30000;


        return schema;
    }




    /**
     * Per-item data read by onBind. The amounts are longs that default to zero, and dueType,
     * dueAmount and dueDate are used only when isDelay is true.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String imageUri;

        public long totalFee = 0;
        public long paidFee = 0;

        public boolean isDelay = false;
        public String dueType;
        public long dueAmount = 0;
        public String dueDate;
    }

}
