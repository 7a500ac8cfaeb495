/*
 * Turns a single curriculum response into list items, one per topic, each carrying the topic's
 * notes as nested dated entries. createLoader supplies a ResponseLoader for the LOAD query that
 * deserialises into CurriculumItemResponse. readDataFromLoaderObject then builds mData and records
 * the context id of the load URI, both of which are exposed through getData and getClassId.
 */
package com.ixrevik.konnect.c1.activities.curriculum.module_view;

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
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CurriculumItemResponse;
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CurriculumNoteSchema;
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CurriculumTopicSchema;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.CurriculumModuleViewHolder;
import com.ixrevik.konnect.c1.viewholders.LogEntryItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;

public class CurriculumModuleViewModel extends ModelBase {
    private static final String TAG = LogUtils.makeLogTag(CurriculumModuleViewModel.class);
    private MixedDataListSchema mData;
    public  Uri mDataUri;
    /**
     * Holds the context id taken from the load URI, and is null until the first response has been
     * read.
     */
    private String              classId;


    public CurriculumModuleViewModel(Context context, Uri dataUri) {
        super(context);
        mDataUri = dataUri;
    }

    public MixedDataListSchema getData() {
        return mData;
    }

    public String getClassId() {
        return classId;
    }

    @Override
    public void addListener(Model.ModelEventsListener modelEventsListener) {
        mListeners.add(modelEventsListener);
    }

    @Override
    public boolean readDataFromLoaderObject(Object loadedDataObject, QueryEnum queryId, Uri uri) {
        CurriculumItemResponse curriculumItem = (CurriculumItemResponse)loadedDataObject;
        mData   = getMixedDataFromLoaderData(curriculumItem, uri);
        classId =  NavigationHelper.getCtxId(uri);
        return true;
    }

    private MixedDataListSchema getMixedDataFromLoaderData(CurriculumItemResponse curriculumItem, Uri dataUri) {
        MixedDataListSchema data        = new MixedDataListSchema();
        data.dataList = new ArrayList<ViewHolderBaseSchema>();
        // Each topic becomes one item, in response order. The response must carry a curriculum
        // with a non-null topics list, because both are read here without a check.
        for (CurriculumTopicSchema topic : curriculumItem.curriculum.topics) {
            data.dataList.add(getCurriculumModuleViewHolder(topic, dataUri));
        }
        return data;
    }
    
    private ViewHolderBaseSchema getCurriculumModuleViewHolder(CurriculumTopicSchema topic, Uri dataUri) {
        CurriculumModuleViewHolder.HolderSchema schema = new CurriculumModuleViewHolder.HolderSchema();
        schema.type         = CurriculumModuleViewHolder.class.getSimpleName();
        schema.topic        = topic.topic;
        schema.skill        = topic.learningSkill;
        schema.description  = topic.description;

        schema.optionsData  = new MixedDataListSchema();
        schema.optionsData.dataList = new ArrayList<ViewHolderBaseSchema>();
        // A topic without notes gets an empty nested list.
        if (topic != null && topic.notes != null) {
            for (CurriculumNoteSchema note : topic.notes) {
                // Each note becomes a log entry that pairs its text with its timestamp formatted
                // as day/short month/year.
                LogEntryItemViewHolder.HolderSchema itemSchema = LogEntryItemViewHolder.getDefaultSchema(note.note, Utils.getDateInFormat(note.timestamp, "dd/MMM/yyyy"));
                schema.optionsData.dataList.add(itemSchema);
            }
        }
        return schema;
    }

    @Override
    public Loader<Object> createLoader(int loaderId, Uri uri, @Nullable Bundle bundle) {
        ResponseLoader loader = null;
        // A loader is created only for the LOAD query id; any other id returns null.
        if (loaderId == ModelQueryEnumBase.LOAD.getId()) {
            ResponseLoader.Query params = new ResponseLoader.Query();
            params.uri = uri;
            // The anonymous TypeToken subclass keeps the generic type available at run time, so
            // the response is deserialised into CurriculumItemResponse.
            params.classType = new TypeToken<CurriculumItemResponse>() {}.getType();
            loader = new ResponseLoader(mContext, params);
        }
        return loader;
    }
}
