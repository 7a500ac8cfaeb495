/*
 * Builds the rows of a franchise options screen from a FranchiseDashboardResponse and serves them
 * through the loader-based Model interface. createLoader makes a ResponseLoader for the PROFILE_ID
 * URI, typed to FranchiseDashboardResponse. readDataFromLoaderObject then stores the profile, the
 * admin flag and the identifiers taken from the URI, and rebuilds mData, which getData hands out.
 * The rows follow a fixed order: profile header, Favorites, Basic Info and Settings, each followed
 * by a divider. The admin flag decides which rows get edit URIs and whether the Website row
 * appears. Confirming the leave dialog sends FINISH to every registered listener.
 */
package com.ixrevik.konnect.c1.activities.franchise.franchise_dashboard;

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
import com.ixrevik.konnect.c1.schemas.response.Common.Address;
import com.ixrevik.konnect.c1.schemas.response.Franchise.FranchiseDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.Franchise.FranchiseProfileResponse;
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

public class FranchiseOptionsModel implements Model<Object>
{
    // Debug
    private static final String TAG = LogUtils.makeLogTag(FranchiseOptionsModel.class);

    // Loader query ids
    public enum ModelQueryEnum implements QueryEnum
    {
        /**
         * The id given to PROFILE_ID is the value createLoader compares against the loader id, so
         * the two checks stay in step only through this constant.
         */
        PROFILE_ID(2, AppContentContract.Profile.PROJECTION);

        private int id;
        private String[] projection;

        ModelQueryEnum(int id, String[] projection)
        {
            this.id = id;
            this.projection = projection;
        }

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

    // User action ids
    public enum ModelUserActionEnum implements UserActionEnum
    {
        /**
         * FINISH is the only action this model fires, and only from the leave dialog.
         */
        RELOAD(0), FINISH(1);

        private int id;

