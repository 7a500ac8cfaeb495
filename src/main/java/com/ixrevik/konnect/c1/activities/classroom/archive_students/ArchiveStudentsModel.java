/*
 * Loads a context's archived students, turns them into list rows, and carries out the unarchive
 * action the fragment requests. createLoader supplies a ConnectionsLoader for the single query.
 * readDataFromLoaderObject takes the resulting ConnectionResponse and builds a MixedDataListSchema
 * with one archive row per student, which the fragment reads through getData. requestModelUpdate
 * handles UNARCHIVE_STUDENTS with a confirmation dialog whose execute callback creates a new
 * student at the kid's school. The dialog's outcome then goes to every listener as a Bundle
 * holding isSuccess, name and studentId.
 */
package com.ixrevik.konnect.c1.activities.classroom.archive_students;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ConnectionsLoader;
import com.ixrevik.konnect.c1.schemas.response.Common.ConnectionResponse;
import com.ixrevik.konnect.c1.schemas.response.Common.PersonInfo;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.ui.widget.ConfirmAndExecuteDialog;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ClassStudentArchiveListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveStudentsModel implements Model<Object>  {

    private static final String TAG =
            LogUtils.makeLogTag(ArchiveStudentsModel.class);
    private final Context mContext;

    private MixedDataListSchema mMixedListData;
    private boolean mIsCurrentUserAdmin;

    private List<KidProfileResponse> mConnectionList;
    private List<ModelEventsListener> mListeners;

    public ArchiveStudentsModel(Context context)	{
        mContext = context;
        mConnectionList = null;
        mListeners = new ArrayList<>();
    }

    @Override
    public void addListener(final ModelEventsListener listener) {
        mListeners.add(listener);
    }

    public MixedDataListSchema getData() {
        return mMixedListData;
    }

    public boolean isCurrentUserAdmin() {
        return mIsCurrentUserAdmin;
    }

    @Override
    public boolean readDataFromLoaderObject(Object currentDataInMvpStructure, QueryEnum queryId, Uri queryUri) {
        boolean retval = false;
        if (queryId == ArchiveStudentsModel.ModelQueryEnum.CONNECTION_OWNER_ID) {
            retval = handleStudentsConnectionRespones(currentDataInMvpStructure, queryId,
                    queryUri);
        }
        return retval;
    }

    private boolean handleStudentsConnectionRespones(Object currentDataInMvpStructure,
                                                     QueryEnum queryId,
                                                     Uri queryUri) {
        boolean retval;
        // A null loader result returns false and leaves the previous list and admin flag as they
        // were.
        if (currentDataInMvpStructure == null) {
            retval =  false;
        } else {
            ConnectionResponse response = (ConnectionResponse) currentDataInMvpStructure;
            mConnectionList = response.studentList;
            // The flag is set before the rows are built because each row copies it, so any
            // non-null response marks every row as seen by an admin.
            mIsCurrentUserAdmin = true;
            mMixedListData = getMixedDataFromLoaderData(response.studentList, queryUri);
            retval = true;
        }
        return retval;
    }

    private MixedDataListSchema getMixedDataFromLoaderData(List<KidProfileResponse> data,
                                                                 Uri currentUri) {
        // The container's own id, type, title and click URI are left as empty strings. The rows go
        // in dataList, and backingData keeps the raw student list.
        MixedDataListSchema toReturn = new MixedDataListSchema();
        toReturn.id = "";
        toReturn.type = "";
        toReturn.title = "";
        toReturn.clickUri = "";
        toReturn.backingData = data;
        // items
        toReturn.dataList = new ArrayList<>();

        // studentList must not be null, and an empty list gives an empty dataList. For three
        // students the result holds three rows in the same order.
        for (KidProfileResponse connection : data) {
            ViewHolderBaseSchema holderSchema = getDefaultListItemHolderSchemaFromConnection(
                    connection, currentUri);


            toReturn.dataList.add(holderSchema);
        }
        return toReturn;
    }

    /**
     * Builds an "Add Students" row from the current URI. The child entity type comes from
     * Utils.getEntityTypeFromConnectionType applied to NavigationHelper.getCustomPath1 and goes
     * lowercased into the add URI. The row uses the large view size and the accent color for its
     * title.
     */
    private ViewHolderBaseSchema getAddActionItem(final Uri currentUri) {
        String ctxType = NavigationHelper.getCtxType(currentUri);
        String ctxId = NavigationHelper.getCtxId(currentUri);
        String profileType = NavigationHelper.getType(currentUri);
        String profileId = NavigationHelper.getId(currentUri);
        String childObjectType = Utils.getEntityTypeFromConnectionType(
                NavigationHelper.getCustomPath1(currentUri));
        Uri addUri = NavigationHelper.getAddUri(ctxType, ctxId, profileType, profileId,
                childObjectType.toLowerCase());
        ActionItemViewHolder.HolderSchema toReturn = ActionItemViewHolder.getActionSchema(
                "Add Students",
                String.valueOf(R.drawable.add_icon_accent), addUri);
        toReturn.viewSize = "large";
        toReturn.titleColor = mContext.getResources().getColor(R.color.app_primary_accent);
        return toReturn;
    }


    public ViewHolderBaseSchema getDefaultListItemHolderSchemaFromConnection(
            final KidProfileResponse connection, final Uri currentUri) {
        ClassStudentArchiveListItemViewHolder.HolderSchema toReturn =
                new ClassStudentArchiveListItemViewHolder.HolderSchema();
        // The fragment's click listener compares against this type string, so rows built here are
        // the only ones it acts on.
        toReturn.type = ClassStudentArchiveListItemViewHolder.class.getSimpleName();

        toReturn.title = connection.entityName;
        toReturn.imageUri = Utils.getEntityIcon(
                connection.entityType, connection.smallImageUri);
        // The click URI joins the page's context type and id with the student's entityType and
        // entityId.
        toReturn.clickUri = NavigationHelper.getDashboardUri(
                NavigationHelper.getCtxType(currentUri), NavigationHelper.getCtxId(currentUri),
                connection.entityType, connection.entityId);

        toReturn.backingData = connection;
        // The fragment finds the row of an action's result by this id.
        toReturn.id = connection.objectId;
        toReturn.subTitle = null;

        toReturn.isCurrentUserAdmin = this.isCurrentUserAdmin();
        toReturn.isAdminRow = false;

        return toReturn;
    }

    public enum ModelQueryEnum implements QueryEnum {
        /**
         * Id 1 must match the check in createLoader, and the projection is null.
         */
        CONNECTION_OWNER_ID(1, null);

        private int id;
        private String[] projection;

        private ModelQueryEnum(int id, String[] proj) {
            this.id = id;
            this.projection = proj;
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

    public enum ModelUserActionEnum implements UserActionEnum {
        ADD_STUDENTS(1),
        UNARCHIVE_STUDENTS(2);

        private int id;

        private ModelUserActionEnum(final int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return this.id;
        }
    }

    @Override
    public Loader<Object> createLoader(int id, Uri uri, @Nullable Bundle args) {
        // Only the CONNECTION_OWNER_ID id gets a loader; any other id returns null.
        if (id == ModelQueryEnum.CONNECTION_OWNER_ID.getId()) {
            return new ConnectionsLoader(mContext, uri, args);
        }
        return null;
    }

    @Override
    public QueryEnum[] getQueries() {
        return ModelQueryEnum.values();
    }


    /**
     * Handles a user action from the view. Only unarchiving a student is supported;
     * every other action is ignored.
     *
     * @return whether the action was started
     */
    @Override
    public boolean requestModelUpdate(UserActionEnum action, @Nullable Object data, @Nullable Bundle extraData) {
        boolean retval = false;
        if (ModelUserActionEnum.UNARCHIVE_STUDENTS == action) {
            extraData.getString("profileType");
            retval = postUnarchiveStudentToServer(data, extraData, action);
        }
        return retval;
    }

    /**
     * Asks the user to confirm, then recreates the archived student at the school
     * and reports the result to the listeners.
     *
     * @return always true
     */
    private boolean postUnarchiveStudentToServer(@Nullable final Object data,
                                                 @Nullable final Bundle extraData,
                                                 final UserActionEnum userActionEnum) {
        // data must be a KidProfileResponse, and it is captured by both dialog callbacks below.
        final KidProfileResponse kid = (KidProfileResponse) data;
        // The confirmation texts ask the user to type YES before the unarchive runs.
        ConfirmAndExecuteDialog dialog = new ConfirmAndExecuteDialog(mContext,
                "YES",
                "Type YES to unarchive",
                "UNARCHIVE",
                "Unarchive student to school.");
        dialog.show();

        dialog.setDialogResult(new ConfirmAndExecuteDialog.ConfirmAndExecuteDialogCallbacks() {
            @Override
            public void finish(boolean saveDone) {
                // saveDone becomes isSuccess with a null status, so the fragment learns whether
                // the save succeeded.
                fireCompletionEvent(userActionEnum, saveDone, null, kid);
            }

            @Override
            public void executeCallback(final FunctionCallback<Boolean> futureCallback) {
                String name = kid.entityName;
                String email = kid.email;
                String phone = kid.phone;
                String schoolId = kid.schoolId;
                String smallImageUrl = kid.smallImageUri;

                // The new student reuses the archived kid's name, email, image and school, with
                // the phone passed through Utils.getNormalizedPhone. ctxType is fixed to "school",
                // archiveObjectId ties the record to the archived one, and skipAfterSave is true.
                JSONObject data = new JSONObject();
                try {
                    data.put("entityName", name);
                    data.put("email", email);
                    data.put("phone", Utils.getNormalizedPhone(phone));
                    data.put("ctxId", schoolId);
                    data.put("ctxType", "school");
                    data.put("skipAfterSave", true);
                    data.put("archiveObjectId", kid.objectId);
                    data.put("smallImageUri", smallImageUrl);
                    JSONArray otherGuardianArray = new JSONArray();
                    // Each guardian adds only a phone and an email to otherGuardians, and an empty
                    // guardian list sends an empty array.
                    for (PersonInfo person : kid.allGuardianMetaList) {
                        JSONObject personObject = new JSONObject();
                        personObject.put("phone", person.phone);
                        personObject.put("email", person.email);
                        otherGuardianArray.put(personObject);
                    }
                    data.put("otherGuardians", otherGuardianArray);
                    Utils.createParseObjectASync("student",
                            data.toString(),
                            new FunctionCallback<ParseObject>() {
                                @Override
                                public void done(final ParseObject parseObject,
                                                 final ParseException e) {
                                    // The save counts as a success when Parse reports no
                                    // exception, and that result goes to the dialog's
                                    // futureCallback.
                                    futureCallback.done(e == null, e);
                                }
                            }
                    );



                } catch (JSONException e) {
                    // If any put throws, the stack trace is printed and neither the save nor
                    // futureCallback runs.
                    e.printStackTrace();
                }
            }
        });
        return true;
    }



    private void fireCompletionEvent(final UserActionEnum action, final boolean isSuccess,
                                     final String status, final KidProfileResponse kid) {

        // kid must be non-null because its entityName and objectId fill name and studentId. The
        // fragment matches studentId against row ids to remove the unarchived row.
        final Bundle data = new Bundle();
        data.putBoolean("isSuccess", isSuccess);
        data.putString("statusCode", status);
        data.putString("name", kid.entityName);
        data.putString("studentId", kid.objectId);
        for (final ModelEventsListener listener : mListeners) {
            listener.onModelUserActionFinished(action, data, null);
        }
    }

}
