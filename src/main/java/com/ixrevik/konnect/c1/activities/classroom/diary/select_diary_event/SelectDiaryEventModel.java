/*
 * Loads the list of diary activities and turns it into list rows. createLoader builds a
 * ResponseLoader that parses the response into a DiaryActivityResponse. readDataFromLoaderObject
 * receives that result and stores the converted rows, which the fragment reads through
 * getMixedListData. Each row is a default list item showing the activity's title, description and
 * small image, and it keeps the activity itself so that a tap can get it back.
 */
package com.ixrevik.konnect.c1.activities.classroom.diary.select_diary_event;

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
import com.ixrevik.konnect.c1.schemas.response.Diary.DiaryActivityResponse;
import com.ixrevik.konnect.c1.schemas.response.Diary.DiaryActivitySchema;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.DefaultListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;

public class SelectDiaryEventModel extends ModelBase {

    /**
     * Stays null until the first LOAD result is read.
     */
    private MixedDataListSchema mMixedListData;

    public SelectDiaryEventModel(Context context) {
        super(context);
    }

    public MixedDataListSchema getMixedListData() { return mMixedListData; }


    @Override
    public QueryEnum[] getQueries() {
        return new QueryEnum[] {ModelQueryEnumBase.LOAD};
    }

    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum queryEnum, Uri loaderParams) {
        // Returns false for null data or any query other than LOAD, and the rows stored earlier
        // then stay in place.
        boolean isRead = false;

        if (data != null) {
            if (queryEnum == ModelQueryEnumBase.LOAD) {
                // The cast holds because createLoader asks the loader for a DiaryActivityResponse
                // for LOAD.
                mMixedListData = getMixedDataFromLoaderData((DiaryActivityResponse) data, loaderParams);
                isRead = true;
            }
        }
        return isRead;
    }



    private MixedDataListSchema getMixedDataFromLoaderData(DiaryActivityResponse backingData, Uri loaderParams) {
        // The whole response is kept as backingData. A null response or a null activityList gives
        // an empty row list, not null, so the adapter always has a list.
        MixedDataListSchema retData = new MixedDataListSchema();
        retData.backingData = backingData;
        retData.dataList = new ArrayList<ViewHolderBaseSchema>();
        if (backingData != null && backingData.activityList != null) {
            for (DiaryActivitySchema activity : backingData.activityList) {
                ViewHolderBaseSchema toAdd = getActivityHolderData(activity, loaderParams);
                if (toAdd != null) {
                    retData.dataList.add(toAdd);
                }
            }
        }
        return retData;
    }

    /**
     * The type string is the view holder's simple class name, which is the key rows are matched on
     * (the students fragment tests it the same way). The activity is kept as backingData so the
     * click handler can cast back to it.
     */
    public static ViewHolderBaseSchema getActivityHolderData(DiaryActivitySchema activity, Uri uri) {
        DefaultListItemViewHolder.HolderSchema ret = new DefaultListItemViewHolder.HolderSchema();
        ret.type = DefaultListItemViewHolder.class.getSimpleName();
        String type = NavigationHelper.getType(uri);
        String id = NavigationHelper.getId(uri);
        ret.title = activity.title;
        ret.subTitle = activity.description;
        ret.backingData = activity;
        ret.imageUri = activity.smallImageUri;

        ret.dividerItem = true;
        return ret;
    }


    @Override
    public Loader<Object> createLoader(int id, Uri loaderUri, @Nullable Bundle bundle) {

        Loader<Object> loader = null;
        // Returns null for any loader id other than LOAD's.
        if (id == ModelQueryEnumBase.LOAD.getId()) {

            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = loaderUri;
            // The anonymous TypeToken subclass keeps the full generic type at runtime, so the
            // loader can deserialize straight into DiaryActivityResponse.
            query.classType = new TypeToken<DiaryActivityResponse>(){}.getType();
            loader = new ResponseLoader(mContext, query);
        }
        return loader;
    }




}
