/*
 * Holds review dashboard data for the presenter. createLoader makes a ResponseLoader that targets
 * ReviewDashboardSchema. readDataFromLoaderObject flattens the result into row schemas: a banner
 * with the average rating and review count, a divider, then one row per review. It also keeps the
 * entity title, which the fragment reads through getPageTitle.
 */
package com.ixrevik.konnect.c1.activities.school.review_dashboard;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Review.ReviewDashboardSchema;
import com.ixrevik.konnect.c1.schemas.response.Review.ReviewItemSchema;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ReviewBannerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ReviewItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;

public class ReviewDashboardModel extends ModelBase {
    private static final String TAG = LogUtils.makeLogTag(ReviewDashboardModel.class);

    private MixedDataListSchema mData;
    private String mPageTitle;

    public ReviewDashboardModel(Context mContext) {
        super(mContext);
    }

    public MixedDataListSchema getData() {
        return mData;
    }

    public String getPageTitle() {
        return mPageTitle;
    }

    @Override
    public boolean readDataFromLoaderObject(Object tResponse, QueryEnum query, Uri loaderUri){
        ReviewDashboardSchema receivedData = (ReviewDashboardSchema) tResponse;

        boolean isValid = receivedData != null && receivedData.reviewItemList != null;
        if(isValid) {
            mData = getMixedDataFromLoaderData(receivedData);
            mPageTitle = receivedData.entityObject.title;
        }
        return isValid;
    }

    /**
     * Row order is fixed: banner at index 0, divider at 1, then reviews from index 2 in response
     * order. An empty review list still yields the banner and the divider.
     */
    private MixedDataListSchema getMixedDataFromLoaderData(ReviewDashboardSchema loaderData) {
        MixedDataListSchema result = new MixedDataListSchema();
        result.dataList = new ArrayList<>();
        result.dataList.add(getReviewBannerItem(loaderData));
        if(loaderData.reviewItemList != null) {
            result.dataList.add(DividerItemViewHolder.getDividerData());
            for(ReviewItemSchema reviewItem : loaderData.reviewItemList) {
                result.dataList.add(getReviewItem(reviewItem));
            }
        }
        return result;
    }

    /**
     * The subline is the student's name followed by "'s guardian". reviewDate is unboxed with
     * longValue and formatted as dd/MM/yyyy, so it must be non-null. The source item is kept as
     * backingData.
     */
    private ViewHolderBaseSchema getReviewItem(ReviewItemSchema reviewItem) {
        ReviewItemViewHolder.HolderSchema result = new ReviewItemViewHolder.HolderSchema();
        result.headerTitle = reviewItem.reviewerName;
        result.headerMeta = reviewItem.studentName + "'s guardian";
        result.reviewTitle = reviewItem.reviewTitle;
        result.reviewMessage = reviewItem.reviewMessage;
        result.rating = reviewItem.rating;
        result.reviewDate = Utils.getDateInFormat(reviewItem.reviewDate.longValue(), "dd/MM/yyyy");
        result.backingData = reviewItem;
        return result;
    }

    /**
     * With no reviews the rating stays 0 and the meta reads "Total 0 reviews".
     */
    private ViewHolderBaseSchema getReviewBannerItem(ReviewDashboardSchema loaderData) {
        ReviewBannerItemViewHolder.HolderSchema result = new ReviewBannerItemViewHolder.HolderSchema();
        int totalRatings = getTotalRatings(loaderData);
        result.headerTitle = loaderData.entityObject.title;
        result.rating = 0;
        int reviewCount = 0;
        if(loaderData.reviewItemList != null && loaderData.reviewItemList.size() > 0) {
            reviewCount = loaderData.reviewItemList.size();
            // Average rounded down to one decimal place
            result.rating = ((totalRatings * 10) / reviewCount) * 0.1f;
        }
        result.headerMeta = "Total " + String.valueOf(reviewCount) + " reviews";
        return result;
    }

    /**
     * Adds every rating into an int. The list must be non-null, which readDataFromLoaderObject
     * checks before any rows are built.
     */
    private int getTotalRatings(ReviewDashboardSchema loaderData) {
        int result = 0;
        for(ReviewItemSchema reviewItem : loaderData.reviewItemList) {
            result += reviewItem.rating;
        }
        return result;
    }

    @Override
    public Loader<Object> createLoader(int queryId, Uri loaderUri, @Nullable Bundle args) {
        Loader<Object> result = null;
        if(queryId == ModelQueryEnumBase.LOAD.getId()) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = loaderUri;
            query.classType = new TypeToken<ReviewDashboardSchema>(){}.getType();
            result = new ResponseLoader(mContext, query);
        }
        return result;
    }
}
