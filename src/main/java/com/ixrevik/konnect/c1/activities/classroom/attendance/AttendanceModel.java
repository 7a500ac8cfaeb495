/*
 * Loads the attendance list for the screen and saves it to the server. A new sheet is built from
 * the class's student connections with everyone present; a saved sheet is built from the stored
 * attendance entries. Either way the list is flattened into a MixedDataListSchema whose first item
 * is a summary card with the date and the present and absent counts. Saving serialises an
 * AttendanceDetails to JSON and posts it asynchronously. The outcome is then reported to the model
 * listeners as a finished SAVE action with a status bundle.
 */
package com.ixrevik.konnect.c1.activities.classroom.attendance;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixrevik.konnect.c1.activities.classroom.view_attendance.ViewAttendanceLoader;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ConnectionsLoader;
import com.ixrevik.konnect.c1.schemas.response.Attendance.AttendanceResponse;
import com.ixrevik.konnect.c1.schemas.response.Common.ConnectionResponse;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Student.AttendanceDetails;
import com.ixrevik.konnect.c1.schemas.response.Student.StudentAttendanceMeta;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.AttendanceDashboardCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.AttendanceSelectionCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttendanceModel implements Model<Object> {

    private static final String TAG = LogUtils.makeLogTag(AttendanceModel.class);
    private final Context mContext;
    private MixedDataListSchema mData;
    /**
     * Listeners added through addListener receive the SAVE outcome in fireOnAttendanceComplete.
     */
    private List<ModelEventsListener> mListeners;

    @Override
    public void addListener(Model.ModelEventsListener listener) {
        mListeners.add(listener);
    }

    public AttendanceModel(final Context context) {
        mContext = context;
        this.mListeners = new ArrayList<ModelEventsListener>();
    }

    /**
     * Holds the list from the most recent readDataFromLoaderObject call; it is null until a loader
     * has delivered.
     */
    public MixedDataListSchema getData() {
        return mData;
    }

    @Override
    public QueryEnum[] getQueries() {
        return AttendanceModel.ModelQueryEnum.values();
    }


    @Override
    public boolean requestModelUpdate(UserActionEnum userAction,
                                      @Nullable Object requestData, @Nullable Bundle optionalArgs) {

        // Only SAVE triggers work, and it always returns false whatever the save's outcome,
        // because the result arrives later through the callback.
        if (ModelUserActionEnum.SAVE == userAction) {
            postDataToServer(requestData, optionalArgs);
        }

        return false;
    }

    /**
     * Packs the outcome into a Bundle under isSuccess, statusCode and statusMsg;
     * AttendanceFragment.onUserActionComplete reads these same keys.
     */
    private void fireOnAttendanceComplete(boolean isSuccess, String statusCode, String statusMsg) {


        Bundle results = new Bundle();
        results.putBoolean("isSuccess", isSuccess);
        results.putString("statusCode", statusCode);
        results.putString("statusMsg", statusMsg);
        ModelUserActionEnum userActionEnum = ModelUserActionEnum.SAVE;

        for (Model.ModelEventsListener listener : mListeners) {
            listener.onModelUserActionFinished(userActionEnum, results, null);
        }
    }

    private boolean postDataToServer(@Nullable Object requestData, @Nullable Bundle optionalArgs) {

        AttendanceDetails attDetails = (AttendanceDetails) requestData;

        String jsonStr = Utils.toJson(attDetails, AttendanceDetails.class);

        // The date travels both as epoch milliseconds and as the device's UTC offset in minutes
        // from Date.getTimezoneOffset, so the receiver gets the local offset along with the
        // instant.
        long dateInMillis = attDetails.date.getTime();
        long tzInMinutes = attDetails.date.getTimezoneOffset();

        // The call returns before the server answers; the callback reports success or failure, and
        // its Boolean value is not checked, so only a null exception counts as success.
        Utils.updateOrInsertAttendance(attDetails.classId, dateInMillis, tzInMinutes, attDetails.attendanceId,
                jsonStr, new FunctionCallback<Boolean>() {
                    @Override
                    public void done(Boolean object, ParseException e) {

                        if (e == null) {

                            fireOnAttendanceComplete(true, "success", "Attendance saved successfully");
                        } else {
                            fireOnAttendanceComplete(false, "fail", "Couldn't save attendance, please try later");
                        }
                    }
                });
        return true;
    }


    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum loaderId, Uri requestUri) {

        Object castedData = data;


        // The loader id picks how the object is read: a ConnectionResponse for a new sheet, a list
        // of AttendanceResponse for a saved one.
        if (loaderId == AttendanceModel.ModelQueryEnum.LOAD_NEW) {
            mData = this.getMixedDataFromConnectionLoaderData((ConnectionResponse) castedData);
        } else if (loaderId == AttendanceModel.ModelQueryEnum.LOAD) {
            mData = this.getMixedDataFromAttendanceLoaderData((List<AttendanceResponse>) castedData, requestUri);
        }


        return true;
    }


    private MixedDataListSchema getMixedDataFromConnectionLoaderData(ConnectionResponse connectionResponse) {


        MixedDataListSchema profileData = new MixedDataListSchema();
        profileData.id = "";
        profileData.type = "";

        profileData.title = "";

        profileData.clickUri = "";
        profileData.backingData = connectionResponse;
        profileData.dataList = new ArrayList<ViewHolderBaseSchema>();

        Date d = new Date();

        // With no response or no students the list stays empty, with no summary card.
        if (connectionResponse == null || connectionResponse.studentList == null || connectionResponse
                .studentList.size() < 1)
            return profileData;

        // All students start out present
        ViewHolderBaseSchema holderSchema = getHolderDataForAttendanceSnapshot(d, connectionResponse.studentList
                .size(), 0);
        profileData.dataList.add(holderSchema);

        for (KidProfileResponse kid : connectionResponse.studentList) {

            ViewHolderBaseSchema obj = getKidHolderSchemaFromConnection(kid);
            profileData.dataList.add(obj);
        }

        return profileData;
    }


    private MixedDataListSchema getMixedDataFromAttendanceLoaderData(List<AttendanceResponse> attResponseList, Uri
            requestUri) {

        MixedDataListSchema profileData = new MixedDataListSchema();
        profileData.id = "";
        profileData.type = "";

        profileData.title = "";

        profileData.clickUri = "";
        profileData.backingData = attResponseList;
        profileData.dataList = new ArrayList<ViewHolderBaseSchema>();

        int attendCnt = 0;
        int absentCnt = 0;


        // Entries from every response are merged into one list; null responses or responses
        // without entries are skipped.
        for (AttendanceResponse attResponse : attResponseList) {

            if (attResponse == null || attResponse.studentAttendanceMetaList == null)
                continue;

            for (StudentAttendanceMeta meta : attResponse.studentAttendanceMetaList) {

                if (meta.isPresent)
                    attendCnt += 1;
                else
                    absentCnt += 1;

                ViewHolderBaseSchema obj = getKidHolderSchemaFromConnection(meta);
                profileData.dataList.add(obj);
            }
        }


        // The summary is added only after the loop, because the counts are final only then;
        // inserting at index 0 keeps it first, which the fragment relies on. For example, 3
        // present and 1 absent entries give "3" and "1".
        Date d = AttendanceFragment.getDateFromIntentUri(requestUri);

        ViewHolderBaseSchema obj = getHolderDataForAttendanceSnapshot(d, attendCnt, absentCnt);

        profileData.dataList.add(0, obj);

        return profileData;

    }


    private ViewHolderBaseSchema getHolderDataForAttendanceSnapshot(Date d, int attendCnt, int absentCnt) {

        AttendanceDashboardCardViewHolder.HolderSchema holderSchema =
                new AttendanceDashboardCardViewHolder.HolderSchema();

        holderSchema.type = AttendanceDashboardCardViewHolder.class.getSimpleName();

        SimpleDateFormat format = new SimpleDateFormat("E, MMMM d, y");

        holderSchema.dateString = format.format(d);
        // Counts are stored as strings, the same form the fragment writes back as selections
        // change.
        holderSchema.totalAbsentCount = String.valueOf(absentCnt);
        holderSchema.totalPresentCount = String.valueOf(attendCnt);

        holderSchema.absentStudents = null;

        holderSchema.backingData = null;

        return holderSchema;
    }

    private ViewHolderBaseSchema getKidHolderSchemaFromConnection(StudentAttendanceMeta backingData) {

        AttendanceSelectionCardViewHolder.HolderSchema holderSchema = new
                AttendanceSelectionCardViewHolder.HolderSchema();
        holderSchema.type = AttendanceSelectionCardViewHolder.class.getSimpleName();

        holderSchema.title = backingData.name;
        holderSchema.imageUri = backingData.imageUri;


        holderSchema.isPresent = backingData.isPresent;

        // isSelected mirrors the stored presence, so the adapter's selections start as the saved
        // attendance, and the fragment reads them back when saving.
        holderSchema.isSelected = backingData.isPresent;
        holderSchema.backingData = backingData;

        return holderSchema;
    }

    private ViewHolderBaseSchema getKidHolderSchemaFromConnection(KidProfileResponse backingData) {

        AttendanceSelectionCardViewHolder.HolderSchema holderSchema =
                new AttendanceSelectionCardViewHolder.HolderSchema();
        holderSchema.type = AttendanceSelectionCardViewHolder.class.getSimpleName();

        holderSchema.title = backingData.entityName;
        holderSchema.imageUri = Utils.getEntityIcon(backingData.entityType, backingData.smallImageUri);
        // Students on a new sheet start both present and selected.
        holderSchema.isPresent = true;
        holderSchema.isSelected = true;
        holderSchema.backingData = backingData;

        return holderSchema;
    }

    @Override
    public Loader<Object> createLoader(int loaderId, Uri requestUri, Bundle optionalArgs) {

        Loader<Object> loader = null;

        // Loader ids are matched against the enum ids; any other id returns null.
        if (loaderId == AttendanceModel.ModelQueryEnum.LOAD_NEW.getId()) {

            loader = (Loader<Object>) new ConnectionsLoader(mContext, requestUri, optionalArgs);

        } else if (loaderId == AttendanceModel.ModelQueryEnum.LOAD.getId()) {

            loader = (Loader<Object>) new ViewAttendanceLoader(mContext, requestUri, optionalArgs);
        }


        return loader;
    }

    public static enum ModelQueryEnum implements QueryEnum {

        /**
         * Ids 1 and 2 are what createLoader compares against; both queries use the same profile
         * projection.
         */
        LOAD_NEW(1, AppContentContract.Profile.PROJECTION),
        LOAD(2, AppContentContract.Profile.PROJECTION);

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


    public static enum ModelUserActionEnum implements UserActionEnum {
        /**
         * Both the fragment and this model compare actions against this constant to recognise a
         * save.
         */
        SAVE(2);


        private int id;

        ModelUserActionEnum(int id) {

            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }
    }




    public static class StudentListModelSchema {

        public String classId;
        public String schoolId;
        public String attendanceJsonStr;

        public Date currentDate;
        public int year;
        public int month;
        public int day;
        public String teacherId;
        public String attendanceId;

    }


}
