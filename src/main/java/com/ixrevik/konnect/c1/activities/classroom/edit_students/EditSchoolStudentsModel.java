/*
 * Backs the student-edit screen by turning a ConnectionResponse from the loader into a list with
 * an "Add Students" action row first and one row per student after it. It also carries out remove
 * and export requests. Removal calls a Parse cloud function, straight away for a class and after a
 * typed confirmation dialog for a school, then reports isSuccess, name and studentId to listeners.
 * Export fetches a file URL from the server and enqueues it with DownloadManager. It reports
 * exportDone as an EXPORT_REPORT finish when the matching download broadcast arrives or when the
 * URL request fails. mDownloadId links the broadcast receiver to the one pending download.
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

/**
 * Edit Relationship Backing Model
 */
public class EditSchoolStudentsModel implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(EditSchoolStudentsModel.class);
    private final Context mContext;
    /**
     * The last student list from the loader; it is null until the first response.
     */
    private List<KidProfileResponse> mConnectionList;
    private MixedDataListSchema mMixedListData;
    private boolean mIsCurrentUserAdmin;
    private List<ModelEventsListener> mListeners;
    /**
     * Id of the enqueued export download, or -1 when none is pending; the receiver is registered
     * only while the id is not -1.
     */
    private long mDownloadId = -1;

    public EditSchoolStudentsModel(Context appContext) {
        // Used for resources, system services, dialogs and broadcast receivers.
        mContext = appContext;
        mConnectionList = null;
        mListeners = new ArrayList<>();
    }

    /**
     * Reports a failed export to listeners as an EXPORT_REPORT finish with exportDone set to
     * false.
     */
    public void onExportError() {

        Bundle bundle = new Bundle();
        bundle.putBoolean("exportDone", false);

        fireReloadEvent(bundle);
    }

    @Override
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);
    }

    public enum ModelUserActionEnum implements UserActionEnum {
        ADD_STUDENTS(1),
        REMOVE_STUDENTS(2),
        EXPORT_REPORT(3);

        private int id;

        ModelUserActionEnum(int intId) {
            id = intId;
        }

        public int getId() {
            return id;
        }
    }

    public enum ModelQueryEnum implements QueryEnum {

        /**
         * The only query; its id doubles as the loader id in createLoader, and it has no
         * projection.
         */
        CONNECTION_OWNER_ID(1, null);

        private int id;
        private String[] projection;

        ModelQueryEnum(int intId, String[] projectionArgs) {
            id = intId;
            projection = projectionArgs;
        }

        public int getId() {
            return id;
        }

        public String[] getProjection() {
            return projection;
        }
    }

    public MixedDataListSchema getData() {
        return mMixedListData;
    }

    public boolean isCurrentUserAdmin() {
        return mIsCurrentUserAdmin;
    }

    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum queryId, Uri queryUri)
    {
        // Only the owner query is parsed; any other query returns false.
        boolean ret = false;
        if (queryId == ModelQueryEnum.CONNECTION_OWNER_ID) {

            ret = handleStudentsConnectionRespones(data, queryId, queryUri);
        }
        return ret;
    }

    private boolean handleStudentsConnectionRespones(Object data, QueryEnum queryId, Uri queryUri)
    {
        boolean ret = false;

        // Null data returns false and keeps the earlier list. Non-null data must be a
        // ConnectionResponse, or the cast throws.
        if (data == null) {
            return false;
        }

        ConnectionResponse createdResponse = (ConnectionResponse) data;

        mConnectionList = createdResponse.studentList;

        // Set before the rows are built, because each row copies this flag.
        mIsCurrentUserAdmin = true;

        mMixedListData = getMixedDataFromLoaderData(createdResponse.studentList, queryUri);
        ret = true;
        return ret;
    }

    private MixedDataListSchema getMixedDataFromLoaderData(List<KidProfileResponse> connectionList, Uri queryUri)
    {

        // Header fields are empty strings. Students are added in response order, then the action
        // row is inserted at index 0. For example, 3 students give 4 rows, with the students at
        // positions 1 to 3. connectionList must not be null.
        MixedDataListSchema schema = new MixedDataListSchema();
        schema.id = "";
        schema.type = "";
        schema.title = "";
        schema.clickUri = "";
        schema.backingData = connectionList;

        schema.dataList = new ArrayList<>();

        for (KidProfileResponse obj : connectionList) {
            ViewHolderBaseSchema listObj = getDefaultListItemHolderSchemaFromConnection(obj, queryUri);

            schema.dataList.add(listObj);
        }

        // add ADD item to first Position

        ViewHolderBaseSchema actionSchema = getAddActionItem(queryUri);
        schema.dataList.add(0, actionSchema);

        return schema;
    }

    private ViewHolderBaseSchema getAddActionItem(Uri queryUri)
    {
        // The Add target reuses the query URI's context, type and id, plus the entity type derived
        // from its first custom path segment.
        String ctxType = NavigationHelper.getCtxType(queryUri);
        String ctxId = NavigationHelper.getCtxId(queryUri);
        String type = NavigationHelper.getType(queryUri);
        String id = NavigationHelper.getId(queryUri);
        String connectionType = NavigationHelper.getCustomPath1(queryUri);

        // The result must not be null, because it is lower-cased below.
        connectionType = Utils.getEntityTypeFromConnectionType(connectionType);

        Uri uri = NavigationHelper.getAddUri(ctxType, ctxId, type, id, connectionType.toLowerCase());
        ActionItemViewHolder.HolderSchema ret = ActionItemViewHolder.getActionSchema("Add Students",  String.valueOf(R.drawable.add_icon_accent), uri);

        ret.viewSize = "large";

        ret.titleColor = mContext.getResources().getColor(R.color.app_primary_accent);
        return ret;
    }

    public ViewHolderBaseSchema getDefaultListItemHolderSchemaFromConnection(KidProfileResponse connection, Uri queryUri)
    {
        // The click URI opens the student's dashboard inside the query's context. The row id comes
        // from objectId and the title from entityName.
        ClassStudentEditListItemViewHolder.HolderSchema schema = new ClassStudentEditListItemViewHolder.HolderSchema();
        schema.type = ClassStudentEditListItemViewHolder.class.getSimpleName();
        schema.title = connection.entityName;
        schema.imageUri = Utils.getEntityIcon(connection.entityType, connection.smallImageUri);

        String ctxType = NavigationHelper.getCtxType(queryUri);
        String ctxId = NavigationHelper.getCtxId(queryUri);
        schema.clickUri = NavigationHelper.getDashboardUri(ctxType, ctxId, connection.entityType, connection.entityId);

        schema.backingData = connection;
        // The fragment finds the row of an action's result by this id.
        schema.id = connection.objectId;

        // A fixed value, whatever the context type of the query is.
        schema.ctxType = "school";
        schema.subTitle = null;

        schema.isCurrentUserAdmin = isCurrentUserAdmin();
        schema.isAdminRow = false;
        return schema;
    }


    /********* Loader helper methods ********************/
    @Override
    public Loader<Object> createLoader(int loaderId, Uri intentUri, @Nullable Bundle bundle)
    {
        Loader<Object> loader = null;
        // A ConnectionsLoader is returned only for the owner query's id; any other id returns
        // null.
        if (loaderId == ModelQueryEnum.CONNECTION_OWNER_ID.getId()) {

            loader = new ConnectionsLoader(mContext, intentUri, bundle);
        }

        return loader;
    }

    @Override
    public QueryEnum[] getQueries() {
        return ModelQueryEnum.values();
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum actionId, @Nullable Object data, @Nullable Bundle extras)
    {
        // For REMOVE_STUDENTS, extras must carry profileType. "class" removes at once, "school"
        // first asks for typed confirmation, and any other type does nothing and returns false.
        // Both remove paths return true straight away, and the result arrives later through
        // fireCompletionEvent. EXPORT_REPORT returns false, and its result arrives through
        // fireReloadEvent.
        boolean ret = false;

        if (ModelUserActionEnum.REMOVE_STUDENTS == actionId) {
            String profileType = extras.getString("profileType");
            if(profileType.equals("class")) {
                ret = postRemoveStudentFromClassToServer(data, extras, actionId);
            }
            else if (profileType.equals("school")) {
                ret = postRemoveStudentFromSchoolToServer(data, extras, actionId);
            }
        }
        else if(ModelUserActionEnum.EXPORT_REPORT == actionId) {
            Uri modelUri = Uri.EMPTY;

            String ctxType = extras.getString("ctxType");
            String ctxId = extras.getString("ctxId");
            String type = extras.getString("type");
            String id = extras.getString("id");
            String requestTime = extras.getString("requestTime");
            // getLong gives 0 for a missing key.
            Long startDate = extras.getLong("startDate");
            Long endDate = extras.getLong("endDate");

            ResponseLoader.Query queryObj = new ResponseLoader.Query();
            queryObj.params.put("ctxType", ctxType);
            queryObj.params.put("ctxId", ctxId);
            queryObj.params.put("type", type);
            queryObj.params.put("id", id);
            queryObj.params.put("startDate", startDate);
            queryObj.params.put("endDate", endDate);
            queryObj.params.put("timestamp", requestTime);

            // The export URI is built from type, id, requestTime and "kids".
            queryObj.uri = NavigationHelper.getEnquiryExportUri(type, id, requestTime, "kids");

            ResponseLoader.getEnquiryExportUrl(queryObj, new FunctionCallback<String>() {
                @Override
                public void done(String url, ParseException e) {

                    // Any exception ends the export with exportDone set to false, and nothing is
                    // downloaded.
                    if (e != null) {
                        onExportError();
                    } else {

                        // remove double quotes from return string
                        String fileUrl = url.replaceAll("^\"|\"$", "");

                        Uri uri=Uri.parse(fileUrl);
                        DownloadManager downloadmanager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        String title = fileUrl.substring(fileUrl.lastIndexOf("/") + 1 ) ;
                        // Reports in the public Downloads folder: from Android 10 only a standard
                        // folder is taken.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Reports/" + title);
                        // The notification is shown while the download runs and is removed once it
                        // ends.
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                        // Registered once per pending export. The receiver reports the status of
                        // the enqueued download and then unregisters itself.
                        if (mDownloadId == -1) {
                            mContext.registerReceiver(onDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                        }
                        // This replaces any earlier pending id, so if a second export is enqueued
                        // before the first ends, only the newer download's broadcast is matched.
                        mDownloadId = downloadmanager.enqueue(request);

                        Toast.makeText(mContext, "Download started", Toast.LENGTH_LONG).show();

                    }
                }
            });

        }

        return ret;
    }

    /**
     * Ignores broadcasts for other downloads. On a match it clears the pending id and unregisters,
     * so the next export registers again, then reports the result that Utils.isDownloadSuccessful
     * gives for this id.
     */
    private BroadcastReceiver onDownloadComplete=new BroadcastReceiver(){
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == -1 || id != mDownloadId) {
                return;
            }
            mDownloadId = -1;
            mContext.unregisterReceiver(this);

            Bundle bundle = new Bundle();
            bundle.putBoolean("exportDone", Utils.isDownloadSuccessful(mContext, id));

            fireReloadEvent(bundle);
        }
    };

    private BroadcastReceiver onDownloadFailed=new BroadcastReceiver(){
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            Bundle bundle = new Bundle();
            bundle.putBoolean("exportDone", false);

            fireReloadEvent(bundle);
        }
    };

    private void fireReloadEvent(Bundle bundle)
    {
        // Every listener receives EXPORT_REPORT with the given bundle, whatever triggered the
        // call; the fragment reads exportDone from it.
        for (ModelEventsListener listener : mListeners) {
            listener.onModelUserActionFinished(ModelUserActionEnum.EXPORT_REPORT, bundle, null);
        }
    }

    /**
     * The server call runs only inside executeCallback, which the confirmation dialog drives.
     * profileId from extras is sent as schoolId, and success means the call raised no exception.
     * finish reports to listeners with a null status code.
     */
    private boolean postRemoveStudentFromSchoolToServer(@Nullable Object data, @Nullable Bundle extras, UserActionEnum actionId) {

        KidProfileResponse connection1 = (KidProfileResponse) data;

        final KidProfileResponse finalConnection = connection1;
        final String postFixMessage = "Archive student from school.";

        ConfirmAndExecuteDialog dlg = new ConfirmAndExecuteDialog(mContext, "YES", "Type YES to archive", "ARCHIVE", postFixMessage);

        dlg.show();

        dlg.setDialogResult(new ConfirmAndExecuteDialog.ConfirmAndExecuteDialogCallbacks() {

            @Override
            public void finish(boolean isSuccess) {
                fireCompletionEvent(actionId, isSuccess, null, finalConnection);
            }

            @Override
            public void executeCallback(final FunctionCallback<Boolean> callback) {

                String currentUserActiveSchoolId = extras.getString("profileId");

                HashMap<String, Object> params = new HashMap<>();
                params.put("schoolId", currentUserActiveSchoolId);
                params.put("studentId", finalConnection.objectId);

                ParseCloud.callFunctionInBackground("unLinkSchoolAndStudent", params,
                        new FunctionCallback<Boolean>() {
                            @Override
                            public void done(Boolean success, ParseException e) {
                                callback.done(e == null, e);
                            }
                        });

            }
        });

        return true;
    }

    /**
     * Calls unLinkClassAndStudent at once with no confirmation, sending profileId as classId, and
     * reports studentRemoved or studentRemoveFailed as the status code.
     */
    private boolean postRemoveStudentFromClassToServer(@Nullable Object data, @Nullable Bundle extras, UserActionEnum actionId) {

        KidProfileResponse connection = (KidProfileResponse) data;

        String currentUserClassId = extras.getString("profileId");

        HashMap<String, Object> params = new HashMap<>();
        params.put("classId", currentUserClassId);
        params.put("studentId", connection.objectId);

        final KidProfileResponse finalConnection = connection;
        ParseCloud.callFunctionInBackground("unLinkClassAndStudent", params,
                new FunctionCallback<Boolean>() {
                    @Override
                    public void done(Boolean success, ParseException e) {
                        if (e == null) {
                            fireCompletionEvent(actionId, true, "studentRemoved", finalConnection);
                        } else {
                            fireCompletionEvent(actionId, false, "studentRemoveFailed", finalConnection);
                        }
                    }
                });

        return true;
    }

    private void fireCompletionEvent(UserActionEnum actionId, boolean isSuccess, String message, KidProfileResponse target)
    {
        // The keys match what the fragment reads: isSuccess and name build the toast, and
        // studentId, set from objectId, finds the row to remove.
        Bundle details = new Bundle();

        details.putBoolean("isSuccess", isSuccess);
        details.putString("statusCode", message);
        details.putString("name", target.entityName);
        details.putString("studentId", target.objectId);

        for (ModelEventsListener listener : mListeners) {
            listener.onModelUserActionFinished(actionId, details, null);
        }
    }

}
