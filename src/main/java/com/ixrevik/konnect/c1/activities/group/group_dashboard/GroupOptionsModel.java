/*
 * Backs the group options screen. createLoader fetches a GroupDashboardResponse for the PROFILE_ID
 * query. readDataFromLoaderObject stores the admin flag, the group profile and the context and
 * profile ids taken from the query URI, then turns them into a mixed list of rows for the view.
 * The only row with live behaviour is "Leave Group": it opens a LeaveEntityDialog and, when
 * leaving succeeds, sends FINISH to every registered listener.
 */
package com.ixrevik.konnect.c1.activities.group.group_dashboard;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Group.GroupDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.Group.GroupProfileResponse;
import com.ixrevik.konnect.c1.ui.widget.LeaveEntityDialog;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DefaultListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class GroupOptionsModel implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(GroupOptionsModel.class);

    /**
     * Context and profile type/id are parsed from the loader's query URI in
     * readDataFromLoaderObject and feed the NavigationHelper URIs for the action rows, so they
     * hold values only after the first load.
     */
    private String mCtxId;
    private String mCtxType;

    private final Context mContext;
    private List<ModelEventsListener> mListeners;
    private String mProfileId;
    private String mProfileType;
    /**
     * Boxed flag read by getProfileItem; it must be assigned before the list is built, which is
     * why readDataFromLoaderObject sets it first.
     */
    private Boolean mIsAdmin;
    private MixedDataListSchema mData;

    private GroupProfileResponse mGroupData;

    public enum ModelQueryEnum implements QueryEnum {
        /**
         * Id 2 is the value createLoader compares against, so the two must stay equal or no loader
         * is created.
         */
        PROFILE_ID(2, AppContentContract.Profile.PROJECTION);

        ModelQueryEnum(int i, String[] projection) {
            id = i;
            this.projection = projection;
        }

        private String[] projection;

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String[] getProjection() {
            return projection;
        }

        private int id;
    }


    public enum ModelUserActionEnum implements UserActionEnum {
        RELOAD(0),
        FINISH(1);

        private int id;

        ModelUserActionEnum(int i) {
            id = i;
        }

        @Override
        public int getId() {
            return id;
        }
    }

    public GroupOptionsModel(Context context) {
        mContext = context;
        mListeners = new ArrayList<>();
    }

    @Override
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);
    }

    public MixedDataListSchema getListData() {
        return mData;
    }

    public GroupProfileResponse getGroupData() {
        return mGroupData;
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum userAction, @Nullable Object uiData, @Nullable Bundle bundle) {
        return true;
    }

    @Override
    public boolean readDataFromLoaderObject(Object response, QueryEnum queryEnum, Uri queryUri) {
        // Results for any other query are ignored but still reported as handled.
        if (queryEnum == ModelQueryEnum.PROFILE_ID) {
            GroupDashboardResponse groupDashboardResponse = (GroupDashboardResponse) response;
            mIsAdmin = groupDashboardResponse.isAdmin;
            mGroupData = groupDashboardResponse.profileResponse;
            mCtxType = NavigationHelper.getCtxType(queryUri);
            mCtxId = NavigationHelper.getCtxId(queryUri);
            mProfileType = NavigationHelper.getType(queryUri);
            mProfileId = NavigationHelper.getId(queryUri);
            // Runs last because the row builders read mIsAdmin and the URI parts assigned just
            // above.
            mData = getMixedDataFromLoaderData(groupDashboardResponse);
        }
        return true;
    }

    /**
     * With a profile the rows are divider, profile, divider, "Favorites" header, Members, Leave
     * Group, divider (7 rows); with a null profile only the last four remain.
     */
    private MixedDataListSchema getMixedDataFromLoaderData(GroupDashboardResponse backingData) {
        MixedDataListSchema mixedData = new MixedDataListSchema();
        mixedData.dataList = new ArrayList<>();

        DefaultListItemViewHolder.HolderSchema profileItem = getProfileItem(backingData.profileResponse);
        // The profile row is wrapped in dividers only when it exists, so a null profile adds no
        // empty dividers.
        if (profileItem != null) {
            mixedData.dataList.add(DividerItemViewHolder.getDividerData());
            mixedData.dataList.add(profileItem);
            mixedData.dataList.add(DividerItemViewHolder.getDividerData());
        }

        List<ViewHolderBaseSchema> favoriteItems = getFavoriteItems(backingData.profileResponse);
        mixedData.dataList.addAll(favoriteItems);

        return mixedData;
    }

    /**
     * Returns null for a null profile, which tells the caller to drop the row and its dividers.
     */
    private DefaultListItemViewHolder.HolderSchema getProfileItem(GroupProfileResponse backingData) {
        if (backingData == null) {
            return null;
        }
        DefaultListItemViewHolder.HolderSchema schema = new DefaultListItemViewHolder.HolderSchema();
        schema.type = DefaultListItemViewHolder.class.getSimpleName();
        schema.title = backingData.entityName;
        schema.imageUri = Utils.getEntityIcon(backingData.entityType, backingData.smallImageUri);
        schema.backingData = backingData;

        // fields that an admin may edit
        List<String> fields = new ArrayList<>();
        fields.add("smallImageUri");
        fields.add("entityName");
        if (mIsAdmin) {
            schema.editUri = NavigationHelper.getItemEditActivityUri(mProfileType, mProfileId, false, fields);
        }
        return schema;
    }

    private List<ViewHolderBaseSchema> getFavoriteItems(final GroupProfileResponse profileResponse) {
        List<ViewHolderBaseSchema> favoriteItems = new ArrayList<>();

        // The header, the two actions and a closing divider always appear, whatever the admin
        // flag.
        favoriteItems.add(getTitleActionItem("Favorites"));
        favoriteItems.add(getMemberActionItem());
        favoriteItems.add(getLeaveActionItem(profileResponse));
        favoriteItems.add(DividerItemViewHolder.getDividerData());

        return favoriteItems;
    }

    private ViewHolderBaseSchema getLeaveActionItem(final GroupProfileResponse profileResponse) {
        OnItemClickListener listener = new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int idx, Object data, ViewHolderBase.UserActions action) {
                // The dialog is built at click time from the captured profile, so it uses the
                // values from the load that made this row.
                LeaveEntityDialog dialog = new LeaveEntityDialog(mContext, profileResponse.entityType,profileResponse.objectId,profileResponse.entityName);
                dialog.show();
                dialog.setDialogResult(new LeaveEntityDialog.LeaveEntityDialogResult() {
                    @Override
                    public void finish(boolean isSuccess) {
                        // A cancelled or failed leave keeps the screen open; only success notifies
                        // listeners.
                        if (!isSuccess) {
                            return;
                        }
                        fireFinishEvent();
                    }
                });
            }
        };
        Uri deleteUri = NavigationHelper.getDeleteUri(mCtxType, mCtxId, mProfileType, mProfileId);
        return ActionItemViewHolder.getActionSchema("Leave Group", String.valueOf(R.drawable.edit_icon_solid_circle), listener);
    }

    private ViewHolderBaseSchema getDeleteActionItem() {
        Uri deleteUri = NavigationHelper.getDeleteUri(mCtxType, mCtxId, mProfileType, mProfileId);
        return ActionItemViewHolder.getActionSchema("Delete Group", String.valueOf(R.drawable.delete_icon_solid_circle), deleteUri);
    }

    private ViewHolderBaseSchema getTitleActionItem(String title) {
        Uri dashUri = NavigationHelper.getDashboardUri(mCtxType, mCtxId, mProfileType, mProfileId);
        ActionItemViewHolder.HolderSchema schema = ActionItemViewHolder.getHeaderSchema(title);
        // The header is tinted with a resource colour so it reads as a section title rather than
        // an action.
        schema.titleColor = mContext.getResources().getColor(R.color.body_text_3);
        return schema;
    }

    private ViewHolderBaseSchema getMemberActionItem() {
        Uri dashUri = NavigationHelper.getManageUri(mCtxType, mCtxId, mProfileType, mProfileId);
        return ActionItemViewHolder.getActionSchema("Members", String.valueOf(R.drawable.members_icon_solid_circle), dashUri);
    }

    @Override
    public Loader<Object> createLoader(int action, Uri queryUri, @Nullable Bundle bundle) {
        ResponseLoader loader = null;

        if (action == ModelQueryEnum.PROFILE_ID.getId()) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = queryUri;
            // An anonymous TypeToken subclass keeps the generic type at runtime so ResponseLoader
            // can parse the body into GroupDashboardResponse.
            query.classType = new TypeToken<GroupDashboardResponse>() {
            }.getType();
            loader = new ResponseLoader(mContext, query);
        }
        return loader;
    }

    @Override
    public QueryEnum[] getQueries() {
        return ModelQueryEnum.values();
    }

    private void fireFinishEvent() {
        Bundle bundle = new Bundle();
        // Each listener gets FINISH with an empty bundle, in the order they were added.
        for (ModelEventsListener listener : mListeners) {
            listener.onModelUserActionFinished(ModelUserActionEnum.FINISH, bundle, null);
        }
    }
}
