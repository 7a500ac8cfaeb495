/*
 * Turns a franchise dashboard response into the ordered row list that the dashboard fragment
 * shows. createLoader returns a ResponseLoader for the PROFILE_ID query, targeting
 * FranchiseDashboardResponse. readDataFromLoaderObject converts the result and keeps it in mData,
 * which getData returns. Rows come in a fixed order: the franchise card, the groups section, a
 * divider, then the schools section. Each section has a header, an add action for admins, up to
 * three entries, and a See All link when the cap is reached. User actions are accepted but change
 * nothing.
 */
package com.ixrevik.konnect.c1.activities.franchise.franchise_dashboard;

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
import com.ixrevik.konnect.c1.schemas.response.Franchise.FranchiseDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.Franchise.FranchiseProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Group.GroupProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.School.SchoolProfileResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.FranchiseDashboardCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class FranchiseDashboardModel implements Model<Object> {
    private final Context mContext;
    /**
     * Holds the most recently built list. It is null until a PROFILE_ID result has been read.
     */
    private MixedDataListSchema mData;
    private static final String TAG = LogUtils.makeLogTag(FranchiseDashboardModel.class);
    public FranchiseDashboardModel(Context ctx) {
        this.mContext = ctx;
    }

    public MixedDataListSchema getData() {
        return mData;
    }

    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum query, Uri queryUri) {

        // Other queries leave mData untouched, and the method returns true either way.
        if (query == ModelQueryEnum.PROFILE_ID)
            mData = getMixedDataFromLoaderData((FranchiseDashboardResponse)data, queryUri);

        return true;
    }

    private MixedDataListSchema getMixedDataFromLoaderData(FranchiseDashboardResponse backingData, Uri uri) {
        MixedDataListSchema bData = new MixedDataListSchema();
        // The top-level entry carries empty strings and the raw response; only dataList holds
        // rows.
        bData.id = "";
        bData.type = "";
        bData.title = "";
        bData.clickUri = "";
        bData.backingData = backingData;
        bData.dataList = new ArrayList<>();

        // A null response gives a list with no rows rather than null.
        if(backingData == null)
            return bData;

        // The card is built from the nested franchise profile inside the response.
        ViewHolderBaseSchema mainCard = getFranchiserCardViewHolderSchema(backingData.profileResponse);

        if(mainCard != null)
            bData.dataList.add(mainCard);

        // Groups come before the divider and schools after it, so reordering these calls reorders
        // the screen.
        List<ViewHolderBaseSchema> items = getGroupItems(uri, backingData);
        if(items != null)
            bData.dataList.addAll(items);

        // The divider is added even when both sections have no entries.
        bData.dataList.add(DividerItemViewHolder.getDividerData());

        items = getSchoolItems(uri, backingData);
        if(items != null)
            bData.dataList.addAll(items);

        return bData;
    }

    //Makes a single header title item.
    private ViewHolderBaseSchema getTitleActionItem(String title){
        // Header rows get the body_text_3 colour and no click target. See All rows use body_text_1
        // and carry a URI.
        ActionItemViewHolder.HolderSchema actionSchema = ActionItemViewHolder.getHeaderSchema(title);
        actionSchema.titleColor = mContext.getResources().getColor(R.color.body_text_3);
        return actionSchema;
    }

    private ViewHolderBaseSchema getSeeAllActionItem(String title, Uri clickUri){
        ActionItemViewHolder.HolderSchema actionSchema = ActionItemViewHolder.getHeaderSchema(title);
        actionSchema.titleColor = mContext.getResources().getColor(R.color.body_text_1);
        actionSchema.clickUri = clickUri;
        return actionSchema;
    }

    private List<ViewHolderBaseSchema> getSchoolItems(Uri uri, FranchiseDashboardResponse data){


        boolean hasSeeAll = false;
        // A missing profile, a missing list or an empty list all become an empty list. The loop
        // below then adds nothing, leaving only the header and, for admins, the add row.
        List<SchoolProfileResponse> sliResponse = (data.profileResponse == null || data.profileResponse.schoolList == null || data.profileResponse.schoolList.size() < 1 ) ? new ArrayList<SchoolProfileResponse>() : data.profileResponse.schoolList;
        List<ViewHolderBaseSchema> items = new ArrayList<>();
        items.add(getTitleActionItem("Schools"));
        if(data.isAdmin)
            items.add(getCreateSchoolActionItem(uri));
        int count = 0;

        // Adds at most three schools; the third addition sets hasSeeAll and ends the loop. For
        // example, 5 schools give 3 rows plus See All, 2 give 2 rows and no link, and exactly 3
        // give 3 rows plus See All.
        for(SchoolProfileResponse response : sliResponse){
            items.add(getSchoolActionItem(response));
            count++;
            if(count < 3){
                continue;
            }else {
                hasSeeAll = true;
                break;
            }
        }

        // The See All target is a "schools" connection URI built from the same four parts as the
        // query URI.
        Uri connectionUri = NavigationHelper.getConnectionUri(NavigationHelper.getCtxType(uri),
                                                              NavigationHelper.getCtxId(uri),
                                                              NavigationHelper.getType(uri),
                                                              NavigationHelper.getId(uri),
                                                              "schools");


        if(hasSeeAll)
            items.add(getSeeAllActionItem("See All", connectionUri));

        return items;
    }

    private ViewHolderBaseSchema getCreateSchoolActionItem(Uri uri){

        String ctxType = NavigationHelper.getCtxType(uri);
        String ctxId = NavigationHelper.getCtxId(uri);
        String profileType = NavigationHelper.getType(uri);
        String profileId = NavigationHelper.getId(uri);
        String entityType = "school";
        // The create URI keeps the query's context and profile parts and names "school" as the
        // entity to create.
        Uri actionUri= NavigationHelper.getCreateUri(ctxType , ctxId , profileType , profileId , entityType );

        // The icon is passed as the drawable resource id converted to a string.
        ActionItemViewHolder.HolderSchema actionSchema = ActionItemViewHolder.getActionSchema("Add School", String.valueOf(R.drawable.add_icon_accent), actionUri);
        actionSchema.viewSize = "large";
        actionSchema.titleColor = mContext.getResources().getColor(R.color.app_primary_accent);
        return actionSchema;
    }

    private ViewHolderBaseSchema getSchoolActionItem(SchoolProfileResponse response){

        // A null response yields a null row.
        if(response == null)
            return null;

        // Each school row opens that school's dashboard and shows its area as the subtitle.
        ActionItemViewHolder.HolderSchema actionSchema = ActionItemViewHolder.getActionSchema(response.entityName,
                                                                                              Utils.getEntityIcon(response.entityType , response.smallImageUri),
                                                                                              NavigationHelper.getDashboardUri("school", response.objectId));
        actionSchema.subTitle = response.area;
        actionSchema.viewSize = "large";
        return actionSchema;
    }

    private List<ViewHolderBaseSchema> getGroupItems(Uri uri, FranchiseDashboardResponse data){


        boolean hasSeeAll = false;
        // Follows the school list's rule: the list is empty when the profile or group list is
        // missing or empty.
        List<GroupProfileResponse> sliResponse = (data.profileResponse == null || data.profileResponse.groupList == null || data.profileResponse.groupList.size() < 1 ) ? new ArrayList<GroupProfileResponse>() : data.profileResponse.groupList;
        List<ViewHolderBaseSchema> items = new ArrayList<>();
        items.add(getTitleActionItem("Groups"));
        if(data.isAdmin)
            items.add(getCreateGroupActionItem(uri));
        int count = 0;

        // Capped at three groups like the schools, with the third group setting hasSeeAll.
        for(GroupProfileResponse response : sliResponse){
            items.add(getGroupActionItem(response));
            count++;
            if(count < 3){
                continue;
            }else {
                hasSeeAll = true;
                break;
            }
        }

        // For groups, See All points to the "groups" connection of the same profile.
        Uri connectionUri = NavigationHelper.getConnectionUri(NavigationHelper.getCtxType(uri),
                NavigationHelper.getCtxId(uri),
                NavigationHelper.getType(uri),
                NavigationHelper.getId(uri),
                "groups");

        if(hasSeeAll)
            items.add(getSeeAllActionItem("See All", connectionUri));

        return items;
    }


    private ViewHolderBaseSchema getGroupActionItem(GroupProfileResponse response){

        if(response == null)
            return null;

        // Group rows open the group's dashboard and, unlike school rows, have no subtitle.
        ActionItemViewHolder.HolderSchema actionSchema = ActionItemViewHolder.getActionSchema(response.entityName,
                                                                                              Utils.getEntityIcon(response.entityType , response.smallImageUri),
                                                                                              NavigationHelper.getDashboardUri("group", response.objectId));
        actionSchema.viewSize = "large";
        return actionSchema;
    }


    private ViewHolderBaseSchema getCreateGroupActionItem(Uri uri){

        String ctxType = NavigationHelper.getCtxType(uri);
        String ctxId = NavigationHelper.getCtxId(uri);
        String profileType = NavigationHelper.getType(uri);
        String profileId = NavigationHelper.getId(uri);
        String entityType = "group";
        // Built the same way as the school create action, with entity type "group".
        Uri actionUri= NavigationHelper.getCreateUri(ctxType , ctxId , profileType , profileId , entityType );

        ActionItemViewHolder.HolderSchema actionSchema = ActionItemViewHolder.getActionSchema("Add Group", String.valueOf(R.drawable.add_icon_accent), actionUri);
        actionSchema.viewSize = "large";
        actionSchema.titleColor = mContext.getResources().getColor(R.color.app_primary_accent);
        return actionSchema;
    }


    private ViewHolderBaseSchema getFranchiserCardViewHolderSchema(FranchiseProfileResponse backingData) {
        FranchiseDashboardCardViewHolder.HolderSchema franchiseViewHolderSchema = new FranchiseDashboardCardViewHolder.HolderSchema();
        franchiseViewHolderSchema.type = FranchiseDashboardCardViewHolder.class.getSimpleName();
        franchiseViewHolderSchema.title = backingData.entityName;
        // The subtitle is the first address's city when any address exists, otherwise the
        // profile's cityName.
        if(backingData.addressList != null && backingData.addressList.size() > 0) {
            franchiseViewHolderSchema.subTitle = backingData.addressList.get(0).city;
        } else {
            franchiseViewHolderSchema.subTitle = backingData.cityName;
        }

        franchiseViewHolderSchema.image = Utils.getEntityIcon(backingData.entityType , backingData.smallImageUri);
        // The card has no click target; the whole profile is attached as backingData.
        franchiseViewHolderSchema.clickUri = null;
        franchiseViewHolderSchema.backingData = backingData;

        return franchiseViewHolderSchema;
    }

    @Override
    public Loader<Object> createLoader(int id, Uri data, @Nullable Bundle args) {
        Loader loader = null;
        // Only the PROFILE_ID id gets a loader; any other id returns null.
        if (id == ModelQueryEnum.PROFILE_ID.getId()) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = data;
            // The anonymous TypeToken subclass captures the generic target type as a Type, which
            // is passed to the loader together with the URI.
            query.classType = new TypeToken<FranchiseDashboardResponse>() {
            }.getType();
            loader = new ResponseLoader(mContext, query);

        }
        return loader;
    }

    @Override
    public void addListener(ModelEventsListener uiInVal) {

    }

    @Override
    public boolean requestModelUpdate(UserActionEnum uiActionEnum, @Nullable Object senderObject, @Nullable Bundle args) {
        //No user events need to be taken care of.
        return true;
    }

    @Override
    public QueryEnum[] getQueries() {
        // Returns the single PROFILE_ID entry.
        return ModelQueryEnum.values();
    }

    public enum ModelUserActionEnum implements UserActionEnum {
        /**
         * RELOAD has id 2, but requestModelUpdate takes no action for any user action.
         */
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
         * createLoader compares against this id. The entry also carries the profile contract's
         * projection.
         */
        PROFILE_ID(2, AppContentContract.Profile.PROJECTION);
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
}
