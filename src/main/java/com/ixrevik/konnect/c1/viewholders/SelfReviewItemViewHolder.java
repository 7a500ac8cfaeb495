/*
 * Binds a row showing the user's own review of a school: header text, an optional review title and
 * message, and a star rating. Tapping opens a ReviewSchoolDialog seeded with the schema's
 * reviewItem. When the dialog completes, the edited review replaces reviewItem in the same schema
 * and is given the row's schoolId. It is then reported to the item click listener as REVIEW_SAVED.
 * onBind stores the schema as the root view's tag and onClick reads it back from the clicked
 * view's tag, so a tap relies on a prior bind.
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
import com.ixrevik.konnect.c1.ui.widget.ReviewSchoolDialog;
import com.ixrevik.konnect.c1.util.Utils;

public class SelfReviewItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public final static int ViewType = 1000 + 95;
    // Views
    public TextView mHeaderTitle;
    public TextView mHeaderMeta;
    public TextView mRatingTitle;
    public TextView mRatingMessage;
    public RatingBar mRatingBar;

    /**
     * The constructor stamps type with this holder's simple class name, so every instance carries
     * it without the caller setting it.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public HolderSchema()
        {
            super();
            this.type = SelfReviewItemViewHolder.class.getSimpleName();
        }
        public String headerTitle;
        public String headerMeta;
        public String reviewTitle;
        public String reviewMessage;

        public String schoolId;
        public float  rating;

        public ReviewItemSchema reviewItem;
    }

    public SelfReviewItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        mContext = context;

        mHeaderTitle = (TextView) itemView.findViewById(R.id.header_title);
        mHeaderMeta = (TextView) itemView.findViewById(R.id.header_meta);
        mRatingTitle = (TextView) itemView.findViewById(R.id.rating_title);
        mRatingMessage = (TextView) itemView.findViewById(R.id.rating_message);
        mRatingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
    }

    public static SelfReviewItemViewHolder createViewHolder(Context mContext, ViewGroup parent, OnItemClickListener listener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.self_review_item_view_holder, parent, false);
        SelfReviewItemViewHolder rowViewHolder = new SelfReviewItemViewHolder(mContext, view);
        rowViewHolder.setOnItemClickListener(listener);
        return rowViewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object item) {
        super.onBind(context, position, item);
        final HolderSchema holderData = (HolderSchema) item;
        // Update views
        mHeaderTitle.setText(holderData.headerTitle);
        mHeaderMeta.setText(holderData.headerMeta);
        // Empty or null title and message are hidden rather than shown blank. Both branches set
        // visibility explicitly so a recycled row does not keep the previous item's state.
        if (Utils.isNullOrEmpty(holderData.reviewTitle)) {
            mRatingTitle.setVisibility(View.GONE);
        } else {
            mRatingTitle.setText(holderData.reviewTitle);
            mRatingTitle.setVisibility(View.VISIBLE);
        }
        if (Utils.isNullOrEmpty(holderData.reviewMessage)) {
            mRatingMessage.setVisibility(View.GONE);
        } else {
            mRatingMessage.setText(holderData.reviewMessage);
            mRatingMessage.setVisibility(View.VISIBLE);
        }
        mRatingBar.setRating(holderData.rating);

        mViewRoot.setTag(holderData);
    }

    @Override
    public void onClick(View v) {
        HolderSchema holderData = (HolderSchema) v.getTag();
        ReviewSchoolDialog reviewDialog = new ReviewSchoolDialog(mContext, holderData.reviewItem);
        // Anonymous classes can only capture final locals under older Java rules, hence this final
        // copy of the schema.
        final HolderSchema holderData1 = holderData;
        reviewDialog.setOnCompleteListener(new ReviewSchoolDialog.OnCompleteInterface() {
            @Override
            public void complete(ReviewItemSchema result) {
                UserActions action = UserActions.REVIEW_SAVED;
                holderData1.reviewItem = result;
                // The row's schoolId is copied onto the returned review so that the saved review
                // always carries it.
                holderData1.reviewItem.schoolId = holderData1.schoolId;
                // The adapter position is read when the dialog completes, and the listener
                // receives the whole schema, not only the review.
                mItemClickListener.onItemClick(itemView, getPosition(), holderData1, action);

            }
        });
        // The completion listener is attached before the dialog is shown.
        reviewDialog.show();
    }
}
