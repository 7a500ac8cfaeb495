/*
 * Binds one class's fee summary onto a card: createViewHolder inflates the card layout, and the
 * constructor looks up the title, subtitle, icon and three fee text views once, so onBind only
 * writes into them. onBind reads a HolderSchema and formats the student count and the two pending
 * amounts. It derives the total due as their sum, loads the icon through Utils.loadImage and tags
 * the root view with the data. getSampleData builds a minimal schema for previewing the card.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class ClassFeeCardViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public TextView mTitleView;
    public TextView mSubTitleView;
    public ImageView mImageView;
    public TextView mPendingFeeView;
    public TextView mOtherFeeView;
    public TextView mTotalDueView;

    private Context mContext;


    public static final int ViewType = 1068;

    public ClassFeeCardViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemView.setOnClickListener(this);

        //Get all view references
        mTitleView = (TextView)itemView.findViewById(R.id.title_text);
        mSubTitleView = (TextView)itemView.findViewById(R.id.subtitle_text);
        mImageView = (ImageView)itemView.findViewById(R.id.class_icon);
        mPendingFeeView = (TextView)itemView.findViewById(R.id.pending_fee_value);
        mOtherFeeView = (TextView)itemView.findViewById(R.id.other_fee_value);
        mTotalDueView = (TextView)itemView.findViewById(R.id.total_due_value);
    }

    /* Static Creater Method ***********************************************************************/
    public static ClassFeeCardViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener l) {
        View vw = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_fee_card_container, parent, false);
        return new ClassFeeCardViewHolder(context, vw);
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        HolderSchema viewData = (HolderSchema)data;
        mTitleView.setText(viewData.title);
        mSubTitleView.setText(String.valueOf(viewData.nStudents) + " Students");

        mPendingFeeView.setText("INR " + viewData.pendingFee);
        mOtherFeeView.setText("INR " + viewData.pendingOther);

        // Worked example: pendingFee 1500 and pendingOther 250 give 1750, shown as "INR 1750"; the
        // sum is plain long arithmetic, so it wraps silently on overflow.
        long totalDue = viewData.pendingFee + viewData.pendingOther;
        mTotalDueView.setText("INR " + String.valueOf(totalDue));
        setOnItemClickListener(mItemClickListener);
        Utils.loadImage(viewData.imageUri, mImageView, mImageLoader);
        mViewRoot.setTag(viewData);
    }
    /* Sample Data Model ***************************************************************************/
    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema viewData = new HolderSchema();
        viewData.type = ClassFeeCardViewHolder.class.getSimpleName();
        viewData.title = "Preschool A";

        return viewData;
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public int nStudents = 0;
        public long pendingFee = 0;
        public long pendingOther = 0;
        public String imageUri;
    }
}
