/*
 * Binds a review summary banner: the header title and meta text, plus one rating value shown both
 * as stars on a RatingBar and as a number with one decimal place. The schema sets its own type in
 * its constructor, so each new HolderSchema is already marked for this holder.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class ReviewBannerItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 0x449;
    public TextView mHeaderTitle;
    public TextView mHeaderMeta;
    public TextView mRatingValue;
    public RatingBar mRatingBar;

    public ReviewBannerItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        mContext = context;

        mHeaderTitle = (TextView) itemView.findViewById(R.id.header_title);
        mHeaderMeta = (TextView) itemView.findViewById(R.id.header_meta);
        mRatingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
        mRatingValue = (TextView) itemView.findViewById(R.id.rating_value);
    }

    public static ReviewBannerItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_banner_item_view_holder, parent, false);
        ReviewBannerItemViewHolder holder = new ReviewBannerItemViewHolder(context, view);
        holder.setOnItemClickListener(onItemClickListener);
        return holder;
    }

    public void onBind(Context context, final int position, Object data) {
        super.onBind(context, position, data);
        final HolderSchema holderData = (HolderSchema) data;
        mHeaderTitle.setText(holderData.headerTitle);
        mHeaderMeta.setText(holderData.headerMeta);
        // The float goes straight to the bar, which rounds it to the bar's step size from the
        // layout.
        mRatingBar.setRating(holderData.rating);
        // Uses one fractional digit in the default locale, e.g. 3.75f gives "3.8" and 4f gives
        // "4.0"; in locales with a decimal comma it reads "3,8".
        mRatingValue.setText(String.format("%.1f", holderData.rating));

        // The bound schema is kept as the root view's tag so it can be read back with getTag.
        mViewRoot.setTag(holderData);
    }

    // Holding Schema
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String schoolId;
        public String headerTitle, headerMeta;
        public float rating;

        public HolderSchema() {
            super();
            // type becomes "ReviewBannerItemViewHolder", the simple class name, for every instance
            // regardless of how it is created.
            type = ReviewBannerItemViewHolder.class.getSimpleName();
        }
    }
}
