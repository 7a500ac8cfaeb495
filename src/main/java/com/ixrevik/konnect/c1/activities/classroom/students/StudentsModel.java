/*
 * Builds the student grid's data from a ConnectionResponse delivered by a ConnectionsLoader. The
 * framework asks getQueries for LOAD_ALL and gets the loader from createLoader. It then passes the
 * result to readDataFromLoaderObject, which stores a MixedDataListSchema for getData. Each student
 * becomes a square item linking to that student's dashboard. A placeholder card is appended when
 * the list is short.
 */
package com.ixrevik.konnect.c1.activities.classroom.students;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ConnectionsLoader;
import com.ixrevik.konnect.c1.schemas.response.Common.ConnectionResponse;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.DefaultSquareItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.PlaceholderCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class StudentsModel implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(StudentsModel.class);
    private final Context mContext;
    private List<ModelEventsListener> mListeners;
    /**
     * Null until readDataFromLoaderObject has run once.
     */
    private MixedDataListSchema mData;

    public StudentsModel(Context context) {
        mContext = context;
        mListeners = new ArrayList<>();
    }

    @Override
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);
    }

    public MixedDataListSchema getData() {
        return mData;
    }

    public enum ModelUserActionEnum implements UserActionEnum {
        /**
         * RELOAD carries id 2.
         */
        RELOAD(2);

        private int id;

        ModelUserActionEnum(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }
    }

    @Override
    public QueryEnum[] getQueries() {
        return ModelQueryEnum.values();
    }

    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum query, Uri uri) {
        // The cast assumes ConnectionsLoader delivers a ConnectionResponse. It always returns
        // true; null data still yields a list, possibly holding only the placeholder.
        mData = getMixedDataFromLoaderData((ConnectionResponse) data, uri);
        return true;
    }

    private MixedDataListSchema getMixedDataFromLoaderData(ConnectionResponse data, Uri uri) {
        MixedDataListSchema mixedData = new MixedDataListSchema();
        // The header fields are set to empty strings rather than left null.
        mixedData.id = "";
        mixedData.type = "";
        mixedData.title = "";
        mixedData.clickUri = "";
        mixedData.backingData = data;
        mixedData.dataList = new ArrayList<>();
        ViewHolderBaseSchema vhSchema;

        if (data != null && data.studentList != null) {
            for (KidProfileResponse kpr : data.studentList) {
                vhSchema = getKidHolderSchemaFromConnection(kpr, uri);
                mixedData.dataList.add(vhSchema);
            }
        }

        // Add a placeholder card when fewer than three students are listed
        if (mixedData.dataList.size() < 3) {
            ViewHolderBaseSchema newObj = PlaceholderCardViewHolder.getPlaceholderSchema(uri);
            // getPlaceholderSchema can return null for this URI, and then nothing is appended.
            if (newObj != null) {
                mixedData.dataList.add(newObj);
            }
        }
        return mixedData;
    }

    /**
     * Context type and id come from the request URI, so every student's dashboard link stays in
     * the same context. backingData keeps the original KidProfileResponse on the item.
     */
    private ViewHolderBaseSchema getKidHolderSchemaFromConnection(KidProfileResponse data, Uri uri) {
        DefaultSquareItemViewHolder.HolderSchema schema = new DefaultSquareItemViewHolder.HolderSchema();
        String mCtxType = NavigationHelper.getCtxType(uri);
        String mCtxId = NavigationHelper.getCtxId(uri);
        schema.type = DefaultSquareItemViewHolder.class.getSimpleName();
        schema.title = data.entityName;
        schema.imageUri = Utils.getEntityIcon(data.entityType, data.smallImageUri);
        schema.backingData = data;
        schema.clickUri = NavigationHelper.getDashboardUri(mCtxType, mCtxId, data.entityType, data.objectId);
        return schema;
    }

    public enum ModelQueryEnum implements QueryEnum {
        LOAD_ALL(1, AppContentContract.Profile.PROJECTION);

        private int id;
        private String[] projection;

        ModelQueryEnum(int id, String[] projection) {
            this.id = id;
            this.projection = projection;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String[] getProjection() {
            return projection;
        }

    }

    @Override
    public Loader<Object> createLoader(int loaderId, Uri uri, Bundle params) {
        // The loader gets the data URI, including its hasAdd parameter, and the caller's params.
        // The loader id is not used.
        Loader<Object> newLoader = new ConnectionsLoader(mContext, uri, params);
        return newLoader;
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum action, @Nullable Object param1, @Nullable Bundle param2) {
        // Reports true for every action without changing any data.
        return true;
    }
};
