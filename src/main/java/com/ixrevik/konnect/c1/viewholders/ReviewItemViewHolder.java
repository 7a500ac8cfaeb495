/*
 * Binds one review row. The header title and meta are set directly, while the review title,
 * message and date each go through setTextOrHideIfNullEmpty. The rating appears only as stars on a
 * RatingBar, with no numeric label. After binding, the schema is stored as the root view's tag,
 * and HolderSchema marks its type with this holder's simple class name when constructed.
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
import com.ixrevik.konnect.c1.schemas.response.Review.ReviewItemSchema;

public class ReviewItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 0x448;
    public TextView mHeaderTitle;
    public TextView mHeaderMeta;
    public TextView mRatingTitle;
    public TextView mRatingMessage;
    public TextView mRatingDate;
    public RatingBar mRatingBar;

    public ReviewItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        mContext = context;

        mHeaderTitle = (TextView) itemView.findViewById(R.id.header_title);
        mHeaderMeta = (TextView) itemView.findViewById(R.id.header_meta);
        mRatingTitle = (TextView) itemView.findViewById(R.id.rating_title);
        mRatingMessage = (TextView) itemView.findViewById(R.id.rating_message);
        mRatingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
        mRatingDate = (TextView) itemView.findViewById(R.id.rating_date);
    }

    public static ReviewItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_item_view_holder, parent, false);
        ReviewItemViewHolder holder = new ReviewItemViewHolder(context, view);
        holder.setOnItemClickListener(onItemClickListener);
        return holder;
    }

    public void onBind(Context context, final int position, Object data) {
        super.onBind(context, position, data);
        final HolderSchema holderData = (HolderSchema) data;
        // Header fields are set unconditionally, so a null here clears any text left from the
        // previous item shown in this recycled row.
        mHeaderTitle.setText(holderData.headerTitle);
        mHeaderMeta.setText(holderData.headerMeta);

        setTextOrHideIfNullEmpty(mRatingTitle, holderData.reviewTitle);
        setTextOrHideIfNullEmpty(mRatingMessage, holderData.reviewMessage);
        setTextOrHideIfNullEmpty(mRatingDate, holderData.reviewDate);

        // setRating rounds the float to the bar's step size from the layout; the exact value stays
        // in the schema.
        mRatingBar.setRating(holderData.rating);

        mViewRoot.setTag(holderData);
    }

    // Holding Schema
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String headerTitle, headerMeta;
        public float rating;
        public ReviewItemSchema reviewItem;
        /**
         * reviewTitle, reviewMessage and reviewDate are plain display strings; the date is shown
         * as given, with no parsing or formatting here.
         */
        public String schoolId, reviewTitle, reviewMessage, reviewDate;

        public HolderSchema() {
            super();
            // type becomes "ReviewItemViewHolder" for every instance, so callers need not set it.
            type = ReviewItemViewHolder.class.getSimpleName();
        }
    }
}
