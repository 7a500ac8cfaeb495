/*
 * Backs a screen for editing an entity's connections: it loads access metadata, turns it into list
 * rows with per-row action menus, and carries out membership changes whose results go back to
 * registered listeners. Control starts in createLoader, which builds an AccessMetaLoader from the
 * query URI. The framework then hands the loaded object to readDataFromLoaderObject, which records
 * the admin flag and builds the row list that getConnections exposes. The admin flag must be set
 * before rows are built, because every row's menu depends on it. User actions enter through
 * requestModelUpdate, which picks the user or role path; that path maps the action to a
 * UserActions value, calls Utils asynchronously, and reports the outcome through
 * fireConnectionAddedEvent.
 */
package com.ixrevik.konnect.c1.activities.connection.edit_connections;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.AccessMetaLoader;
import com.ixrevik.konnect.c1.schemas.response.Common.ResourceAccessPermissionMeta;
import com.ixrevik.konnect.c1.schemas.response.Common.RoleMeta;
import com.ixrevik.konnect.c1.schemas.response.Common.UserPermissionMeta;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ConnectionEditListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.ixrevik.konnect.c1.viewholders.ViewHolderMenuSchema;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader results arrive as a plain Object and are cast to ResourceAccessPermissionMeta once the
 * query has been identified.
 */
