/*
 * Turns a ClassParentsResponse into a MixedDataListSchema of row schemas for the parents screen.
 * The framework asks getQueries for the one LOAD_ALL query and gets a ResponseLoader from
 * createLoader. It then hands the loaded object to readDataFromLoaderObject, which stores the
 * converted list for getData. The first row summarizes the whole class. One row per student
 * follows, with that student's connected and invited guardian counts.
 */
package com.ixrevik.konnect.c1.activities.classroom.parents;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassParentsResponse;
import com.ixrevik.konnect.c1.schemas.response.Common.PersonInfo;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.FillerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ParentStatViewHolder;
import com.ixrevik.konnect.c1.viewholders.StudentParentStatusViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class ParentsModel implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(ParentsModel.class);
    private final Context mContext;
    /**
     * Null until the first readDataFromLoaderObject call. After that it holds the most recent
     * conversion.
     */
    private MixedDataListSchema mData;
    private List<ModelEventsListener> mListeners;

    public ParentsModel(Context mContext) {
        this.mContext = mContext;
        mListeners = new ArrayList<>();
    }

    public MixedDataListSchema getData() {
        return mData;
    }

    @Override
    public void addListener(ModelEventsListener listener) {
        this.mListeners.add(listener);
    }

    @Override
    public QueryEnum[] getQueries() {
        return ModelQueryEnum.values();
    }

    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum query, Uri uri) {
        // The cast relies on createLoader having asked for ClassParentsResponse; any other type
        // throws ClassCastException. The method always reports success, even for null data, which
        // gives an empty list.
        mData = getMixedDataFromLoaderData((ClassParentsResponse) data, uri);
        return true;
    }

    /**
     * Row order is the summary first, then students in response order. For example, three students
     * give four rows. If data or its studentList is null, dataList stays empty and no summary is
     * added.
     */
    private MixedDataListSchema getMixedDataFromLoaderData(ClassParentsResponse data, Uri uri) {
        MixedDataListSchema mixedData = new MixedDataListSchema();
        mixedData.backingData = data;
        mixedData.dataList = new ArrayList<>();
        ViewHolderBaseSchema vhSchema;

        if (data != null && data.studentList != null) {
            mixedData.dataList.add(getParentsSummaryViewHolder(data, uri));
            for (KidProfileResponse kpr : data.studentList) {
                if (!data.isAdmin) {
                }
                vhSchema = getParentsViewHolder(kpr, data.className, uri);
                mixedData.dataList.add(vhSchema);
            }
        }
        return mixedData;
    }

    private ViewHolderBaseSchema getFillerObject(Uri uri, boolean delivery) {
        NavigationHelper.getType(uri);
        FillerItemViewHolder.HolderSchema schema = new FillerItemViewHolder.HolderSchema();
        schema.type = FillerItemViewHolder.class.getSimpleName();
        schema.fillerType = FillerItemViewHolder.FillerType.FILLER_CLASS_DIARY;

        if (delivery) {
            schema.fillerMetaText = "Send homework and rewards.";
        } else {
            schema.fillerMetaText = "Check diary here for homework and rewards.";
        }
        return schema;
    }

    /**
     * Only non-null guardians with a non-empty phone are counted. Those with a non-empty objectId
     * count as connected, the rest as invited. For example, guardians [phone+objectId, phone only,
     * no phone] give "1 Connected" and "1 Invited".
     */
    private ViewHolderBaseSchema getParentsViewHolder(KidProfileResponse kpr, String className, Uri uri) {
        int connectedNum = 0;
        int invitedNum = 0;

        StudentParentStatusViewHolder.HolderSchema schema = new StudentParentStatusViewHolder.HolderSchema();
        schema.type = StudentParentStatusViewHolder.class.getSimpleName();
        schema.title = kpr.entityName;
        schema.subTitle = className;
        schema.imageUri = Utils.getEntityIcon(kpr.entityType, kpr.smallImageUri);
        if (kpr.allGuardianMetaList != null) {
            for (PersonInfo pi : kpr.allGuardianMetaList) {
                if (pi != null) {
                    if (pi.phone != null && !pi.phone.isEmpty()) {
                        if (pi.objectId != null && !pi.objectId.isEmpty()) {
                            connectedNum = connectedNum + 1;
                        } else {
                            invitedNum = invitedNum + 1;
                        }
                    }
                }
            }
        }
        schema.primaryInfoText = String.valueOf(connectedNum) + " Connected";
        schema.secondaryInfoText = String.valueOf(invitedNum) + " Invited";
        // The click target combines the type and id from the request URI with the student's own
        // entityType and objectId.
        schema.clickUri = NavigationHelper.getKidParentsUri(NavigationHelper.getType(uri), NavigationHelper.getId(uri), kpr.entityType, kpr.objectId);
        return schema;
    }

    /**
     * Builds the class-level summary row from the response's aggregate counts.
     */
    private ViewHolderBaseSchema getParentsSummaryViewHolder(ClassParentsResponse cpr, Uri uri) {
        ParentStatViewHolder.HolderSchema schema = new ParentStatViewHolder.HolderSchema();
        schema.type = ParentStatViewHolder.class.getSimpleName();
        schema.title = cpr.className;
        // Guardians are connected plus pending. For example, 5 connected and 3 pending give "8
        // Guardians".
        schema.subTitle = String.valueOf( cpr.nConnectedParents + cpr.nPendingParents) + " Guardians";
        schema.nConnectedParents = cpr.nConnectedParents;
        schema.connectedText = "Connected";
        schema.nPendingParents = cpr.nPendingParents;
        schema.pendingText = "Invited";

        // Integer division truncates: 7 of 9 students gives 700/9 = 77. A zero total gives 0
        // instead of dividing by zero.
        schema.percentageConnected = cpr.totalStudents == 0 ? 0: (cpr.nConnectedStudents * 100) / cpr.totalStudents;
        schema.percentageConnectedLabel = "Kids Linked";
        schema.percentageConnectedText = String.valueOf(cpr.nConnectedStudents) + "/" + String.valueOf(cpr.totalStudents);
        return schema;
    }


    /**
     * The anonymous TypeToken captures the full ClassParentsResponse type, so ResponseLoader can
     * produce that class. The loader id and args are not used.
     */
    @Override
    public Loader<Object> createLoader(int id, Uri uri, Bundle args) {
        ResponseLoader.Query query = new ResponseLoader.Query();

        query.uri = uri;
        query.classType = new TypeToken<ClassParentsResponse>() {
        }.getType();

        return new ResponseLoader(mContext, query);
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum userAction, @Nullable Object param1, @Nullable Bundle param2) {
        // No user action is handled, so every request reports false.
        return false;
    }

    /**
     * Actions this model names. RELOAD carries id 1.
     */
    public enum ModelUserActionEnum implements UserActionEnum {
        RELOAD(1);

        private int id;

        ModelUserActionEnum (int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }
    }

    public enum ModelQueryEnum implements QueryEnum {
        /**
         * The single query. The fragment compares against this constant to decide which data URI
         * to build.
         */
        LOAD_ALL(1, AppContentContract.Profile.PROJECTION);

        private int id;
        private String[] projection;

        ModelQueryEnum (int id, String[] projection) {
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
};