        ModelUserActionEnum(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    // Utility
    private final Context mContext;
    /**
     * Listeners are kept in insertion order with no duplicate check, so a listener added twice is
     * notified twice by fireFinishEvent.
     */
    private List<ModelEventsListener> mListeners;

    // Backing data
    private FranchiseProfileResponse mProfileData;
    /**
     * Taken from the response. It decides every edit URI in the list and whether the Website
     * dashboard row is shown.
     */
    private boolean mIsAdmin;

    // Data
    private MixedDataListSchema mData;

    /**
     * Set from the loaded URI in readDataFromLoaderObject; every row's navigation URI is built
     * from these four values.
     */
    private String mCtxType;
    private String mCtxId;
    private String mProfileType;
    private String mProfileId;

    public FranchiseOptionsModel(Context context)
    {
        // The context is kept for the loader, the header text colour and the leave dialog.
        mContext = context;
        mListeners = new ArrayList<>();
    }

    public MixedDataListSchema getData()
    {
        // Null until the first PROFILE_ID result has been read.
        return mData;
    }

    @Override
    public void addListener(ModelEventsListener listener)
    {
        mListeners.add(listener);
    }

    @Override
    public boolean readDataFromLoaderObject(Object object, QueryEnum query, Uri uri)
    {
        // Only PROFILE_ID results are read, and the object is cast straight to
        // FranchiseDashboardResponse. Any other query is skipped, yet still reported as handled by
        // the true return below.
        if (query == ModelQueryEnum.PROFILE_ID)
        {
            FranchiseDashboardResponse data = (FranchiseDashboardResponse)object;
            mProfileData = data.profileResponse;
            mIsAdmin = data.isAdmin;

            mCtxType = NavigationHelper.getCtxType(uri);
            mCtxId = NavigationHelper.getCtxId(uri);
            mProfileType = NavigationHelper.getType(uri);
            mProfileId = NavigationHelper.getId(uri);

            // Built last because every row builder reads the profile, the admin flag and the
            // identifiers set just above.
            mData = getMixedDataFromLoaderData();
        }

        return true;
    }

    private MixedDataListSchema getMixedDataFromLoaderData()
    {
        // A fresh list is made on each call, so no rows from an earlier result are kept.
        MixedDataListSchema data = new MixedDataListSchema();
        data.dataList = new ArrayList<>();

        // Dashboard profile -- title
        DefaultListItemViewHolder.HolderSchema profile = getProfileItem(mProfileData);
        // With no profile, the header and its divider are left out and the sections follow in the
        // same order.
        if (profile != null)
        {
            data.dataList.add(profile);
            data.dataList.add(DividerItemViewHolder.getDividerData());
        }

        // Favorite items
        List<ViewHolderBaseSchema> favoriteSchemaList = getFavoriteItems();
        data.dataList.addAll(favoriteSchemaList);

        // Info items
        List<ViewHolderBaseSchema> infoSchemaList = getInfoItems();
        data.dataList.addAll(infoSchemaList);

        // Settings gets the profile passed in because the leave row's click listener needs the
        // entity type, id and name.
        List<ViewHolderBaseSchema> settingsSchemaList = getSettingsItems(mProfileData);
        data.dataList.addAll(settingsSchemaList);

        return data;
    }

    private DefaultListItemViewHolder.HolderSchema getProfileItem(FranchiseProfileResponse profileData)
    {
        if (profileData == null)
        {
            return null;
        }

        // Header item
        DefaultListItemViewHolder.HolderSchema profileSchema = new DefaultListItemViewHolder.HolderSchema();
        profileSchema.type = DefaultListItemViewHolder.class.getSimpleName();
        profileSchema.title = profileData.entityName;
        profileSchema.imageUri = Utils.getEntityIcon(profileData.entityType, profileData.smallImageUri);
        profileSchema.backingData = profileData;
        // Names the fields smallImageUri and entityName for the edit URI. It is used only when the
        // user is an admin.
        List<String> editActionItemFieldList = new ArrayList<>();
        editActionItemFieldList.add("smallImageUri");
        editActionItemFieldList.add("entityName");
        if (mIsAdmin) {
            // Non-admins get a header with no editUri.
            profileSchema.editUri = NavigationHelper .getItemEditActivityUri(mProfileType, mProfileId, false,
                    editActionItemFieldList);
        }
        return profileSchema;
    }

    private List<ViewHolderBaseSchema> getFavoriteItems()
    {
        List<ViewHolderBaseSchema> favoriteSchemaItemList = new ArrayList<>();
        // Favorites order: header, Members, Groups, Website (admins only), Enquiry, then a
        // divider.
        favoriteSchemaItemList.add(getTitleActionItem("Favorites"));
        favoriteSchemaItemList.add(getMemberEditActionItem());
        favoriteSchemaItemList.add(getGroupActionItem());

        if (mIsAdmin)
        {
            favoriteSchemaItemList.add(getWebsiteDashboardActionItem());
        }

        favoriteSchemaItemList.add(getEnquiryActionItem());
        favoriteSchemaItemList.add(DividerItemViewHolder.getDividerData());
        return favoriteSchemaItemList;
    }

    private ViewHolderBaseSchema getEnquiryActionItem()
    {
        // The enquiry URI is built from the profile type and id only, without the context pair.
        Uri dashboardUri = NavigationHelper.getEnquiryDashboardUri(mProfileType, mProfileId);
        // The icon goes in as the drawable resource id turned into a string, as in every row
        // below.
        return ActionItemViewHolder.getActionSchema("Enquiry", String.valueOf(R.drawable.description_icon_solid_circle), dashboardUri);
    }

    private ViewHolderBaseSchema getWebsiteDashboardActionItem()
    {
        Uri dashboardUri = NavigationHelper.getWebsiteDashboardUri(mCtxType, mCtxId, mProfileType, mProfileId);
        return ActionItemViewHolder.getActionSchema("Website", String.valueOf(R.drawable.ic_world_36dp), dashboardUri);
    }

    private List<ViewHolderBaseSchema> getInfoItems()
    {
        List<ViewHolderBaseSchema> infoSchemaItemList = new ArrayList<>();
        // Basic Info order: header, mobile, mail, website, address, divider.
        infoSchemaItemList.add(getTitleActionItem("Basic Info"));

        infoSchemaItemList.add(getMobileItem());
        infoSchemaItemList.add(getMailItem());
        infoSchemaItemList.add(getWebsiteItem());
        infoSchemaItemList.add(getAddressItem());
        infoSchemaItemList.add(DividerItemViewHolder.getDividerData());

        return infoSchemaItemList;
    }

    private List<ViewHolderBaseSchema> getSettingsItems(FranchiseProfileResponse data)
    {
        List<ViewHolderBaseSchema> adminSchemaItemList = new ArrayList<>();
        // Settings order: header, franchise code, leave, divider.
        adminSchemaItemList.add(getTitleActionItem("Settings"));
        adminSchemaItemList.add(getEditCodeActionItem());
        adminSchemaItemList.add(getLeaveActionItem(data));
        adminSchemaItemList.add(DividerItemViewHolder.getDividerData());
        return adminSchemaItemList;
    }

    private ViewHolderBaseSchema getMobileItem()
    {
        List<String> fieldList = new ArrayList<>();
        fieldList.add("phone");
        // Admins get an edit URI for the phone field; others get null, so the row has no edit
        // target.
        Uri uri = mIsAdmin ? NavigationHelper.getItemEditActivityUri(
                mProfileType, mProfileId, false, fieldList) :
                null;

        // With a phone of "12345" the row reads "12345" with subtitle "Mobile"; with a null phone
        // it reads "Add Mobile" with a null subtitle.
        return ActionItemViewHolder.getSubItemSchema(mProfileData.phone != null ? mProfileData.phone : "Add Mobile",
                        mProfileData.phone != null ? "Mobile" : null,
                        String.valueOf(R.drawable.phone_icon_solid_circle),
                        uri);
    }

    private ViewHolderBaseSchema getMailItem()
    {
        List<String> fieldList = new ArrayList<>();
        fieldList.add("email");
        Uri uri = mIsAdmin ? NavigationHelper.getItemEditActivityUri(
                mProfileType, mProfileId, false, fieldList) :
                null;

        // The mail row follows the same rule: the email with subtitle "Mail", or "Add Mail" with
        // no subtitle.
        return ActionItemViewHolder.getSubItemSchema(mProfileData.email != null ? mProfileData.email : "Add Mail",
                mProfileData.email != null ? "Mail" : null,
                String.valueOf(R.drawable.mail_icon_solid_circle),
                uri);
    }

    private ViewHolderBaseSchema getWebsiteItem()
    {
        List<String> fields = new ArrayList<>();
        fields.add("website");
        Uri uri = mIsAdmin ? NavigationHelper.getItemEditActivityUri(mProfileType, mProfileId, false, fields) : null;
        // The website row follows the same rule: the website with subtitle "Website", or "Add
        // Website" with no subtitle.
        return ActionItemViewHolder.getSubItemSchema(mProfileData.website != null ? mProfileData.website : "Add Website",
                mProfileData.website != null ? "Website" : null,
                String.valueOf(R.drawable.language_icon_solid_circle),
                uri);
    }

    private ViewHolderBaseSchema getAddressItem()
    {
        String type = Address.class.getSimpleName();
        Uri uri;
        String address;

        // Only the first entry of addressList is shown, and its id goes into the edit URI. For
        // city "X" and pincode "123" the text is "X. Pincode - 123". An empty city gives "Pincode
        // - 123", and an empty pincode gives "X. ".
        if (mProfileData.addressList != null && mProfileData.addressList.size() > 0)
        {
            // FIXME : Hack to enforce one address for now
            Address direct = mProfileData.addressList.get(0);

            address = (direct.city.equals("") ? "" : direct.city + ". ");
            address += (direct.pincode.equals("") ? "" : "Pincode - " + direct.pincode);

            uri = NavigationHelper.getListItemEditActivityUri(mProfileType, mProfileId, false,
                    "addressList", type, direct.id);
        }
        else
        {
            // With no address entries the profile's own cityName and pinCode are used. An empty
            // cityName or a null pinCode is skipped, and the edit URI carries a null item id.
            address = (mProfileData.cityName.equals("") ? "" : mProfileData.cityName + ". ");
            address += (mProfileData.pinCode == null ? "" : "Pincode - " + mProfileData.pinCode);
            uri = NavigationHelper.getListItemEditActivityUri(mProfileType, mProfileId,  false,
                    "addressList", type, null);
        }

        // Both branches build a list-item edit URI, but only admins receive it.
        Uri finalUri = (mIsAdmin ? uri : null);
        return ActionItemViewHolder.getActionEditSchema( address, String.valueOf(R.drawable.place_icon_solid_circle),
                finalUri);
    }

    private ViewHolderBaseSchema getEditCodeActionItem()
    {
        List<String> fields = new ArrayList<>();
        fields.add("publicCode");
        Uri uri = mIsAdmin ? NavigationHelper.getItemEditActivityUri(mProfileType, mProfileId, false, fields) : null;
        // Produces, for example, "Franchise Code : ABC", or "Franchise Code : Set code" when
        // publicCode is null.
        StringBuilder codeBuf = new StringBuilder("Franchise Code : ");
        codeBuf.append(mProfileData.publicCode == null ? "Set code" : mProfileData.publicCode);
        return ActionItemViewHolder.getActionEditSchema(codeBuf.toString(),
                String.valueOf(R.drawable.membership_icon_solid_circle),
                uri);
    }

    private ViewHolderBaseSchema getGroupActionItem()
    {
        Uri groupsUri = NavigationHelper.getConnectionUri( mCtxType, mCtxId, mProfileType, mProfileId,
                "groups") ;
        // The groups connection URI gets hasAdd=true added as a parameter.
        groupsUri = NavigationHelper.addParam(groupsUri, "hasAdd", "true");

        return ActionItemViewHolder.getActionSchema("Groups", String.valueOf(R.drawable.group_icon_solid_circle),
                groupsUri);
    }

    private ViewHolderBaseSchema getCreateGroupActionItem()
    {
        Uri uri = NavigationHelper.getCreateUri(mCtxType, mCtxId, mProfileType, mProfileId,
                "group");
        return ActionItemViewHolder.getActionSchema("Create Group", String.valueOf(R.drawable.group_create_icon_solid_circle),
                uri);
    }

    private ViewHolderBaseSchema getCreateSchoolActionItem()
    {
        Uri uri = NavigationHelper.getCreateUri(mCtxType, mCtxId, mProfileType, mProfileId,
                "school");
        return ActionItemViewHolder.getActionSchema("Create School", String.valueOf(R.drawable.school_create_icon_solid_circle),
                uri);
    }

    private ViewHolderBaseSchema getLeaveActionItem(FranchiseProfileResponse profileData)
    {
        // The final copy lets the anonymous listener reach the profile when the row is clicked,
        // after this method has returned.
        final FranchiseProfileResponse data = profileData;
        OnItemClickListener listener = new OnItemClickListener()
        {
            @Override
            public void onItemClick(View src, int position,
                    Object backingData, ViewHolderBase.UserActions action)
            {
                LeaveEntityDialog dialog = new LeaveEntityDialog(mContext, data.entityType, data.objectId,
                                                                 data.entityName);
                dialog.show();
                // The result callback is attached right after show(). Only a confirmed leave
                // (isLeaving true) fires FINISH; a cancel returns without doing anything.
                dialog.setDialogResult(new LeaveEntityDialog.LeaveEntityDialogResult()
                {
                    @Override
                    public void finish(boolean isLeaving)
                    {
                        if (! isLeaving)
                            return;

                        // Finish
                        fireFinishEvent();

                    }
                });
            }
        };

        // This row carries a click listener instead of a navigation URI.
        return ActionItemViewHolder.getActionSchema("Leave Franchiser", String.valueOf(R.drawable.exit_icon_solid_circle),
                listener);
    }

    private ViewHolderBaseSchema getTitleActionItem(String title)
    {
        Uri dashboardUri = NavigationHelper.getDashboardUri(mCtxType, mCtxId, mProfileType, mProfileId);

        ActionItemViewHolder.HolderSchema titleSchema = ActionItemViewHolder.getHeaderSchema(title);
        // Section titles are header schemas recoloured with body_text_3 from the stored context's
        // resources.
        titleSchema.titleColor = mContext.getResources().getColor(R.color.body_text_3);
        return titleSchema;
    }

    private ViewHolderBaseSchema getMemberEditActionItem()
    {
        // The Members row opens the manage URI for this profile within its context.
        Uri manageUri = NavigationHelper.getManageUri(mCtxType, mCtxId, mProfileType, mProfileId);
        return ActionItemViewHolder.getActionSchema("Members", String.valueOf(R.drawable.members_icon_solid_circle),
                manageUri);
    }

    // Loader & Model Methods
    @Override
    public Loader<Object> createLoader(int id, Uri uri, @Nullable Bundle bundle)
    {
        Loader<Object> query = null;

        // Only the PROFILE_ID loader id gets a loader; any other id yields null.
        if (id == FranchiseOptionsModel.ModelQueryEnum.PROFILE_ID.getId())
        {
            ResponseLoader.Query responseQuery = new ResponseLoader.Query();
            responseQuery.uri = uri;
            // The anonymous TypeToken subclass keeps the generic type, so the loader is told to
            // produce a FranchiseDashboardResponse.
            responseQuery.classType = new TypeToken<FranchiseDashboardResponse>()
            {
            }.getType();
            query = new ResponseLoader(mContext, responseQuery);
        }

        return query;
    }

    @Override
    public QueryEnum[] getQueries() {
        // The only query is PROFILE_ID.
        return ModelQueryEnum.values();
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum action, @Nullable Object object, @Nullable Bundle bundle)
    {
        // Every action is accepted as it stands, with no change to model state.
        return true;
    }

    // Fire events
    private void fireFinishEvent()
    {
        // One empty bundle is shared by all listeners, and each listener receives FINISH with a
        // null last argument.
        Bundle bundle = new Bundle();
        for (ModelEventsListener l : mListeners)
        {
            l.onModelUserActionFinished(FranchiseOptionsModel.ModelUserActionEnum.FINISH, bundle,
                    null);
        }
    }
}
