/*
 * Holds the data and actions for adding students to a class. createLoader parses the load URI and
 * starts an AddStudentLoader, and readDataFromLoaderObject converts its list into grid cells kept
 * in mData for the fragment's displayData. A RELOAD action joins the selected ids into a
 * comma-separated string and calls the Parse Cloud function addStudentsConnectionsToClass in the
 * background. Its callback reports success or failure to the registered listeners as a bundle and,
 * on success, requests a manual sync.
 */
package com.ixrevik.konnect.c1.activities.classroom.add_students;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.datalayer.sync.SyncUtils;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.DefaultSquareItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.PlaceholderCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddStudentsModel implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(AddStudentsModel.class);

    private final Context mContext;

    /**
     * Null until the first load is read; getData returns it as it is.
     */
    private MixedDataListSchema mData;
    private List<ModelEventsListener> mListeners;

    /**
     * Payload that the fragment builds on save and postGroupDataToServer reads; studentIds holds
     * the object ids of the chosen kids.
     */
    public static class StudentListModelSchema {
        public String mProfileId;
        public String mProfileType;
        public String mCtxId;
        public String mCtxType;
        public List<String> studentIds;
    }

    @Override
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);
    }

    public MixedDataListSchema getData(){
        return mData;
    }

    public enum ModelQueryEnum implements QueryEnum {
        /**
         * LOAD_ALL is the only constant, so getQueries returns just this one query.
         */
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

    public enum ModelUserActionEnum implements UserActionEnum {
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

    public AddStudentsModel(Context c) {
        mContext = c;
        mListeners = new ArrayList<ModelEventsListener>();
    }

    @Override
    public QueryEnum[] getQueries() {
        return ModelQueryEnum.values();
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum action, @Nullable Object eventPayloadObject, @Nullable Bundle requestDataBundle) {
        if (AddStudentsModel.ModelUserActionEnum.RELOAD == action) {
            // The result is reported asynchronously through fireStudentAddEvent.
            postGroupDataToServer(eventPayloadObject, requestDataBundle);
        }
        return false;
    }

    private boolean postGroupDataToServer(@Nullable Object eventPayloadObject, @Nullable Bundle requestDataBundle) {
        // The cast expects the StudentListModelSchema that the fragment sends with RELOAD.
        AddStudentsModel.StudentListModelSchema payloadObject = (AddStudentsModel.StudentListModelSchema) eventPayloadObject;

        // The profile id taken from the intent URI is sent as classId.
        String mProfileId = payloadObject.mProfileId;

        // Each id is appended with a trailing comma that is trimmed afterwards, e.g. a and b give
        // "a,b," then "a,b"; with no ids the string stays empty.
        String studentsCsv = "";
        for(String studentId : payloadObject.studentIds) {
            studentsCsv = studentsCsv.concat(studentId).concat(",");
        }
        if (studentsCsv.length() > 0) {
            studentsCsv = studentsCsv.substring(0, studentsCsv.length()-1);
        }

        HashMap<String, String> studentDetails = new HashMap<String, String>();
        studentDetails.put("classId",mProfileId);
        studentDetails.put("students",studentsCsv);

        // Does not block; done is called later with the result, so requestModelUpdate returns
        // before any outcome is known.
        ParseCloud.callFunctionInBackground("addStudentsConnectionsToClass", studentDetails, new FunctionCallback<Boolean>() {
                    @Override
                    public void done(Boolean object, ParseException e) {
                        if(e == null) {
                            fireStudentAddEvent(true, "studentsAdded");
                            // A sync is requested only after the server call succeeded.
                            SyncUtils.requestManualSync();
                        } else {
                            fireStudentAddEvent(false, "studentsNotAdded");
                        }
                    }
                });
        return true;
    }

    private void fireStudentAddEvent(boolean isSuccess, String statusCode) {
        Bundle b = new Bundle();
        b.putBoolean("isSuccess",isSuccess);
        b.putString("statusCode",statusCode);
        // Each listener gets RELOAD and the bundle; the fragment's onUserActionComplete reads both
        // keys.
        for (ModelEventsListener listener : mListeners) {
            listener.onModelUserActionFinished(ModelUserActionEnum.RELOAD, b,null);
        }
    }

    @Override
    public boolean readDataFromLoaderObject(Object loaderData, QueryEnum query, Uri uri) {
        // Expects the loader result to be the list of KidProfileResponse from AddStudentLoader.
        this.mData = getMixedDataFromLoaderData((List) loaderData);
        return true;
    }

    private MixedDataListSchema getMixedDataFromLoaderData(List<KidProfileResponse> mData) {

        MixedDataListSchema schema = new MixedDataListSchema();
        // The container itself has empty identity fields; the grid uses dataList, and backingData
        // keeps the raw list.
        schema.id = "";
        schema.type = "";
        schema.title = "";
        schema.clickUri = "";
        schema.backingData = mData;
        schema.dataList = new ArrayList<Object>();
        for (KidProfileResponse connection : mData) {
            ViewHolderBaseSchema kidSchema = this.getKidHolderSchemaFromConnection(connection);

            schema.dataList.add(kidSchema);
        }

        // An empty server list still yields one row, a message placeholder, which the fragment
        // spans across all three columns.
        if (schema.dataList.isEmpty()) {
            ViewHolderBaseSchema placeholder = PlaceholderCardViewHolder.getSimpleMessagePlaceHolderSchema("No more students to add");
            schema.dataList.add(placeholder);
        }
        return schema;
    }

    private ViewHolderBaseSchema getKidHolderSchemaFromConnection(KidProfileResponse connection) {
        DefaultSquareItemViewHolder.HolderSchema holderSchema = new DefaultSquareItemViewHolder.HolderSchema();
        // The type is the view holder's simple class name, the same form of string the fragment's
        // span lookup compares against.
        holderSchema.type = DefaultSquareItemViewHolder.class.getSimpleName();
        holderSchema.title = connection.entityName;
        holderSchema.imageUri = Utils.getEntityIcon(connection.entityType, connection.smallImageUri);
        // Keeps the full profile so the save handler can read its objectId.
        holderSchema.backingData = connection;
        return holderSchema;
    }

    @Override
    public Loader<Object> createLoader(int id, Uri loadUri, Bundle args) {
        String mProfileType = NavigationHelper.getType(loadUri);
        String mProfileId = NavigationHelper.getId(loadUri);
        String mCtxType = NavigationHelper.getCtxType(loadUri);
        String mCtxId = NavigationHelper.getCtxId(loadUri);

        // The context id becomes the loader's schoolId and the profile id becomes its classId.
        Loader<Object> cl = new AddStudentLoader(this.mContext, mCtxId, mProfileId);
        return cl;
    }


}
