/*
 * Lets the user write a new review or edit an existing one: title and message are editable rows in
 * a RecyclerView, and the score comes from a RatingBar with a text tag beside it. The constructor
 * finds the views and stores the existing review before displayData, because getMixedListData both
 * reads that review and sets up the rating bar and tag. On OK, the review is filled from the rows,
 * the bar, the tag and the current user. The existing object is reused if there is one. It is
 * passed to the listener and the dialog is dismissed. Without a listener, OK just dismisses.
 */
package com.ixrevik.konnect.c1.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.edit_object.EditObjectModel;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.schemas.response.Review.ReviewItemSchema;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;

public class ReviewSchoolDialog extends Dialog implements View.OnClickListener {

    private RecyclerView mListView;
    private LinearLayoutManager mListLayoutManager;
    private MixedListAdapter mAdapter;
    private MixedDataListSchema mMixedDataList;
    private Button mOkButton, mCancelButton;
    OnCompleteInterface mCompleteListener;

    public TextView mHeaderTitle;
    public TextView mHeaderMeta;
    public TextView mRatingTitle;
    public TextView mRatingMessage;
    public RatingBar mRatingBar;
    private TextView mRatingTag;

    /**
     * May be null for a new review. When present it is prefilled into the views and later mutated
     * in place on OK, so the caller's own object ends up carrying the new values.
     */
    private ReviewItemSchema mExistingReview;

    public ReviewSchoolDialog(@NonNull Context context, ReviewItemSchema existingReview) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.review_school_dialog);

        mOkButton = findViewById(R.id.ok_action);

        mRatingTag = findViewById(R.id.rating_tag);

        mHeaderTitle = (TextView) findViewById(R.id.header_title);
        mHeaderMeta = (TextView) findViewById(R.id.header_meta);
        mRatingTitle = (TextView) findViewById(R.id.rating_title);
        mRatingMessage = (TextView) findViewById(R.id.rating_message);
        mRatingBar = (RatingBar) findViewById(R.id.rating_bar);

        // Keeps the tag text in step with the bar whenever the rating changes.
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                ReviewSchoolDialog.this.setRatingTag(rating);
            }
        });
        mOkButton.setOnClickListener((View.OnClickListener) this);

        mListView = (RecyclerView) findViewById(R.id.listView);
        mListLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mListLayoutManager);
        mExistingReview = existingReview;
        displayData();
    }

    /**
     * Maps whole ratings 1 to 5 to labels. Any other value, including 0 or a half step such as
     * 2.5, leaves "Not Rated". For example, 4.0 compares equal to 4 and gives "Like It".
     */
    private void setRatingTag(float rating) {
        String ratingStr = "Not Rated";
        if(rating == 1) {
            ratingStr = "Hate It";
        }
        else if(rating == 2) {
            ratingStr = "Dislike It";
        }
        else if(rating == 3) {
            ratingStr = "It's OK";
        }
        else if(rating == 4) {
            ratingStr = "Like It";
        }
        else if(rating == 5) {
            ratingStr = "Love It";
        }
        mRatingTag.setText(ratingStr);
    }

    /**
     * Builds the title and message rows, prefilled from the existing review or left null for a new
     * one. It also configures the rating bar and tag as a side effect, so it must run after those
     * views are found.
     */
    private MixedDataListSchema getMixedListData() {
        MixedDataListSchema mixedData = new MixedDataListSchema();

        mixedData.dataList = new ArrayList<>();

        ViewHolderBaseSchema nameHolder = EditTextListItemViewHolder.getNameTemplate("Title");
        // "review_title" and "review_message" are the keys onClick uses to read the edited text
        // back.
        nameHolder.id = "review_title";
        nameHolder.value = mExistingReview != null ? mExistingReview.reviewTitle : null;
        mixedData.dataList.add(nameHolder);

        ViewHolderBaseSchema messageHolder = EditTextListItemViewHolder.getFlexiLineTextTemplate("Message",1);
        messageHolder.id = "review_message";
        messageHolder.value = mExistingReview != null ? mExistingReview.reviewMessage : null;
        mixedData.dataList.add(messageHolder);
        // A new review gets a maximum of 5 and a rating of 0, which matches the "Not Rated" tag
        // below.
        int maxRating = mExistingReview != null ? mExistingReview.maxRating : 5;
        mRatingBar.setMax(maxRating);
        int rating = mExistingReview != null ? mExistingReview.rating : 0;
        mRatingBar.setRating(rating);
        String ratingTag = mExistingReview != null ? mExistingReview.ratingTag : "Not Rated";
        // Set after setRating, so the tag shown is the stored one even if the change listener
        // wrote a derived label.
        mRatingTag.setText(ratingTag);
        return mixedData;
    }

    private void displayData() {
        mMixedDataList = getMixedListData();
        mAdapter = new MixedListAdapter(getContext(), mMixedDataList);

        mListView.swapAdapter(mAdapter, false);
    }

    public void setOnCompleteListener(OnCompleteInterface completeListener) {
        mCompleteListener = completeListener;
    }

    @Override
    public void onClick(View view) {
        ReviewItemSchema review;

        // With no listener there is nobody to deliver to, so the review is not built at all.
        if(mCompleteListener == null) {
            dismiss();
            return;
        }

        if(mExistingReview != null) {
            review = mExistingReview;
        }
        else {
            review = new ReviewItemSchema();
        }
        review.reviewTitle = EditObjectModel.getEditHolderValue(mMixedDataList,"review_title");
        review.reviewMessage = EditObjectModel.getEditHolderValue(mMixedDataList,"review_message");
        // The cast truncates, so a bar showing 3.5 is saved as 3 while the tag was derived from
        // 3.5, giving "Not Rated".
        review.rating = (int) mRatingBar.getRating();
        review.maxRating = mRatingBar.getMax();
        review.ratingTag = mRatingTag.getText().toString();
        // Reviewer identity and date are overwritten on every save with the current user and time,
        // even when editing an existing review.
        review.reviewerName = Utils.getCurrentUserName();
        review.reviewerId = Utils.getCurrentUserId();
        review.reviewDate = Utils.getCurrentTimestamp();

        // The listener receives the filled review, and the dialog is dismissed afterwards.
        mCompleteListener.complete(review);
        dismiss();
    }

    public interface OnCompleteInterface {
        void complete(ReviewItemSchema review);
    }
}
