/*
 * Loads a class's students into an editable list and carries out the remove and export actions for
 * it. createLoader builds a ConnectionsLoader for the one query, and readDataFromLoaderObject
 * turns its ConnectionResponse into a MixedDataListSchema for getData, with an "Add Students"
 * action row first. requestModelUpdate unlinks a student through a Parse cloud function, or
 * fetches an export URL and hands it to DownloadManager. Every outcome goes to all registered
 * listeners through onModelUserActionFinished. mDownloadId links the export request to the
 * completion broadcast and also tracks whether that receiver is registered.
 */
package com.ixrevik.konnect.c1.activities.classroom.edit_students;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ConnectionsLoader;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Common.ConnectionResponse;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.ui.widget.ConfirmAndExecuteDialog;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ClassStudentEditListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditClassStudentsModel implements Model<Object> {

    private static final String TAG = LogUtils.makeLogTag(EditClassStudentsModel.class);
    private final Context mContext;

    /**
     * Listeners receive each action result in the order they were added; none are ever removed
     * here.
     */
    private List<Model.ModelEventsListener> mListeners;
    private MixedDataListSchema mMixedListData;
    /**
     * Copied into each student row when the rows are built, so it must be set before the list is
     * built.
     */
    private boolean mIsCurrentUserAdmin;
    private List<KidProfileResponse> mConnectionList;
    /**
     * -1 means no export download is pending and onDownloadComplete is not registered. Otherwise
     * it holds the id returned by DownloadManager.enqueue for the latest export.
     */
    private long mDownloadId = -1;

    public EditClassStudentsModel(Context context) {
        mContext = context;
        mConnectionList = null;
        mListeners = new ArrayList<>();
    }

    /**
     * Reports a failed export through the same EXPORT_REPORT event that a finished download uses,
     * with exportDone set to false.
     */
    public void onExportError() {
        Bundle returnData = new Bundle();
        returnData.putBoolean("exportDone", false);

        fireReloadEvent(returnData);
    }

    @Override
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);
    }

    public MixedDataListSchema getData() {
        return mMixedListData;
    }

    public boolean isCurrentUserAdmin() {
        return mIsCurrentUserAdmin;
    }

    @Override
    public boolean readDataFromLoaderObject(final Object data, final QueryEnum queryType, final Uri queryUri) {
        boolean result = false;

        if (queryType == ModelQueryEnum.CONNECTION_OWNER_ID) {
            result = handleStudentsConnectionRespones(data, queryType, queryUri);
        }

        return result;
    }

    /**
     * A null result returns false and keeps the previous list. The admin flag is set before the
     * rows are built because each row copies it.
     */
    private boolean handleStudentsConnectionRespones(Object data, final QueryEnum queryType, final Uri queryUri) {
        if (data == null){
            return false;
        }

        ConnectionResponse r = (ConnectionResponse) data;
        mConnectionList = r.studentList;
        mIsCurrentUserAdmin = true;
        mMixedListData = getMixedDataFromLoaderData(r.studentList, queryUri);
        return true;
    }

    /**
     * Makes one row per student, in response order, then puts the add action in front. Three
     * students give four entries: the add row at index 0 and the students at 1 to 3. An empty list
     * gives only the add row.
     */
    private MixedDataListSchema getMixedDataFromLoaderData(List<KidProfileResponse> data, Uri parentUri){
        MixedDataListSchema list = new MixedDataListSchema();

        //Copy parent Data;
        list.id = "";
        list.type = "";
        list.title = "";
        list.clickUri = "";
        list.backingData = data;

        //Copy connection data
        list.dataList = new ArrayList<>();
        for (KidProfileResponse r: data) {
            ViewHolderBaseSchema v = getDefaultListItemHolderSchemaFromConnection(r, parentUri);
            list.dataList.add(v);
        }

        // Inserted after the loop so the students keep their order and the action always sits
        // first.
        list.dataList.add(0, getAddActionItem(parentUri));

        return list;
    }

    /**
     * Builds the add-students URI from the parts of the current context URI. The profile type
     * comes from custom path 1, converted by Utils and lower-cased.
     */
    private ViewHolderBaseSchema getAddActionItem(final Uri ctxUri) {
        String ctxType = NavigationHelper.getCtxType(ctxUri);
        String ctxId = NavigationHelper.getCtxId(ctxUri);
        String type = NavigationHelper.getType(ctxUri);
        String id = NavigationHelper.getId(ctxUri);
        String customPath1 = NavigationHelper.getCustomPath1(ctxUri);
        String profileType = Utils.getEntityTypeFromConnectionType(customPath1).toLowerCase();

        Uri addUri = NavigationHelper.getAddUri(ctxType, ctxId, type, id, profileType);
        ActionItemViewHolder.HolderSchema addStudentItem = ActionItemViewHolder.getActionSchema("Add Students",
                String.valueOf(R.drawable.add_icon_accent), addUri);
        addStudentItem.viewSize = "large";
        addStudentItem.titleColor = mContext.getResources().getColor(R.color.app_primary_accent);
        return addStudentItem;
    }

    /**
     * A click opens the student's dashboard within the parent URI's context, while the row's own
     * ctxType is always "class".
     */
    public ViewHolderBaseSchema getDefaultListItemHolderSchemaFromConnection(KidProfileResponse data, Uri parentUri) {
        ClassStudentEditListItemViewHolder.HolderSchema r = new ClassStudentEditListItemViewHolder.HolderSchema();
        r.type = ClassStudentEditListItemViewHolder.class.getSimpleName();
        r.title = data.entityName;
        r.imageUri = Utils.getEntityIcon(data.entityType, data.smallImageUri);

        String ctxType = NavigationHelper.getCtxType(parentUri);
        String ctxId = NavigationHelper.getCtxId(parentUri);
        r.ctxType = "class";
        r.clickUri = NavigationHelper.getDashboardUri(ctxType, ctxId, data.entityType, data.entityId);
        r.backingData = data;
        // The fragment finds the row of an action's result by this id.
        r.id = data.objectId;
        r.subTitle = null;
        r.isCurrentUserAdmin = isCurrentUserAdmin();
        r.isAdminRow = false;
        return r;
    }

    @Override
    public Loader<Object> createLoader(final int id, final Uri queryUri, final @Nullable Bundle args) {
        Loader<Object> loader = null;

        if (id == ModelQueryEnum.CONNECTION_OWNER_ID.getId()) {
            loader = new ConnectionsLoader(mContext, queryUri, args);
        }

        return loader;
    }

    @Override
    public QueryEnum[] getQueries() {
        return ModelQueryEnum.values();
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum userAction, @Nullable Object data, final @Nullable Bundle args) {
        boolean result = false;

        if (ModelUserActionEnum.REMOVE_STUDENTS == userAction) {
            String ctxType = args.getString("profileType");

            if(ctxType.equals("class")) {
                result = postRemoveStudentFromClassToServer(data, args, userAction);
            } else if(ctxType.equals("school")) {
                result = postRemoveStudentFromSchoolToServer(data, args, userAction);
            }
        } else if (ModelUserActionEnum.EXPORT_REPORT == userAction) {

            Uri connectionUri = Uri.EMPTY;

            String ctxType = args.getString("ctxType");
            String ctxId = args.getString("ctxId");
            String type = args.getString("type");
            String id = args.getString("id");
            String requestTime = args.getString("requestTime");
            // Bundle.getLong gives 0 when the key is absent, so a missing date is sent as 0.
            Long startDate = args.getLong("startDate");
            Long endDate = args.getLong("endDate");

            final ResponseLoader.Query query = new ResponseLoader.Query();
            query.params.put("ctxType", ctxType);
            query.params.put("ctxId", ctxId);
            query.params.put("type", type);
            query.params.put("id", id);
            query.params.put("startDate", startDate);
            query.params.put("endDate", endDate);
            query.params.put("timestamp", requestTime);
            query.uri = NavigationHelper.getEnquiryExportUri(type, id, requestTime, "kids");
            // Runs asynchronously, so the export result cannot come back as this method's return
            // value.
            ResponseLoader.getEnquiryExportUrl(query, new FunctionCallback<String>() {
                public void done(String path, ParseException e) {

                    if(e != null) {
                        onExportError();
                    }
                    else {
                        // Download the exported report with the download manager
                        path = path.replaceAll("^\"|\"$", "");
                        Uri uri = Uri.parse(path);
                        DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        // The file name is the text after the last "/": report.csv in the example
                        // above. A path with no "/" is used whole. It goes to Reports in the
                        // public Downloads folder: from Android 10 only a standard folder is taken.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Reports/" + path.substring(path.lastIndexOf("/") + 1));
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                        // Registers the receiver only when none is pending, so a second export
                        // before the first finishes does not register it twice. mDownloadId then
                        // moves to the newer download, and only that one is reported.
                        if (mDownloadId == -1) {
                            //Broadcast receiver which checks for download completion
                            mContext.registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                        }
                        mDownloadId = dm.enqueue(request);
                        Toast.makeText(mContext, "Download started", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        return result;
    }

    //broadcast receiver to fetch the download complete message which is sent by the download manager
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == -1 || id != mDownloadId) {
                return;
            }
            mDownloadId = -1;
            mContext.unregisterReceiver(this);
            Bundle result = new Bundle();
            result.putBoolean("exportDone", Utils.isDownloadSuccessful(mContext, id));
            fireReloadEvent(result);
        }
    };

    //broadcast receiver reporting a failed export download
    private BroadcastReceiver onDownloadFailed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle result = new Bundle();
            result.putBoolean("exportDone", false);
            fireReloadEvent(result);
        }
    };

    /**
     * Always reports EXPORT_REPORT, whatever the bundle holds.
     */
    private void fireReloadEvent(Bundle exportData) {
        List<Model.ModelEventsListener> list = mListeners;
        for (Model.ModelEventsListener l : list) {
            l.onModelUserActionFinished(ModelUserActionEnum.EXPORT_REPORT, exportData, null);
        }
    }

    /**
     * Returns true as soon as the dialog is shown; the result comes back through the callbacks.
     * executeCallback unlinks the student from the school whose id is in profileId. finish reports
     * the outcome with a null statusCode, unlike the class path.
     */
    private boolean postRemoveStudentFromSchoolToServer(@Nullable Object data, final @Nullable Bundle args, final UserActionEnum userAction) {
        final  KidProfileResponse studentData = (KidProfileResponse)data;

        ConfirmAndExecuteDialog userConfirmDialog = new ConfirmAndExecuteDialog(mContext,
                "YES",
                "Type YES to archive",
                "ARCHIVE",
                "Archive student from school.");

        userConfirmDialog.show();

        ConfirmAndExecuteDialog.ConfirmAndExecuteDialogCallbacks callbacks = new ConfirmAndExecuteDialog.ConfirmAndExecuteDialogCallbacks() {
            @Override
            public void finish(boolean isSuccess) {
                fireCompletionEvent(userAction, isSuccess, null, studentData);
            }

            @Override
            public void executeCallback(final FunctionCallback<Boolean> cb) {
                String profileId = args.getString("profileId");

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("schoolId", profileId);
                params.put("studentId", studentData.objectId);
                ParseCloud.callFunctionInBackground("unLinkSchoolAndStudent",
                        params, new FunctionCallback<Boolean>() {
                    public void done(Boolean isSuccess, ParseException e) {
                        // Success means only that the call raised no exception; the returned
                        // Boolean is not consulted.
                        cb.done(e == null, e);
                    }
                });
            }
        };

        userConfirmDialog.setDialogResult(callbacks);
        return true;
    }


    /**
     * Unlinks at once without a confirmation dialog and returns true once the call is queued. The
     * result arrives later as statusCode studentRemoved or studentRemoveFailed.
     */
    private boolean postRemoveStudentFromClassToServer(@Nullable Object data, final @Nullable Bundle args, final UserActionEnum userAction) {

        final KidProfileResponse studentData = (KidProfileResponse)data;
        String profileId = args.getString("profileId");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("classId", profileId);
        params.put("studentId", studentData.objectId);
        ParseCloud.callFunctionInBackground("unLinkClassAndStudent",
                params, new FunctionCallback<Boolean>() {
                    public void done(Boolean isSuccess, ParseException e) {
                        if (e == null) {
                            fireCompletionEvent(userAction, true, "studentRemoved", studentData);
                        } else {
                            fireCompletionEvent(userAction, false, "studentRemoveFailed", studentData);
                        }
                    }
                });

        return true;
    }

    /**
     * studentId carries the same objectId that each student row uses as its id.
     */
    private void fireCompletionEvent(UserActionEnum userAction, boolean isSuccess, String statusCode, KidProfileResponse studentData) {
        Bundle returnBundle = new Bundle();
        returnBundle.putBoolean("isSuccess", isSuccess);
        returnBundle.putString("statusCode", statusCode);
        returnBundle.putString("name", studentData.entityName);
        returnBundle.putString("studentId", studentData.objectId);

        List<Model.ModelEventsListener> list = mListeners;
        for (Model.ModelEventsListener l : list) {
            l.onModelUserActionFinished(userAction, returnBundle, null);
        }
    }

    /**
     * The model's only query. Its id, 1, is what createLoader matches, and its projection is null.
     */
    public static enum ModelQueryEnum implements com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum {
        CONNECTION_OWNER_ID(1, null);

        private int id;
        private String[] projection;

        private ModelQueryEnum(int id, String[] projection) {
            this.id = id;
            this.projection = projection;
        }

        @Override
        public int getId() {
            return this.id;
        }

        @Override
        public String[] getProjection() {
            return this.projection;
        }
    }

    /**
     * Action ids used by the presenter. requestModelUpdate branches only on REMOVE_STUDENTS and
     * EXPORT_REPORT.
     */
    public static enum ModelUserActionEnum implements UserActionEnum {
        ADD_STUDENTS(1),
        REMOVE_STUDENTS(2),
        EXPORT_REPORT(3);

        private int id;

        private ModelUserActionEnum(final int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return this.id;
        }
    }
}