public class ConnectionEditModel  implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(ConnectionEditModel.class);
    private final Context mContext;
    /**
     * Receives every action outcome from fireConnectionAddedEvent; listeners are only ever added
     * here, never removed.
     */
    private List<ModelEventsListener> mListeners;
    private AppContentContract.Profile.Schema mProfileData;
    /**
     * Null until the first non-null loader response, then replaced with a new list on each
     * response.
     */
    private MixedDataListSchema mMixedListData;

    private boolean mIsConnected;
    /**
     * Copied from hasAdminAccess on each response; both row builders read it, so it must be
     * current before rows are created.
     */
    private boolean mIsCurrentUserAdmin;

    public ConnectionEditModel(Context context) {
        mContext = context;
        mIsConnected = false;
        mListeners = new ArrayList<ModelEventsListener>();
    }

    @Override
    public void addListener(ModelEventsListener evListener) {
        mListeners.add(evListener);
    }

    /**
     * Returns null if no loader response has been handled yet.
     */
    public MixedDataListSchema getConnections() {
        return mMixedListData;
    }
    public boolean isCurrentUserAdmin() {
        return mIsCurrentUserAdmin;
    }

    /**
     * The only query; createLoader matches its id 1, and its projection is null.
     */
    public enum ModelQueryEnum implements QueryEnum {
        CONNECTION_OWNER_ID(1,null)
        ;

        private int id;
        private String[] projection;

        ModelQueryEnum(int id, String[] pp) {
            this.id = id;
            this.projection = pp;
        }

        public int getId() {
            return this.id;
        }
        public String[] getProjection() {
            return this.projection;
        }
    }

    /**
     * GRANT_HEAD and REVOKE_HEAD carry ids 2 and 3, the same as GRANT_ADMIN and REVOKE_ADMIN, so
     * getId cannot tell them apart; the dispatch methods below compare constants by identity
     * instead.
     */
    public enum ModelUserActionEnum implements UserActionEnum {
        INVALID(0),
        REMOVE_CONNECTIONS(1),
        GRANT_ADMIN(2), REVOKE_ADMIN(3),
        MAKE_TEACHER(4), REMOVE_TEACHER(5),
        ADD_ADMIN(6),
        REMOVE_ROLE(7), GRANT_ROLE(8), REVOKE_ROLE(9),
        RELOAD(10),
        GRANT_HEAD(2), REVOKE_HEAD(3)
        ;

        private int id;

        ModelUserActionEnum(int id) { this.id = id;}
        public int getId() { return id; }
    }

    @Override
    public boolean readDataFromLoaderObject(Object loaderObject, QueryEnum aQuery, Uri aQueryUri) {
        if (aQuery == ModelQueryEnum.CONNECTION_OWNER_ID) {

            return handleConnectionIdQueryReponse(loaderObject, aQuery, aQueryUri);
        }
        return false;
    }

    private boolean handleConnectionIdQueryReponse(Object loaderObject, QueryEnum aQuery, Uri aQueryUri) {
        if (loaderObject == null) {
            return false;
        }

        // Assumes AccessMetaLoader delivers this type; any other object throws ClassCastException
        // here.
        ResourceAccessPermissionMeta backingData = (ResourceAccessPermissionMeta) loaderObject;
        if (backingData != null) {
            // Set before the list is built, because getDefaultListItemHolderSchemaFromConnection
            // reads isCurrentUserAdmin() for each row.
            mIsCurrentUserAdmin = backingData.hasAdminAccess;
        }
        mMixedListData = getMixedDataFromLoaderData(backingData, aQueryUri);
        return true;
    }

    /**
     * Builds the rows in a fixed order: direct user permissions, then every role, then an optional
     * Add row moved to the top. Example: two direct users, one indirect user and one role, viewed
     * by an admin with no hasAdd parameter, give [Add, user1, user2, role1], four rows.
     */
    private MixedDataListSchema getMixedDataFromLoaderData(ResourceAccessPermissionMeta backingData, Uri aQueryUri) {
        // Create Default Header
        MixedDataListSchema mixedList = new MixedDataListSchema();
        // The header fields stay empty strings; the content lives in dataList and backingData.
        mixedList.id = "";
        mixedList.type = "";
        mixedList.title = "";
        mixedList.clickUri = "";
        mixedList.backingData = backingData;

        mixedList.dataList = new ArrayList<ViewHolderBaseSchema>();
        // Both userPermissionMetaList and roleMetaList must be non-null, or the loops throw
        // NullPointerException.
        for(UserPermissionMeta m : backingData.userPermissionMetaList ) {
            // User entries with isDirect false are left out of the list.
            if (m.isDirect == false) {
                continue;
            }
            ViewHolderBaseSchema s =  getDefaultListItemHolderSchemaFromConnection(m, aQueryUri);
            mixedList.dataList.add(s);
        }
        for(RoleMeta m : backingData.roleMetaList) {
            ViewHolderBaseSchema s =  getDefaultListItemHolderSchemaFromConnection(m, aQueryUri);
            mixedList.dataList.add(s);
        }
        // hasAdd defaults to true when the URI lacks it; the Add row also requires admin access.
        boolean createAddSchema = NavigationHelper.getBooleanParamValue(aQueryUri,
                "hasAdd", true);
        if (createAddSchema && backingData.hasAdminAccess) {
            // Inserted at index 0 after both loops, so it appears above every user and role row.
            mixedList.dataList.add(0, getAddActionItem(aQueryUri));
        }
        return  mixedList;
    }

    /**
     * The add target URI reuses the context and entity parts of the query URI, plus a lowercase
     * role string derived from the connection type in custom path 1.
     */
    private ViewHolderBaseSchema getAddActionItem(Uri aQueryUri) {
        String ctxType = NavigationHelper.getCtxType(aQueryUri);
        String ctxId = NavigationHelper.getCtxId(aQueryUri);
        String entityType = NavigationHelper.getType(aQueryUri);
        String entityId = NavigationHelper.getId(aQueryUri);
        String connectionType = NavigationHelper.getCustomPath1(aQueryUri);
        String roleStr = Utils.getEntityTypeFromConnectionType(connectionType).toLowerCase();
        Uri yUri = NavigationHelper.getAddUri(ctxType, ctxId, entityType, entityId, roleStr);

        ActionItemViewHolder.HolderSchema s = ActionItemViewHolder.getActionSchema("Add Members",
                String.valueOf(R.drawable.add_icon_accent),
                yUri);
        // Shown large with the accent color so it stands apart from member rows.
        s.viewSize = "large";
        s.titleColor = mContext.getResources().getColor(R.color.app_primary_accent);
        return s;
    }

    /**
     * Builds a user row. Its subtitle comes from the permission bits: write gives "<role> Head"
     * when the context supports heads and the user holds a head role, otherwise "<role> Admin";
     * read only gives "<role> Member"; neither leaves it null. Example: write true, URI type
     * "school", roleNameList ["heads_x"] gives "<role> Head".
     */
    public ViewHolderBaseSchema getDefaultListItemHolderSchemaFromConnection(
            UserPermissionMeta item, Uri aQueryUri) {
        ConnectionEditListItemViewHolder.HolderSchema s =
                new ConnectionEditListItemViewHolder.HolderSchema();
        s.type = ConnectionEditListItemViewHolder.class.getSimpleName() ;

        s.title = item.entityName ;
        s.imageUri = Utils.getEntityIcon(item.entityType, item.icon);

        // Despite its name, ctxId holds the URI's type part; it is compared with "school" and used
        // for the menu titles.
        String ctxId = NavigationHelper.getType(aQueryUri);
        String ctxType = NavigationHelper.getId(aQueryUri);
        // Clicking opens the dashboard of the member's own entity, with no context arguments.
        s.clickUri = NavigationHelper.getDashboardUri(null, null, item.entityType, item.objectId);
        s.backingData = item;
        s.subTitle = null;
        s.isCurrentUserAdmin = isCurrentUserAdmin();
        // A row counts as an admin row exactly when the member has write access.
        s.isAdminRow = item.write;
        String roleStr = Utils.getEntityTitleFromEntityType(item.roleType);
        boolean entityHasHead =
                doesEntitySupportHeadRole(ctxId) && hasHeadRole(item.roleNameList);
        if (item.write) {
            s.subTitle = entityHasHead ? (roleStr + " Head") : (roleStr + " Admin");
        }
        else if (item.read) {
            s.subTitle = roleStr + " Member";
        }

        s.menuItems = new ArrayList<ViewHolderMenuSchema>();
        // Any one can view this profile
        ViewHolderMenuSchema menuSchema = new ViewHolderMenuSchema();
        menuSchema.id = R.id.menu_view_profile;
        menuSchema.action = ViewHolderBase.UserActions.VIEW;
        menuSchema.title = "View " + item.entityName;
        s.menuItems.add(menuSchema);
        // Non-admin viewers get only the View entry.
        if (! isCurrentUserAdmin()) {
            return s;
        }

        // Set of Menu Items that are available only to Admin
        String entityTitle = Utils.getEntityTitleFromEntityType(ctxId);
        ViewHolderMenuSchema makeAdmMen = new ViewHolderMenuSchema();
        makeAdmMen.id = R.id.menu_make_admin;
        makeAdmMen.action = ViewHolderBase.UserActions.GRANT;
        makeAdmMen.title = "Make " + entityTitle + " Admin";

        // Shares its menu id with makeAdmMen but sends ADD_ADMIN; at most one of the two is added
        // to any row, so the id never appears twice in a menu.
        ViewHolderMenuSchema addAdminMen = new ViewHolderMenuSchema();
        addAdminMen.id = R.id.menu_make_admin;
        addAdminMen.action = ViewHolderBase.UserActions.ADD_ADMIN;
        addAdminMen.title = "Make " + entityTitle + " Admin";

        ViewHolderMenuSchema revokeAdmMen = new ViewHolderMenuSchema();
        revokeAdmMen.id = R.id.menu_revoke_admin;
        revokeAdmMen.action = ViewHolderBase.UserActions.REVOKE;
        revokeAdmMen.title = "Remove Admin Access";

        ViewHolderMenuSchema makeHeadMen = new ViewHolderMenuSchema();
        makeHeadMen.id = R.id.menu_make_head;
        makeHeadMen.action = ViewHolderBase.UserActions.GRANT_HEAD;
        makeHeadMen.title = "Make " + entityTitle + " Head";

        ViewHolderMenuSchema revokeHeadMen = new ViewHolderMenuSchema();
        revokeHeadMen.id = R.id.menu_revoke_head;
        revokeHeadMen.action = ViewHolderBase.UserActions.REVOKE_HEAD;
        revokeHeadMen.title =  "Revoke Head Access";

        ViewHolderMenuSchema addMenu = new ViewHolderMenuSchema();
        addMenu.id = R.id.menu_add_member;
        addMenu.action = ViewHolderBase.UserActions.ADD_MEMBER;
        addMenu.title = "Make " + entityTitle + " Member";

        ViewHolderMenuSchema remMenu = new ViewHolderMenuSchema();
        remMenu.id = R.id.menu_remove_member;
        remMenu.action = ViewHolderBase.UserActions.REMOVE;
        remMenu.title = "Remove Member";

        // Direct members with admin access
        if (item.isDirect && item.write) {
            if (doesEntitySupportHeadRole(ctxId)) {
                if (hasHeadRole(item.roleNameList)) {
                    s.menuItems.add(revokeHeadMen);

                } else {
                    s.menuItems.add(makeHeadMen);
                    s.menuItems.add(revokeAdmMen);
                }

            } else {
                s.menuItems.add(revokeAdmMen);
            }
        }
        // Direct members without admin access
        else if (item.isDirect) {
            s.menuItems.add(remMenu);
            s.menuItems.add(makeAdmMen);
        }
        // Indirect entries can only be made admins
        else  {
            s.menuItems.add(addAdminMen);
        }
        return s;
    }

    /**
     * Exact, case-sensitive match on "school"; a null argument throws NullPointerException.
     */
    public static boolean doesEntitySupportHeadRole(String parentEntityType) {
        if (parentEntityType.equals("school") ) {
            return true;
        }
        return false;
    }

    /**
     * True if any non-null name contains "heads_" anywhere; a null or empty list gives false.
     */
    public static boolean hasHeadRole(ArrayList<String> roleNameList) {
        if (roleNameList == null) {
            return false;
        }
        for(String rname : roleNameList) {
            if (rname != null && rname.indexOf("heads_") != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a role row: the title joins the role entity title and members title, the subtitle is
     * the role entity name, there is no click target, and it is never an admin row.
     */
    public ViewHolderBaseSchema getDefaultListItemHolderSchemaFromConnection(
                                            RoleMeta item, Uri aQueryUri) {
        ConnectionEditListItemViewHolder.HolderSchema s =
                new ConnectionEditListItemViewHolder.HolderSchema();
        s.type = ConnectionEditListItemViewHolder.class.getSimpleName() ;
        String roleStr = Utils.getEntityTitleFromEntityType(item.roleEntityType);

        s.title = roleStr + " " + item.roleMembersTitle;
        s.imageUri = Utils.getEntityIcon(item.roleEntityType, item.roleEntityIcon);

        String ctxId = NavigationHelper.getType(aQueryUri);
        String ctxType = NavigationHelper.getId(aQueryUri);
        s.clickUri = null;
        s.backingData = item;
        s.subTitle = null;
        s.isCurrentUserAdmin = isCurrentUserAdmin();
        s.isAdminRow = false ;
        s.subTitle = item.roleEntityName;

        s.menuItems = new ArrayList<ViewHolderMenuSchema>();
        // Any one can view this profile
        ViewHolderMenuSchema menuSchema = new ViewHolderMenuSchema();
        menuSchema.id = R.id.menu_view_profile;
        menuSchema.action = ViewHolderBase.UserActions.VIEW_ROLE;
        menuSchema.title = "View " + s.title;
        s.menuItems.add(menuSchema);
        // Roles whose isCtxRole is true get only View, even for admins.
        if (! isCurrentUserAdmin() || item.isCtxRole == true) {
            return s;
        }

        // Set of Menu Items that are available only to Admin
        String entityTitle = Utils.getEntityTitleFromEntityType(ctxId);
        ViewHolderMenuSchema makeAdmMen = new ViewHolderMenuSchema();
        makeAdmMen.id = R.id.menu_make_admin;
        makeAdmMen.action = ViewHolderBase.UserActions.GRANT_ROLE;
        makeAdmMen.title = "Make " + entityTitle + " Admin";

        ViewHolderMenuSchema revokeAdmMen = new ViewHolderMenuSchema();
        revokeAdmMen.id = R.id.menu_revoke_admin;
        revokeAdmMen.action = ViewHolderBase.UserActions.REVOKE_ROLE;
        revokeAdmMen.title = "Remove Admin Access";

        ViewHolderMenuSchema remMenu = new ViewHolderMenuSchema();
        remMenu.id = R.id.menu_remove_member;
        remMenu.action = ViewHolderBase.UserActions.REMOVE_ROLE;
        remMenu.title = "Remove";

        // Roles with admin access
        if (item.write) {
            s.menuItems.add(revokeAdmMen);
        }
        else {
            s.menuItems.add(remMenu);
            s.menuItems.add(makeAdmMen);
        }
        return s;
    }

    @Override
    public Loader<Object> createLoader(int id, Uri aQueryUri, @Nullable Bundle args) {
        Loader<Object> loader = null;
        if (id == ModelQueryEnum.CONNECTION_OWNER_ID.getId()) {

            String ctxId = NavigationHelper.getType(aQueryUri);
            String ctxType = NavigationHelper.getId(aQueryUri);
            String connectionType = NavigationHelper.getCustomPath1(aQueryUri);
            Uri pUri = AppContentContract.Connection.buildUri(ctxId, ctxType, connectionType);

            loader = new AccessMetaLoader(mContext, pUri, args);

        }
        return loader;
    }

    // Method to populate all the Queries that will be processed
    // by framework
    public QueryEnum[] getQueries () {
        return ModelQueryEnum.values();
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum aUaction, @Nullable Object aUserActionData, @Nullable Bundle args) {
        if (aUaction != ModelUserActionEnum.RELOAD) {
            String membershipType = args.getString("membershipType");
            if (membershipType.equals("role")) {
                return requestRoleMembershipUpdate(aUaction, aUserActionData, args);
            }
            else if (membershipType.equals("user")) {
                return requestUserMembershipUpdate(aUaction, aUserActionData, args);
            }

        }
        return false;
    }

    public boolean requestUserMembershipUpdate(
          final UserActionEnum aUaction, @Nullable Object aUserActionData, @Nullable Bundle args) {
        // The action data must be the UserPermissionMeta stored as the row's backingData.
        UserPermissionMeta item = (UserPermissionMeta)aUserActionData;
        ViewHolderBase.UserActions actionType = ViewHolderBase.UserActions.NONE;
        // Only these six actions are accepted; any other one fires a failure event at once, before
        // any network call.
        if (ModelUserActionEnum.REMOVE_CONNECTIONS == aUaction) {
            actionType =  ViewHolderBase.UserActions.REMOVE;
        }
        else if (ModelUserActionEnum.GRANT_ADMIN == aUaction) {
            actionType =  ViewHolderBase.UserActions.GRANT;
        }
        else if (ModelUserActionEnum.REVOKE_ADMIN == aUaction) {
            actionType =  ViewHolderBase.UserActions.REVOKE;
        }
        else if (ModelUserActionEnum.ADD_ADMIN == aUaction) {
            actionType =  ViewHolderBase.UserActions.ADD_ADMIN;
        }
        else if (ModelUserActionEnum.REVOKE_HEAD == aUaction) {
            actionType =  ViewHolderBase.UserActions.REVOKE_HEAD;
        }
        else if (ModelUserActionEnum.GRANT_HEAD == aUaction) {
            actionType =  ViewHolderBase.UserActions.GRANT_HEAD;
        }
        else {
            fireConnectionAddedEvent(aUaction, false, "Failed, Invalid operation");
            return false;
        }
        String entityType = args.getString("entityType");
        String entityId = args.getString("entityId");
        // The call is asynchronous, so this method returns before the outcome is known; the
        // callback checks only the exception and ignores the Boolean result.
        Utils.manageUserAndEntityMembership(item.objectId, entityType, entityId, actionType, new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean result, ParseException e) {
                if(e != null) {
                    fireConnectionAddedEvent(
                            aUaction, false, "Failed, please try later");
                }
                else {
                    fireConnectionAddedEvent(aUaction, true, "Success");

                }
            }
        });
        return false;
    }

    public boolean requestRoleMembershipUpdate(
            final UserActionEnum aUaction, @Nullable Object aUserActionData, @Nullable Bundle args) {
        // The action data must be the RoleMeta stored as the row's backingData; the role is sent
        // to the server by its name.
        RoleMeta item = (RoleMeta)aUserActionData;

        String roleType = Utils.getEntityTitleFromEntityType(item.roleEntityType);
        String roleIdStr = item.roleEntityType + " " + item.roleMembersTitle ;

        ViewHolderBase.UserActions actionType = ViewHolderBase.UserActions.NONE;
        // Role actions map onto the same REMOVE, GRANT and REVOKE values as user actions; which
        // server call runs depends on the path.
        if (ModelUserActionEnum.REMOVE_ROLE == aUaction) {
            actionType =  ViewHolderBase.UserActions.REMOVE;
        }
        else if (ModelUserActionEnum.GRANT_ROLE == aUaction) {
            actionType =  ViewHolderBase.UserActions.GRANT;
        }
        else if (ModelUserActionEnum.REVOKE_ROLE == aUaction) {
            actionType =  ViewHolderBase.UserActions.REVOKE;
        }
        else {
            fireConnectionAddedEvent(aUaction, false, "Failed, Invalid operation");
            return false;
        }
        String entityType = args.getString("entityType");
        String entityId = args.getString("entityId");
        // Same asynchronous pattern as the user path: a failure or success event fires from the
        // callback after this method has returned false.
        Utils.manageRoleAndEntityMembership(item.name, entityType, entityId, actionType, new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean result, ParseException e) {
                if(e != null) {
                    fireConnectionAddedEvent(
                            aUaction, false, "Failed, please try later");
                }
                else {
                    fireConnectionAddedEvent(aUaction, true, "Success");

                }
            }
        });
        return false;
    }

    /**
     * Reports every outcome, success or failure, to each listener in the order it was added. The
     * Bundle carries isSuccess and statusMsg, and the third argument is always null.
     */
    private void fireConnectionAddedEvent(
            UserActionEnum aUaction, boolean isSuccess, String statusString) {
        Bundle b = new Bundle();
        b.putBoolean("isSuccess", isSuccess);
        b.putString("statusMsg", statusString);
        for(ModelEventsListener l : mListeners) {
            l.onModelUserActionFinished(aUaction, b, null);
        }
    }
}
