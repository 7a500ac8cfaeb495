/*
 * Builds the connections list from a ConnectionResponse fetched by a ResponseLoader. createLoader
 * makes a loader only for the owner-id query's id. readDataFromLoaderObject sends that query's
 * result to handleConnectionIdQueryReponse, which stores the built MixedDataListSchema for
 * getMixedListData. Items are appended in a fixed order: members, schools, groups, classes, kids,
 * then students. After that, an "Add" action item is placed first, or a placeholder is added if
 * the list is still empty. requestModelUpdate performs no work and reports false.
 */
package com.ixrevik.konnect.c1.fragments.connection;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Common.ConnectionResponse;
import com.ixrevik.konnect.c1.schemas.response.Group.GroupProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.School.SchoolProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.User.UserProfileResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DefaultListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.PlaceholderCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class ConnectionsModel implements Model<Object>
{
    //~ Static Fields/Initializers ---------------------------------------------------------------------------------------------------------------
    @SuppressWarnings ("unused")
    private final static String TAG = LogUtils.makeLogTag(ConnectionsModel.class);

    //~ Instance Fields --------------------------------------------------------------------------------------------------------------------------

    private final Context mContext;

    /**
     * Null until the first non-null owner-id response has been read.
     */
    private MixedDataListSchema  mMixedListData;

    /**
     * Listeners are collected in registration order; duplicates are kept.
     */
    private List<ModelEventsListener> mListeners;

    // ~ Constructors
    // --------------------------------------------------------------------------------------------------------
    public ConnectionsModel(Context _context)
    {
        mContext = _context;
        mListeners = new ArrayList<Model.ModelEventsListener>();
    }


    // ~ Methods
    // --------------------------------------------------------------------------------------------------------------------
    @Override
    public void addListener(ModelEventsListener listener)
    {
        mListeners.add(listener);
    }

    /**
     * Returns null if no response has been read yet.
     */
    public MixedDataListSchema getMixedListData()
    {
        return mMixedListData;
    }

    @Override
    public boolean readDataFromLoaderObject(Object loaderData, QueryEnum queryObj, Uri uri)
    {
        boolean modelsValuesRead = false;
        // Any other query returns false and leaves the stored list unchanged.
        if (queryObj == ModelQueryEnum.CONNECTION_OWNER_ID)
        {
            modelsValuesRead = handleConnectionIdQueryReponse(loaderData, uri);
        }
        return modelsValuesRead;
    }

    // ~ ResponseHandlers
    private boolean handleConnectionIdQueryReponse(Object loaderData, Uri uri)
    {
        boolean modelsValuesRead = false;

        // A null result returns false and keeps the previously built list.
        if (loaderData != null)
        {
            // The cast relies on the loader from createLoader having been given the
            // ConnectionResponse type.
            ConnectionResponse connectionResponse = (ConnectionResponse)loaderData;
            mMixedListData = getMixedDataFromLoaderData(connectionResponse, uri);
            modelsValuesRead = true;
        }

        return modelsValuesRead;
    }

    // ~ Helper Functions----------------------------------------------
    /**
     * Builds the mixed list schema for a connection response; each list item is a view holder schema
     * whose backingData is the corresponding response object.
     */
    private MixedDataListSchema getMixedDataFromLoaderData(ConnectionResponse backingData, Uri uri)
    {
        MixedDataListSchema pageItem = new MixedDataListSchema();
        // The page-level fields are set empty; the whole response is kept as backingData and the
        // items go into dataList.
        pageItem.id = "";
        pageItem.type = "";
        pageItem.title = "";
        pageItem.clickUri = "";
        pageItem.backingData = backingData;
        pageItem.dataList = new ArrayList<ViewHolderBaseSchema>();

        // Each sublist that is null is skipped. Any builder result that is null is dropped rather
        // than added.
        if (backingData != null && backingData.memberList != null)
        {
            for (UserProfileResponse member : backingData.memberList)
            {
                ViewHolderBaseSchema holderSchema = getDefaultListItemHolderSchemaFromConnection(member, uri);
                if (holderSchema != null)
                {
                    pageItem.dataList.add(holderSchema);
                }
            }
        }

        if (backingData != null && backingData.schoolList != null)
        {
            for (SchoolProfileResponse schoolItem : backingData.schoolList)
            {
                ViewHolderBaseSchema holderSchema = getFranchiseSchoolHolderSchemaFromConnection(schoolItem, uri);
                if (holderSchema != null)
                {
                    pageItem.dataList.add(holderSchema);
                }
            }
        }

        if (backingData != null && backingData.groupList != null)
        {
            for (GroupProfileResponse groupItem : backingData.groupList)
            {
                ViewHolderBaseSchema holderSchema = getGroupItemHolderSchemaFromConnection(groupItem, uri);
                if (holderSchema != null)
                {
                    pageItem.dataList.add(holderSchema);
                }
            }
        }

        if (backingData != null && backingData.classList != null)
        {
            for (ClassProfileResponse classItem : backingData.classList)
            {
                ViewHolderBaseSchema holderSchema = getClassItemHolderSchemaFromConnection(classItem, uri);
                if (holderSchema != null)
                {
                    pageItem.dataList.add(holderSchema);
                }
            }
        }

        if (backingData != null && backingData.kidList != null)
        {
            for (KidProfileResponse studentItem : backingData.kidList)
            {
                ViewHolderBaseSchema holderSchema = getStudentItemHolderSchemaFromConnection(studentItem, uri);
                if (holderSchema != null)
                {
                    pageItem.dataList.add(holderSchema);
                }
            }
        }

        // Entries from both kidList and studentList go through the student builder, kids first,
        // with no check for duplicates between them.
        if (backingData != null && backingData.studentList != null)
        {
            for (KidProfileResponse studentItem : backingData.studentList)
            {
                ViewHolderBaseSchema holderSchema = getStudentItemHolderSchemaFromConnection(studentItem, uri);
                if (holderSchema != null)
                {
                    pageItem.dataList.add(holderSchema);
                }
            }
        }

        // Defaults to true when the Uri has no "hasAdd" param; the Uri from the fragment's
        // getDataUri always carries it.
        boolean hasAddActionItem = NavigationHelper.getBooleanParamValue(uri, "hasAdd", true);

        // With hasAdd=true and admin access, the Add item goes first and no placeholder is added,
        // even with zero entries. Otherwise an empty list gets the single "No data to show yet"
        // placeholder.
        if (hasAddActionItem && backingData.hasAdminAccess)
        {
            ViewHolderBaseSchema addActionItem = getAddActionItem(uri);
            // Inserted at index 0 so the action sits above every connection entry.
            pageItem.dataList.add(0, addActionItem);
        }
        else
        {
            if (pageItem.dataList.isEmpty())
            {
                ViewHolderBaseSchema simplePlaceHolder = PlaceholderCardViewHolder.getSimpleMessagePlaceHolderSchema("No data to show yet");
                pageItem.dataList.add(simplePlaceHolder);
            }
        }

        return pageItem;
    }

    /**
     * The entity type is derived from the connection type in the first custom path segment.
     * Lowercased, it becomes the create path; mapped to a title, it forms the "Add ..." label.
     */
    private ViewHolderBaseSchema getAddActionItem(Uri uri)
    {

        String ctxType = NavigationHelper.getCtxType(uri);
        String ctxId = NavigationHelper.getCtxId(uri);
        String type = NavigationHelper.getType(uri);
        String id = NavigationHelper.getId(uri);

        String connectionType = NavigationHelper.getCustomPath1(uri);
        String addClassUrlPath = Utils.getEntityTypeFromConnectionType(connectionType).toLowerCase();
        String addEntityName = Utils.getEntityTitleFromEntityType(Utils.getEntityTypeFromConnectionType(connectionType));

        // The create Uri keeps the same context and profile type/id as the request.
        Uri addUri = NavigationHelper.getCreateUri(ctxType, ctxId, type, id, addClassUrlPath);

        ActionItemViewHolder.HolderSchema actionItemHolder = ActionItemViewHolder.getActionSchema("Add " + addEntityName,
                String.valueOf(com.ixrevik.konnect.c1.R.drawable.add_icon_accent), addUri);
        // Shown at large size, with the accent colour for its title.
        actionItemHolder.viewSize = "large";
        actionItemHolder.titleColor = mContext.getResources().getColor(com.ixrevik.konnect.c1.R.color.app_primary_accent);

        return actionItemHolder;

    }

    /**
     * A plain data holder with public fields and no behaviour.
     */
    public static class ConnectionsSchema
    {
        public String id;
        public String description;
        public String image;
        public String action;
    }

    // ~ Holder Schema Builders
    // --------------------------------------------------------------------------------------------

    public static ViewHolderBaseSchema getGroupItemHolderSchemaFromConnection(GroupProfileResponse backingData, Uri uri)
    {
        // This is the only builder that returns null for a missing response object; the caller
        // drops that null.
        if (backingData == null)
        {
            return null;
        }

        DefaultListItemViewHolder.HolderSchema pageItem = new DefaultListItemViewHolder.HolderSchema();
        // Each item is tagged with the simple class name of DefaultListItemViewHolder.
        pageItem.type = DefaultListItemViewHolder.class.getSimpleName();

        pageItem.title = backingData.entityName;
        pageItem.subTitle = backingData.createdBy;
        pageItem.imageUri = Utils.getEntityIcon(backingData.entityType, backingData.smallImageUri);
        // A click opens the group's dashboard. The profile type and id come from the request Uri,
        // while the entity type and object id come from the group.
        pageItem.clickUri = NavigationHelper.getDashboardUri(NavigationHelper.getType(uri), NavigationHelper.getId(uri), backingData.entityType,
                backingData.objectId);
        pageItem.backingData = backingData;
        return pageItem;
    }

    public static ViewHolderBaseSchema getClassItemHolderSchemaFromConnection(ClassProfileResponse backingData, Uri uri)
    {
        DefaultListItemViewHolder.HolderSchema pageItem = new DefaultListItemViewHolder.HolderSchema();
        pageItem.type = DefaultListItemViewHolder.class.getSimpleName();

        String classType = backingData.classType;
        String profileType = NavigationHelper.getType(uri);
        String profileId = NavigationHelper.getId(uri);

        pageItem.title = backingData.entityName;

        // The count is joined to the text, for example a studentsCount of 12 gives "12 students".
        pageItem.subTitle = backingData.studentsCount + " students";

        pageItem.clickUri = NavigationHelper.getDashboardUri(profileType, profileId, backingData.entityType, backingData.objectId);
        pageItem.backingData = backingData;
        pageItem.imageUri = Utils.getClassIcon(backingData.classType, backingData.smallImageUri);

        return pageItem;
    }

    public static ViewHolderBaseSchema getStudentItemHolderSchemaFromConnection(KidProfileResponse backingData, Uri uri)
    {
        DefaultListItemViewHolder.HolderSchema pageItem = new DefaultListItemViewHolder.HolderSchema();
        pageItem.type = DefaultListItemViewHolder.class.getSimpleName();

        pageItem.title = backingData.entityName;

        // Subtitle is the name of the first class, if any
        if (backingData.classList != null && backingData.classList.size() > 0)
        {
            for (ClassProfileResponse classItem : backingData.classList)
            {
                pageItem.subTitle = classItem.entityName;
                break;
            }
        }

        pageItem.imageUri = Utils.getEntityIcon(backingData.entityType, backingData.smallImageUri);
        pageItem.clickUri = NavigationHelper.getDashboardUri(NavigationHelper.getType(uri), NavigationHelper.getId(uri), backingData.entityType, backingData.objectId);
        pageItem.backingData = backingData;
        return pageItem;
    }

    public static ViewHolderBaseSchema getFranchiseSchoolHolderSchemaFromConnection(SchoolProfileResponse backingData, Uri uri)
    {
        DefaultListItemViewHolder.HolderSchema pageItem = new DefaultListItemViewHolder.HolderSchema();
        pageItem.type = DefaultListItemViewHolder.class.getSimpleName();

        // For schools the name goes in the subtitle, while the title is the location.
        pageItem.subTitle = backingData.entityName;
        pageItem.imageUri = Utils.getEntityIcon(backingData.entityType, backingData.smallImageUri);
        pageItem.clickUri = NavigationHelper.getDashboardUri(NavigationHelper.getType(uri), NavigationHelper.getId(uri), backingData.entityType, backingData.objectId);
        pageItem.backingData = backingData;

        // For example, cityName "A" and area "B" give the title "A . B".
        pageItem.title = backingData.cityName + " . " + backingData.area;

        return pageItem;
    }

    public static ViewHolderBaseSchema getDefaultListItemHolderSchemaFromConnection(UserProfileResponse backingData, Uri uri)
    {
        DefaultListItemViewHolder.HolderSchema pageItem = new DefaultListItemViewHolder.HolderSchema();
        pageItem.type = DefaultListItemViewHolder.class.getSimpleName();

        // Member items get a title, icon and click target but no subtitle.
        pageItem.title = backingData.entityName;
        pageItem.imageUri = Utils.getEntityIcon(backingData.entityType, backingData.smallImageUri);
        pageItem.clickUri = NavigationHelper.getDashboardUri(NavigationHelper.getType(uri), NavigationHelper.getId(uri), backingData.entityType, backingData.objectId);
        pageItem.backingData = backingData;
        return pageItem;
    }

    /**
     * Queries handled by this model.
     */
    public static enum ModelQueryEnum implements QueryEnum
    {
        /**
         * The ids repeat: 2 and 3 appear twice and 4 three times. All projections are null.
         * createLoader builds a loader only for id 1, this constant's.
         */
        CONNECTION_OWNER_ID(1, null),
        CONNECTION_USER_GROUPS(2, null),
        CONNECTION_USER_CONNECTIONS(3, null),
        CONNECTION_USER_SCHOOLS(4, null),
        CONNECTION_USER_SCHOOL_AND_KIDS(5, null),
        CONNECTION_USER_KIDS(6, null),

        CONNECTION_SCHOOL_GROUPS(2, null),
        CONNECTION_SCHOOL_CONNECTIONS(3, null),
        CONNECTION_SCHOOL_KIDS(4, null),
        CONNECTION_SCHOOL_CLASSES(4, null);

        private int id;

        private String[] projection;

        ModelQueryEnum(int mid, String[] mprojection)
        {
            this.id = mid;
            this.projection = mprojection;
        }

        @Override
        public int getId()
        {
            return id;
        }

        @Override
        public String[] getProjection()
        {
            return projection;
        }
    }

    public static enum ModelUserActionEnum implements UserActionEnum
    {
        /**
         * The only user action; requestModelUpdate ignores it along with every other action.
         */
        RELOAD(2);

        private int id;

        private ModelUserActionEnum(int num)
        {
            id = num;
        }

        @Override
        public int getId()
        {
            return id;
        }

    }

    @Override
    public Loader<Object> createLoader(int id, Uri intentUri, @Nullable Bundle args)
    {

        // Any id other than 1 returns a null loader.
        if (id == ModelQueryEnum.CONNECTION_OWNER_ID.getId())
        {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = intentUri;
            // The anonymous TypeToken subclass captures the ConnectionResponse type, which is
            // passed to the loader as the result class.
            query.classType = new TypeToken<ConnectionResponse>() {
            }.getType();

            return new ResponseLoader(mContext, query);
        }

        return null;
    }

    @Override
    public QueryEnum[] getQueries()
    {
        // Returns all ten constants, including those for which createLoader returns null.
        return ModelQueryEnum.values();
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum userActionObj, @Nullable Object action,
            @Nullable Bundle args)
    {
        // Always reports that no update was made, for every action and argument.
        return false;
    }

}
