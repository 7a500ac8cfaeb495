/*
 * Supplies the loader and data behind the topic screen's LOAD query. createLoader builds a
 * ResponseLoader on the data URI that parses the response as a FeeEntryResponse.
 * readDataFromLoaderObject then stores an empty list schema for the fragment to fill and records,
 * as the class id, the id NavigationHelper extracts from the URI. User actions are not handled
 * here.
 */
package com.ixrevik.konnect.c1.activities.curriculum.addtopic;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.activities.fee.fee_item_create.FeeItemCreateModel;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Fee.FeeEntryResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import java.util.ArrayList;

public class AddCurriculumTopicModel extends ModelBase {

    private static final String TAG = LogUtils.makeLogTag(FeeItemCreateModel.class);
    private MixedDataListSchema mData;
    public  Uri mDataUri;
    private String classId;

    public AddCurriculumTopicModel(Context context, Uri dataUri) {
        super(context);

        mDataUri = dataUri;
    }

    public MixedDataListSchema getData() {
        return mData;
    }

    public String getClassId() {
        return classId;
    }

    // Model override methods
    @Override
    public void addListener(Model.ModelEventsListener listener) {
        mListeners.add(listener);
    }

    @Override
    public boolean readDataFromLoaderObject(Object loaderData, QueryEnum currentQuery, Uri dataUri) {
        FeeEntryResponse response = (FeeEntryResponse) loaderData;
        // The response is not turned into rows; the list starts empty and the fragment appends its
        // own.
        mData = getMixedDataFromLoaderData(response, dataUri);
        // Exposed afterwards through getClassId.
        String userId = NavigationHelper.getCtxId(dataUri);
        classId = userId;

        return true;
    }

    private MixedDataListSchema getMixedDataFromLoaderData(FeeEntryResponse response, Uri dataUri) {
        MixedDataListSchema mixedDataListSchema = new MixedDataListSchema();
        mixedDataListSchema.dataList = new ArrayList<>();

        return mixedDataListSchema;
    }

    @Override
    public Loader<Object> createLoader(int id, Uri dataUri, @Nullable Bundle args) {
        Loader<Object> loader = null;
        // Only the LOAD query gets a loader; any other id returns null.
        if (id ==  ModelQueryEnumBase.LOAD.getId()) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = dataUri;
            // An anonymous TypeToken subclass keeps the generic type at runtime so the loader
            // knows which class to parse into.
            query.classType = new TypeToken<FeeEntryResponse>(){
            }.getType();
            loader = new ResponseLoader(mContext, query);
        }

        return loader;
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum actionEnum, @Nullable Object data, @Nullable Bundle args) {
        // Returns false for every action, so this model accepts no update requests.
        return false;
    }
}
