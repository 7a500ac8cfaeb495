/*
 * Supplies the loader and data model for the sub-property editing screen. createLoader builds a
 * ResponseLoader for the LOAD query. When it delivers, readDataFromLoaderObject stores an empty
 * mixed list, along with the context id taken from the load URI. The edit rows themselves are
 * added by the fragment from the topic data.
 */
package com.ixrevik.konnect.c1.activities.website.edit_sub_property;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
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

import java.lang.reflect.Type;
import java.util.ArrayList;

public class EditSubPropertyModel extends ModelBase {
    private static final String TAG =  LogUtils.makeLogTag(EditSubPropertyModel.class);
    private MixedDataListSchema mData;
    /**
     * Set from the load URI on each delivery and null before the first one.
     */
    private String classId;

    public Uri mDataUri;

    public EditSubPropertyModel(Context context, Uri dataUri) {
        super(context);
        mDataUri = dataUri;
    }
    public MixedDataListSchema getData(){return mData;}
    public String getClassId(){return classId;}

    @Override
    public void addListener(Model.ModelEventsListener listener) {
        mListeners.add(listener);
    }

    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum queryC, Uri dataUri) {
        // The object is cast without a null check, and the stored list does not depend on the
        // response contents.
        FeeEntryResponse response = (FeeEntryResponse) data;
        mData = getMixedDataFromLoaderData(response, dataUri);
        classId = NavigationHelper.getCtxId(dataUri);
        return true;
    }

    private MixedDataListSchema getMixedDataFromLoaderData(FeeEntryResponse data, Uri dataURi) {
        // Always yields a new empty list, so the adapter starts empty and holds only the
        // fragment's edit rows.
        MixedDataListSchema mixedDataList = new MixedDataListSchema();
        mixedDataList.dataList = new ArrayList<>();
        return mixedDataList;
    }

    @Override
    public Loader<Object> createLoader(int id, Uri uri, @Nullable Bundle args) {
        Loader<Object> loader = null;

        // Only the LOAD query id gets a loader; any other id returns null.
        if (id == ModelQueryEnumBase.LOAD.getId()) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = uri;
            Type type = new TypeToken<FeeEntryResponse>(){}.getType();
            query.classType = type;
            loader = new ResponseLoader(mContext, query);
        }

        return loader;
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum userAction, @Nullable Object data, @Nullable Bundle b) {
        return false;
    }
}
