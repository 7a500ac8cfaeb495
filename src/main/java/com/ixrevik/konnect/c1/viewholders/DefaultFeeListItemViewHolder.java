/*
 * Renders one fee row from a HolderSchema: createViewHolder inflates the layout and registers the
 * caller's click listener, the constructor caches the child views, and onBind fills them from the
 * schema and stores the schema as the root view's tag. The subtitle and fee description appear
 * only when non-empty, and the description colour falls back to a theme colour. getSampleData
 * builds a filled-in schema of this row's type.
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

public class DefaultFeeListItemViewHolder  extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    /**
     * View type code for this row kind; each holder class in this package declares its own
     * distinct value.
     */
    public final static int ViewType = 1089;

    private ImageView mImageView;
    private TextView  mTitleText;
    private TextView mSubTitleText;
    private TextView mFeeValue;
    private TextView mFeeValueDesc;

    public DefaultFeeListItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemView.setClickable(true);

        // The lookups run once here, so onBind, which runs on each rebind of a recycled view, does
        // not repeat them.
        mImageView = (ImageView) itemView.findViewById(R.id.profile_icon);
        mTitleText = (TextView) itemView.findViewById(R.id.title_text);
        mSubTitleText = (TextView) itemView.findViewById(R.id.subtitle_text);
        mFeeValue = (TextView) itemView.findViewById(R.id.fee_value);
        mFeeValueDesc = (TextView) itemView.findViewById(R.id.fee_detail_text);

        itemView.setOnClickListener(this);
    }



    public static DefaultFeeListItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener clickListener) {
        View view;

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.default_fee_list_viewholder_item, parent, false);
        DefaultFeeListItemViewHolder viewHolder = new DefaultFeeListItemViewHolder(context, view);
        viewHolder.setOnItemClickListener(clickListener);

        return viewHolder;
    }

    @Override
    public void onBind(final Context context, int position, Object item) {
        super.onBind(context, position, item);
        // The cast throws ClassCastException if the adapter passes this holder another holder's
        // schema.
        HolderSchema schema = (HolderSchema) item;

        mTitleText.setText(schema.title);
        mFeeValue.setText(schema.feeValue);
        Utils.loadImage(schema.imageUri, mImageView, mImageLoader);

        // Both null and "" hide the subtitle with GONE, so the row collapses instead of leaving a
        // blank line.
        if ((schema.subTitle != null) && (!schema.subTitle.isEmpty())) {
            mSubTitleText.setText(schema.subTitle);
            mSubTitleText.setVisibility(View.VISIBLE);
        } else {
            mSubTitleText.setVisibility(View.GONE);
        }

        if ((schema.feeValueDesc != null) && (!schema.feeValueDesc.isEmpty())) {
            mFeeValueDesc.setText(schema.feeValueDesc);
            mFeeValueDesc.setVisibility(View.VISIBLE);
            // A colour of 0 means unset, so fully transparent black can't be chosen and falls back
            // to body_text_2.
            if (schema.feeDescColor != 0) {
                mFeeValueDesc.setTextColor(schema.feeDescColor);
            } else {
                // The colour is set on every bind, so a recycled view does not keep the previous
                // item's custom colour.
                mFeeValueDesc.setTextColor(mContext.getResources().getColor(R.color.body_text_2));
            }
        } else {
            mFeeValueDesc.setVisibility(View.GONE);
        }

        setOnItemClickListener(mItemClickListener);

        mViewRoot.setTag(schema);
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String imageUri;
        public String subTitle;
        public String feeValue;
        public String feeValueDesc;
        /**
         * ARGB colour int for the description; 0 selects the default.
         */
        public int feeDescColor;
    }

    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema schema = new HolderSchema();
        schema.type = DefaultFeeListItemViewHolder.class.getSimpleName();
        schema.title = "Sample Singh";
        schema.subTitle = "Member";
        schema.feeValue = "INR 5,000";
        schema.feeValueDesc = "Delayed";
        return schema;
    }
}
