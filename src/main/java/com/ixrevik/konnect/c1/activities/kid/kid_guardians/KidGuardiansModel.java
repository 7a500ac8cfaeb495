/*
 * Loads a kid's dashboard response and turns it into the rows of the guardian list. createLoader
 * sets up a ResponseLoader that parses the PROFILE URI into a KidDashboardResponse.
 * readDataFromLoaderObject saves the admin flag and builds a mixed list of rows, one per guardian
 * with a name or email, and admins also get an "Add guardian" action row at the top. The fragment
 * reads that list through getConnections. For a RESEND action, requestModelUpdate posts an invite
 * request, and its callback passes isSuccess and statusMsg to every registered listener.
 */
package com.ixrevik.konnect.c1.activities.kid.kid_guardians;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Common.PersonInfo;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidDashboardResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DefaultListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.ixrevik.konnect.c1.viewholders.ViewHolderMenuSchema;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

public class KidGuardiansModel implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(KidGuardiansModel.class);
    private final Context mContext;
    /**
     * Listeners that fireConnectionAddedEvent tells about invite results.
     */
    private List<ModelEventsListener> mListeners;

    /**
     * mMixedListData and mIsCurrentUserAdmin are set only by a PROFILE load; until then they are
     * null and false.
     */
    private MixedDataListSchema mMixedListData;
    private AppContentContract.Profile.Schema mProfileData;
    private boolean mIsCurrentUserAdmin;

    public KidGuardiansModel(Context context) {
        mContext = context;
        mListeners = new ArrayList<>();
    }

    @Override
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);
    }

    public MixedDataListSchema getConnections() {
        // Returns null before the first PROFILE load has been read.
        return mMixedListData;
    }
    public boolean isCurrentUserAdmin() { return mIsCurrentUserAdmin; }

    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum queryEnum, Uri requestUri) {
        boolean isSuccess = false;
        // Queries other than PROFILE, and a null result, return false and leave the earlier list
        // and admin flag unchanged.
        if (queryEnum == ModelQueryEnum.PROFILE) {
            if (data == null) {
                return isSuccess;
            }

            // The cast matches the type createLoader told the ResponseLoader to parse.
            KidDashboardResponse profileResponse = (KidDashboardResponse) data;

            if (profileResponse != null) {
                mIsCurrentUserAdmin = profileResponse.isAdmin;
            }

            // The new list replaces any earlier one.
            mMixedListData = getMixedDataFromLoaderData(profileResponse, requestUri);

            isSuccess = true;
        }

        return isSuccess;
    }

    private MixedDataListSchema getMixedDataFromLoaderData(KidDashboardResponse source, Uri requestUri) {
        MixedDataListSchema data = new MixedDataListSchema();
        data.id = "";
        data.type = "";
        data.title = "";
        data.clickUri = "";
        // Header fields are empty strings; the raw response is kept as backing data.
        data.backingData = source;

        // Without a profileResponse, dataList is left unset rather than made empty.
        if (source == null || source.profileResponse == null) {
            return data;
        }

        data.dataList = new ArrayList<>();

        List<ViewHolderBaseSchema> existingConnections = getGuardianItemList(source, requestUri);
        if (existingConnections != null) {
            data.dataList.addAll(existingConnections);
        }

        // Index 0 puts the action first. An admin with two listed guardians gets three rows: "Add
        // guardian", then the two guardian rows.
        if (source.isAdmin) { //if admin, allow add connection button
            ViewHolderBaseSchema action = getAddGuardianActionItem(requestUri);
            data.dataList.add(0, action);
        }

        return data;
    }

    private ViewHolderBaseSchema getAddGuardianActionItem(Uri requestUri) {
        String ctxType = NavigationHelper.getType(requestUri);
        String ctxId = NavigationHelper.getId(requestUri);
        String subCtxType = PersonInfo.class.getSimpleName();

        // Add mode: false and a null item id, where the edit entries below pass true and the
        // guardian's id, both under the "allGuardianMetaList" field and the PersonInfo sub-type.
        Uri clickUri = NavigationHelper.getListItemEditActivityUri(ctxType, ctxId,
                false, "allGuardianMetaList", subCtxType, null);

        ActionItemViewHolder.HolderSchema addMemberActionItem =
                ActionItemViewHolder.getActionSchema(
                        "Add guardian",
                        String.valueOf(R.drawable.add_icon_accent),
                        clickUri
                );
        addMemberActionItem.viewSize = "large";
        addMemberActionItem.titleColor = mContext.getResources().getColor(R.color.app_primary_accent);
        addMemberActionItem.dividerItem = true;

        return addMemberActionItem;
    }

    private List<ViewHolderBaseSchema> getGuardianItemList(KidDashboardResponse source, Uri requestUri) {
        // A missing or empty guardian list gives null, which getMixedDataFromLoaderData checks for
        // before adding rows.
        if (   source == null
                || source.profileResponse == null
                || source.profileResponse.allGuardianMetaList == null
                || source.profileResponse.allGuardianMetaList.size() < 1) {
            return null;
        }

        String ctxType = NavigationHelper.getType(requestUri), ctxId = NavigationHelper.getId(requestUri);

        List<ViewHolderBaseSchema> items = new ArrayList<>();
        for (PersonInfo guardian : source.profileResponse.allGuardianMetaList) {
            // The name falls back to the email; a guardian with neither is left out of the list.
            String name = guardian.name != null ? guardian.name : guardian.email;
            if (name == null) {
                continue;
            }
            String iconUrl = Utils.getEntityIcon("user", guardian.icon);

            Uri connectionDashboardUri = null;
            boolean isConnected = false;
            // A guardian counts as connected only when objectId is present and non-empty; that id
            // also builds the user dashboard URI.
            if (guardian.objectId != null && !guardian.objectId.isEmpty()) {
                isConnected = true;
                connectionDashboardUri = NavigationHelper.getDashboardUri("user", guardian.objectId);
            }

            DefaultListItemViewHolder.HolderSchema item = new DefaultListItemViewHolder.HolderSchema();
            // A pending guardian with the name "Ann" and no objectId gets its phone as the title,
            // its email as the subtitle, the badge "Pending" and no View entry.
            item.title = isConnected ? name : guardian.phone;
            item.imageUri = iconUrl;
            item.clickUri = null;
            item.type = DefaultListItemViewHolder.class.getSimpleName();
            item.backingData = guardian;
            if (isConnected) {
                // Connected rows show meta1, or "Guardian" when meta1 is null.
                item.subTitle = guardian.meta1 != null ? guardian.meta1 : "Guardian";
            } else {
                item.subTitle = guardian.email;
            }
            item.badgeText = isConnected ? "Connected" : "Pending";
            item.dividerItem = true;
            // Every row is marked as having a settings menu, even when its menu list ends up
            // empty, as it does for a pending guardian seen by a non-admin.
            item.hasSettingsMenu = true;
            item.menuItems = new ArrayList<>();

            //Set Action View menu item
            if (isConnected) {
                // View is offered only for connected guardians, since only they have a dashboard
                // URI.
                ViewHolderMenuSchema viewMenuItem = new ViewHolderMenuSchema();
                viewMenuItem.id = R.id.menu_view_profile;
                viewMenuItem.action = ViewHolderBase.UserActions.VIEW;
                viewMenuItem.title = "View " + name;
                viewMenuItem.clickUri = connectionDashboardUri;
                item.menuItems.add(viewMenuItem);
            }

            // Edit and Resend Invite are added only when the response marks the current user as an
            // admin.
            if (source.isAdmin) {
                //Set edit menu item
                String subCtxType = PersonInfo.class.getSimpleName();
                ViewHolderMenuSchema editMenuItem = new ViewHolderMenuSchema();
                editMenuItem.id = R.id.menu_edit;
                editMenuItem.action = ViewHolderBase.UserActions.EDIT;
                editMenuItem.title = "Edit Guardian";
                editMenuItem.clickUri = NavigationHelper.getListItemEditActivityUri(ctxType, ctxId,
                        true, "allGuardianMetaList", subCtxType, guardian.id);
                item.menuItems.add(editMenuItem);

                //Set Resend Invite menu item
                ViewHolderMenuSchema inviteMenuItem = new ViewHolderMenuSchema();
                // Resend has no clickUri; its RESEND action is what the fragment turns into the
                // model's RESEND request.
                inviteMenuItem.id = R.id.menu_resend;
                inviteMenuItem.action = ViewHolderBase.UserActions.RESEND;
                inviteMenuItem.title = "Resend Invite";
                item.menuItems.add(inviteMenuItem);
            }

            items.add(item);
        }

        return items;
    }

    @Override
    public Loader<Object> createLoader(int id, Uri loaderUri, Bundle bundle) {
        ResponseLoader.Query query = new ResponseLoader.Query();
        query.uri = loaderUri;
        // An anonymous TypeToken subclass captures KidDashboardResponse as a reflection Type,
        // which the loader uses to parse the response.
        query.classType = new TypeToken<KidDashboardResponse>() {}.getType();
        return new ResponseLoader(mContext, query);
    }

    @Override
    public QueryEnum[] getQueries() {
        // PROFILE is the only query, so this returns one entry.
        return ModelQueryEnum.values();
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum action, @Nullable Object data, @Nullable Bundle details) {
        //Send resend invite request to server.
        boolean dataRequestMade = false;
        if (action == ModelUserActionEnum.RESEND) {
            // data is the PersonInfo the fragment stored as mActiveMenuData, and details holds the
            // entityId it added.
            PersonInfo guardian = (PersonInfo) data;
            String entityId = details.getString("entityId");

            //Send request to server
            ViewHolderBase.UserActions userAction = ViewHolderBase.UserActions.NONE;
            ResponseLoader.Query query = new ResponseLoader.Query();
            // The invite URI combines the kid's profile id with the guardian's own id.
            query.uri = NavigationHelper.getInviteGuardianUri(entityId, guardian.id);
            // The post is asynchronous, so this method returns before the result is known; the
            // callback gives "Invite sent" when no ParseException occurred and the failure message
            // otherwise.
            ResponseLoader.postResponse(query, new FunctionCallback<String>() {
                @Override
                public void done(String status, ParseException e) {
                    if (e == null) { //success
                        fireConnectionAddedEvent(action, true, "Invite sent");
                    }
                    else{
                        fireConnectionAddedEvent(action, true, "Invite failed, please try again");
                    }
                }
            });
        }

        // dataRequestMade is false on every path; the result reaches the fragment through
        // fireConnectionAddedEvent instead.
        return dataRequestMade;
    }

    //Notifies listeners of the response from the server for a connection event
    private void fireConnectionAddedEvent(UserActionEnum action, boolean isSuccess, String statusMsg) {
        //Let the listeners know what happened
        Bundle extras = new Bundle();
        // The fragment's onUserActionComplete reads these keys.
        extras.putBoolean("isSuccess", isSuccess);
        extras.putString("statusMsg", statusMsg);

        for (ModelEventsListener listener : mListeners) {
            listener.onModelUserActionFinished(action, extras, null);
        }
    }

    /**
     * The fragment treats INVALID (0) as "no action to send"; RESEND and RELOAD are the actions
     * the activity registers.
     */
    public enum ModelUserActionEnum implements UserActionEnum {
        INVALID(0),
        RESEND(1),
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

    public enum ModelQueryEnum implements QueryEnum {
        /**
         * PROFILE's id 1 is also what the fragment's reload sends as RUN_QUERY_ID; its projection
         * is null.
         */
        PROFILE(1, null);

        private int id;
        private String[] projection;
        private ModelQueryEnum(int id, String[] projection) {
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
}
