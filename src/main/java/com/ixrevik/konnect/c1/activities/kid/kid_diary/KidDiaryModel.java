/*
 * Turns a loaded diary response into the two lists the fragment shows. createLoader makes a
 * ResponseLoader that parses the URI's response as a ClassDiaryResponse. readDataFromLoaderObject
 * takes the loaded object, builds mData from its entries and mDateData through
 * ClassDiaryModel.getDateData, and the fragment reads both through getData and getDateData. Each
 * entry becomes a reward, activity or homework card built by ClassDiaryModel, with its class name
 * as the subtitle, and a filler card always ends the list.
 */
package com.ixrevik.konnect.c1.activities.kid.kid_diary;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.activities.classroom.diary.class_diary.ClassDiaryModel;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Diary.ClassDiaryResponse;
import com.ixrevik.konnect.c1.schemas.response.Diary.DiaryItemSchema;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.FillerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.HomeWorkViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

/**
 * Model implementation.
 *
 */

public class KidDiaryModel implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(KidDiaryModel.class);

    /**
     * RELOAD, id 1, is the only user action; the fragment sends it when a date is tapped.
     */
    public enum ModelUserActionEnum implements UserActionEnum {
        RELOAD(1);
        private int id;

        ModelUserActionEnum(int n) {
            id = n;
        }

        @Override
        public int getId() {
            return id;
        }
    }

    /**
     * LOAD_ALL, id 1, is the only query, so getQueries returns just this one.
     */
    public enum ModelQueryEnum implements QueryEnum {
        LOAD_ALL(1, AppContentContract.Profile.PROJECTION);

        private int id;
        private String[] projection;

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String[] getProjection() {
            return projection;
        }

        ModelQueryEnum(int n, String[] p) {
            id = n;
            projection = p;
        }
    }

    /**
     * Used only to construct the loader.
     */
    private final Context mContext;

    @Override
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);
    }

    /**
     * Created in the constructor, so addListener works as soon as the model exists.
     */
    private List<ModelEventsListener> mListeners;

    /**
     * Stays null until readDataFromLoaderObject has run.
     */
    private MixedDataListSchema mData;
    private MixedDataListSchema mDateData;

    public KidDiaryModel(Context context) {
        mContext = context;
        mListeners = new ArrayList<>();
    }

    public MixedDataListSchema getData() {
        return mData;
    }

    public MixedDataListSchema getDateData() {
        return mDateData;
    }

    @Override
    public QueryEnum[] getQueries() {
        return ModelQueryEnum.values();
    }

    /**
     * Returns false for every action and leaves mData and mDateData unchanged.
     */
    @Override
    public boolean requestModelUpdate(UserActionEnum action, @Nullable Object actionSrc, @Nullable Bundle options) {
        ModelUserActionEnum userAction = ModelUserActionEnum.RELOAD;
        return false;
    }


    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum queryEnum, Uri uri) {
        // A null result stays null, so both builders still run: the entry list gets only the
        // filler, and the date helper also receives null.
        ClassDiaryResponse loadedData = null;
        if (data != null) {
            loadedData = (ClassDiaryResponse) data;
        }
        mData = getMixedDataFromLoaderData(loadedData, uri);
        mDateData = ClassDiaryModel.getDateData(loadedData, uri);
        // Returns true for every input, null included.
        return true;
    }

    private MixedDataListSchema getMixedDataFromLoaderData(ClassDiaryResponse data, Uri uri) {
        MixedDataListSchema mixedDataListSchema = new MixedDataListSchema();
        mixedDataListSchema.backingData = data;
        mixedDataListSchema.dataList = new ArrayList<>();
        //null or no data
        if (data == null || data.entryList == null || data.entryList.size() < 1) {
            ViewHolderBaseSchema fillerObject = getFillerObject(uri);
            mixedDataListSchema.dataList.add(fillerObject);
            return mixedDataListSchema;
        }
        for (DiaryItemSchema item : data.entryList) {
            ViewHolderBaseSchema itemViewHolder = null;
            // Rewards take precedence over entry type, so an entry typed "activity" that has one
            // reward becomes a reward card. Entries with a null type or any other type become
            // homework cards.
            if (item.rewardMetaList != null && item.rewardMetaList.size() >= 1) {
                itemViewHolder = getRewardViewHolder(item, false, uri);
            } else if (item.entryType != null && item.entryType.equals("activity")) {
                itemViewHolder = getActivityViewHolder(item, false, uri);
            } else {
                itemViewHolder = getHomeworkViewHolder(item, false, uri);
            }
            if (itemViewHolder != null) {
                mixedDataListSchema.dataList.add(itemViewHolder);
            }
        }

        // The filler is appended after the entries, so three entries give four items with the
        // filler last.
        ViewHolderBaseSchema fillerObject = getFillerObject(uri);
        mixedDataListSchema.dataList.add(fillerObject);
        return mixedDataListSchema;
    }

    private ViewHolderBaseSchema getFillerObject(Uri uri) {
        NavigationHelper.getType(uri);
        FillerItemViewHolder.HolderSchema fillerViewHolderSchema = new FillerItemViewHolder.HolderSchema();
        fillerViewHolderSchema.type = FillerItemViewHolder.class.getSimpleName();
        fillerViewHolderSchema.fillerType = FillerItemViewHolder.FillerType.FILLER_CLASS_DIARY;
        // The same fixed text is used whether or not entries exist.
        fillerViewHolderSchema.fillerMetaText = "Check diary here for homework and rewards.";
        return fillerViewHolderSchema;
    }

    private ViewHolderBaseSchema getHomeworkViewHolder(DiaryItemSchema item, boolean isKid, Uri uri) {
        HomeWorkViewHolder.HolderSchema holderSchema = ClassDiaryModel.getHomeworkViewHolder(item, isKid, uri);
        // Replaces the subtitle set by ClassDiaryModel with the entry's class name; every caller
        // here passes false for isKid.
        holderSchema.subTitle = item.klassName;
        return holderSchema;

    }

    private ViewHolderBaseSchema getRewardViewHolder(DiaryItemSchema item, boolean isKid, Uri uri) {
        HomeWorkViewHolder.HolderSchema holderSchema = ClassDiaryModel.getRewardViewHolder(item, isKid, uri);
        holderSchema.subTitle = item.klassName;
        return holderSchema;
    }

    /**
     * Public and static, so it can be called without a model instance.
     */
    public static HomeWorkViewHolder.HolderSchema getActivityViewHolder(DiaryItemSchema item, boolean isKid, Uri uri) {
        HomeWorkViewHolder.HolderSchema holderSchema = ClassDiaryModel.getActivityViewHolder(item, isKid, uri);
        holderSchema.subTitle = item.klassName;
        return holderSchema;
    }


    @Override
    public Loader<Object> createLoader(int query, Uri uri, Bundle loaderArgs) {
        ResponseLoader.Query loaderQuery = new ResponseLoader.Query();
        loaderQuery.uri = uri;
        // The anonymous TypeToken subclass keeps the full ClassDiaryResponse type for the loader
        // to parse into. Only the URI shapes the load; query and loaderArgs are not read.
        loaderQuery.classType = new TypeToken<ClassDiaryResponse>() {
        }.getType();
        return new ResponseLoader(mContext, loaderQuery);
    }

}
