/*
 * Builds the row list for a school's options screen from a loaded dashboard response. createLoader
 * makes a ResponseLoader for the single PROFILE_ID query, and its result comes back through
 * readDataFromLoaderObject. That method stores the profile, the admin flag and the context and
 * profile identifiers parsed from the query URI, then rebuilds mData from them. Every row builder
 * reads those fields, so none may run before a load has set them, and getListData returns null
 * until then. mIsAdmin decides which extra rows and edit links appear, and a confirmed leave from
 * the dialog sends a FINISH action to every registered listener.
 */
package com.ixrevik.konnect.c1.activities.school.school_dashboard;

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
import com.ixrevik.konnect.c1.schemas.response.School.SchoolDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.School.SchoolProfileResponse;
import com.ixrevik.konnect.c1.ui.widget.LeaveEntityDialog;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DefaultListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SchoolOptionsModel implements Model<Object> {

    private static final String TAG = LogUtils.makeLogTag(SchoolOptionsModel.class);
    private final Context mContext;
    /**
     * Listeners are appended by addListener and notified in order by fireFinishEvent; duplicates
     * are not filtered, so a listener added twice gets FINISH twice.
     */
    private List<ModelEventsListener> mListeners;
    /**
     * The only query this model serves; getQueries returns it and createLoader matches its id of 2
     * to build the loader.
     */
    public enum ModelQueryEnum implements QueryEnum {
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

    /**
     * FINISH is what fireFinishEvent sends when the user leaves the school; requestModelUpdate
     * accepts any action without acting on it.
     */
    public enum ModelUserActionEnum implements UserActionEnum{
        RELOAD(0),
        FINISH(1);
        private int id;
        ModelUserActionEnum(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
    }

    /**
     * Replaced as a whole on each profile load rather than patched, so callers of getListData must
     * fetch it again after a reload.
     */
    private MixedDataListSchema mData;
    private SchoolProfileResponse mSchoolData;
    private boolean mIsAdmin;
    /**
     * These four identifiers come from the loader URI and are passed into every navigation and
     * edit URI the rows carry.
     */
    private String mCtxType;
    private String mCtxId;
    private String mProfileType;
    private String mProfileId;

    public SchoolOptionsModel(Context context) {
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

    public SchoolProfileResponse getSchoolData() {
        return mSchoolData;
    }

    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum queryId, Uri originalUri) {
        // Results for any other query id leave all state untouched but still report success.
        if (queryId == ModelQueryEnum.PROFILE_ID) {
            // The cast relies on createLoader having requested SchoolDashboardResponse for this
            // query; any other result type throws ClassCastException here.
            SchoolDashboardResponse response = (SchoolDashboardResponse) data;
            mSchoolData = response.profileResponse;
            mIsAdmin = response.isAdmin;
            mCtxType = NavigationHelper.getCtxType(originalUri);
            mCtxId = NavigationHelper.getCtxId(originalUri);
            mProfileType = NavigationHelper.getType(originalUri);
            mProfileId = NavigationHelper.getId(originalUri);
            // Must run after the assignments above, because every row builder reads mSchoolData,
            // mIsAdmin and the identifiers.
            mData = getMixedDataFromLoaderData();
        }
        return true;
    }

    /**
     * Sections are appended in a fixed order: profile header with its divider, then Favorites,
     * Basic Info and Settings, each of the last three ending in its own divider.
     */
    private MixedDataListSchema getMixedDataFromLoaderData() {
        MixedDataListSchema data = new MixedDataListSchema();
        data.dataList = new ArrayList<>();
        List<ViewHolderBaseSchema> dataList;

        ViewHolderBaseSchema item = getProfileItem();
        // With no profile loaded the header and its divider are left out.
        if(item != null) {
            data.dataList.add(item);
            data.dataList.add(DividerItemViewHolder.getDividerData());
        }

        dataList = getFavoriteItems();
        data.dataList.addAll(dataList);

        dataList = getInfoItems();
        data.dataList.addAll(dataList);

        dataList = getSettingItems();
        data.dataList.addAll(dataList);

        return data;
    }

    /**
     * The header row shows the entity name and an icon chosen by Utils from the entity type and
     * small image, and keeps the whole profile as backing data.
     */
    private DefaultListItemViewHolder.HolderSchema getProfileItem() {
        if(mSchoolData == null)
            return null;

        DefaultListItemViewHolder.HolderSchema f = new DefaultListItemViewHolder.HolderSchema();
        f.type = DefaultListItemViewHolder.class.getSimpleName();
        f.title = mSchoolData.entityName;
        f.imageUri = Utils.getEntityIcon(mSchoolData.entityType, mSchoolData.smallImageUri);
        f.backingData = mSchoolData;
        // These field names tell the edit screen which profile properties it may change; the edit
        // link is attached only for admins.
        List<String> fields = new ArrayList<>();
        fields.add("smallImageUri");
        fields.add("entityName");
        if(mIsAdmin) {
            f.editUri = NavigationHelper.getItemEditActivityUri(mProfileType, mProfileId, false, fields);
        }
        return f;
    }

    /**
     * Admins get five extra rows ahead of the common five; for example an admin sees the header,
     * ten items and a divider, twelve rows, while a non-admin sees seven.
     */
    private List<ViewHolderBaseSchema> getFavoriteItems() {
        List<ViewHolderBaseSchema> dataList = new ArrayList<>();

        dataList.add(getTitleActionItem("Favorites"));
        if(mIsAdmin) {
            dataList.add(getPaymentActionItem());
            dataList.add(getParentReviewsActionItem());
            dataList.add(getEnquiryActionItem());
            dataList.add(getWebsiteDashboardActionItem());
            dataList.add(getTemplatesActionItem());
        }
        dataList.add(getMemberActionItem());
        dataList.add(getStudentActionItem());
        dataList.add(getStudentArchiveActionItem());
        dataList.add(getHolidaysActionItem());
        dataList.add(getGroupActionItem());
        dataList.add(DividerItemViewHolder.getDividerData());
        return dataList;
    }

    /**
     * Contact rows appear in the order phone, mail, website, address, each falling back to an
     * "Add" prompt when its value is missing.
     */
    private List<ViewHolderBaseSchema> getInfoItems() {
        List<ViewHolderBaseSchema> data = new ArrayList<>();
        data.add(getTitleActionItem("Basic Info"));
        data.add(getMobileItem());
        data.add(getMailItem());
        data.add(getWebsiteItem());
        data.add(getAddressItem());
        data.add(DividerItemViewHolder.getDividerData());
        return data;
    }

    private List<ViewHolderBaseSchema> getSettingItems() {
        List<ViewHolderBaseSchema> data = new ArrayList<>();
        data.add(getTitleActionItem("Settings"));
        data.add(getEditCodeActionItem());
        data.add(getLeaveActionItem(mSchoolData));
        data.add(DividerItemViewHolder.getDividerData());
        return data;
    }

    private ViewHolderBaseSchema getMobileItem() {
        // A null phone shows the prompt text with no description line; any non-null value, even
        // empty, is shown as the number.
        String phoneTxt = mSchoolData.phone != null ? mSchoolData.phone : "Add Mobile";
        String phoneDesc = mSchoolData.phone != null ? "Mobile" : null;

        Uri uri = null;
        // Only admins get an edit link; for others the row stays null-linked and so cannot open
        // the editor.
        if(mIsAdmin) {
            List<String> fields = new ArrayList<>();
            fields.add("phone");
            uri = NavigationHelper.getItemEditActivityUri(mProfileType, mProfileId, false, fields);
        }

        String iconId = String.valueOf(R.drawable.phone_icon_solid_circle);
        return ActionItemViewHolder.getSubItemSchema(phoneTxt, phoneDesc, iconId, uri);
    }

    private ViewHolderBaseSchema getMailItem() {
        // Same pattern as the phone row: a null email becomes an "Add Mail" prompt without a
        // description.
        String txt = mSchoolData.email != null ? mSchoolData.email : "Add Mail";
        String desc = mSchoolData.email != null ? "Mail" : null;

        Uri uri = null;
        if(mIsAdmin) {
            List<String> fields = new ArrayList<>();
            fields.add("email");
            uri = NavigationHelper.getItemEditActivityUri(mProfileType, mProfileId, false, fields);
        }

        String iconId = String.valueOf(R.drawable.mail_icon_solid_circle);
        return ActionItemViewHolder.getSubItemSchema(txt, desc, iconId, uri);
    }

    /**
     * The text is built from the first entry of addressList when one exists, otherwise from the
     * profile's flat area, city and pin code fields.
     */
    private ViewHolderBaseSchema getAddressItem() {
        String dTypeName = Address.class.getSimpleName();
        String txt, desc;
        desc = "Address";
        Uri editUri;
        // For example locality "MG Road", city "Pune" and pincode "411001" give "MG Road, Pune -
        // 411001"; an empty locality gives "Pune - 411001".
        if (mSchoolData.addressList != null && mSchoolData.addressList.size() > 0) {
            Address addr = mSchoolData.addressList.get(0);
            txt = "";
            // Empty parts are skipped so no stray separators appear, though a missing city still
            // leaves the trailing ", " after the locality.
            if (!addr.locality.equals("")) {
                txt = txt + addr.locality  + ", ";
            }
            if (!addr.city.equals("")) {
                txt = txt + addr.city;
            }
            if (!addr.pincode.equals("")) {
                txt = txt + " - " + addr.pincode;
            }
            String id = addr.id;
            // The edit link targets the shown address by its id so the editor changes that list
            // entry.
            editUri = NavigationHelper.getListItemEditActivityUri(mProfileType, mProfileId, false, "addressList", dTypeName, id);
        }
        else {
            txt = "";
            if (!mSchoolData.area.equals("")) {
                txt = txt + mSchoolData.area  + ", ";
            }
            if (!mSchoolData.cityName.equals("")) {
                txt = txt + mSchoolData.cityName;
            }
            // Unlike the other parts, the pin code is tested for null rather than for an empty
            // string.
            if (mSchoolData.pinCode!=null) {
                txt = txt + " - " + mSchoolData.pinCode;
            }
            // A null item id points the list editor at a new addressList entry, since none exists
            // yet.
            editUri = NavigationHelper.getListItemEditActivityUri(mProfileType, mProfileId, false, "addressList", dTypeName, null);
        }

        Uri uri = null;
        if(mIsAdmin) {
            uri = editUri;
        }

        String iconId = String.valueOf(R.drawable.place_icon_solid_circle);
        return ActionItemViewHolder.getSubItemSchema(txt, desc, iconId, uri);
    }

    private ViewHolderBaseSchema getWebsiteItem() {
        String websiteTxt = mSchoolData.website != null ? mSchoolData.website : "Add Website";
        String websiteDesc = mSchoolData.website != null ? "Website" : null;
        List<String> fields = new ArrayList<>();
        fields.add("website");
        // The edit link is built for every user and then cleared for non-admins, which gives the
        // same outcome as the other contact rows.
        Uri uri = NavigationHelper.getItemEditActivityUri(mProfileType, mProfileId, false, fields);
        if(!mIsAdmin) {
            uri = null;
        }
        String iconId = String.valueOf(R.drawable.website_icon_solid_circle);
        return ActionItemViewHolder.getSubItemSchema(websiteTxt, websiteDesc, iconId, uri);
    }

    private ViewHolderBaseSchema getEditCodeActionItem() {
        List<String> fields = new ArrayList<>();
        fields.add("publicCode");
        Uri uri = NavigationHelper.getItemEditActivityUri(mProfileType, mProfileId, false, fields);
        // With no public code set, the row invites the user to set one instead of showing a value.
        String publicCode = mSchoolData.publicCode == null ? "Set code" : mSchoolData.publicCode;

        if(!mIsAdmin) {
            uri = null;
        }
        String iconId = String.valueOf(R.drawable.membership_icon_solid_circle);
        String title = "School Code : " + publicCode;
        return ActionItemViewHolder.getActionEditSchema(title, iconId, uri);
    }

    /**
     * This row reacts through a click listener instead of a URI, because leaving needs a
     * confirmation dialog before anything happens.
     */
    private ViewHolderBaseSchema getLeaveActionItem(final SchoolProfileResponse profileResponse) {
        OnItemClickListener clickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data, ViewHolderBase.UserActions action) {
                // The dialog is given the entity type, object id and name of the profile captured
                // when the rows were built, not whatever profile is current at click time.
                LeaveEntityDialog dlg = new LeaveEntityDialog(mContext, profileResponse.entityType, profileResponse.objectId, profileResponse.entityName);
                dlg.show();
                dlg.setDialogResult(new LeaveEntityDialog.LeaveEntityDialogResult() {
                    @Override
                    public void finish(boolean finished) {
                        // A cancelled or failed leave returns quietly; only a confirmed one tells
                        // listeners to finish.
                        if(!finished) {
                            return;
                        }
                        fireFinishEvent();
                    }
                });
            }
        };
        Uri uri = NavigationHelper.getDeleteUri(mCtxType, mCtxId, mProfileType, mProfileId);
        String iconId = String.valueOf(R.drawable.exit_icon_solid_circle);
        return ActionItemViewHolder.getActionSchema("Leave School", iconId, clickListener);
    }


    /**
     * Builds a "Delete School" row that navigates to the delete URI for this profile within its
     * context.
     */
    private ViewHolderBaseSchema getDeleteActionItem() {
        Uri uri = NavigationHelper.getDeleteUri(mCtxType, mCtxId, mProfileType, mProfileId);
        String iconId = String.valueOf(R.drawable.delete_icon_solid_circle);
        return ActionItemViewHolder.getActionSchema("Delete School", iconId, uri);
    }

    /**
     * Section headers take their title colour from the body_text_3 resource, resolved through the
     * context each time a header is built.
     */
    private ViewHolderBaseSchema getTitleActionItem(String title) {
        Uri uri = NavigationHelper.getDashboardUri(mCtxType, mCtxId, mProfileType, mProfileId);
        ActionItemViewHolder.HolderSchema s = ActionItemViewHolder.getHeaderSchema(title);
        s.titleColor = mContext.getResources().getColor(R.color.body_text_3);
        return s;
    }

    private ViewHolderBaseSchema getGroupActionItem() {
        Uri uri = NavigationHelper.getConnectionUri(mCtxType, mCtxId, mProfileType, mProfileId, "groups");
        // The hasAdd parameter set to "true" lets the groups screen offer adding new groups.
        uri = NavigationHelper.addParam(uri, "hasAdd", "true");
        String iconId = String.valueOf(R.drawable.group_icon_solid_circle);
        return ActionItemViewHolder.getActionSchema("Groups", iconId, uri);
    }

    private ViewHolderBaseSchema getEnquiryActionItem() {
        // The enquiry dashboard is addressed by profile type and id alone, without the context
        // identifiers.
        Uri uri = NavigationHelper.getEnquiryDashboardUri(mProfileType, mProfileId);
        String iconId = String.valueOf(R.drawable.description_icon_solid_circle);
        return ActionItemViewHolder.getActionSchema("Enquiry", iconId, uri);
    }

    private ViewHolderBaseSchema getWebsiteDashboardActionItem() {
        Uri uri = NavigationHelper.getWebsiteDashboardUri(mCtxType, mCtxId, mProfileType, mProfileId);
        String iconId = String.valueOf(R.drawable.ic_world_36dp);
        return ActionItemViewHolder.getActionSchema("Website", iconId, uri);
    }

    private ViewHolderBaseSchema getTemplatesActionItem() {
        // The template picker needs only the profile id.
        Uri uri = NavigationHelper.getTemplateSelectUri(mProfileId);
        String iconId = String.valueOf(R.drawable.template_icon_solid_circle);
        return ActionItemViewHolder.getActionSchema("Templates", iconId, uri);
    }

    public ViewHolderBaseSchema getPaymentActionItem() {
        Uri uri = NavigationHelper.getFeeUri(mProfileType, mProfileId, "get");
        String iconId = String.valueOf(R.drawable.payment_icon_solid_circle);
        return ActionItemViewHolder.getActionSchema("Payments", iconId, uri);
    }

    public ViewHolderBaseSchema getParentReviewsActionItem() {
        Uri uri = NavigationHelper.getReviewDashboardUri(mProfileId);
        String iconId = String.valueOf(R.drawable.review_icon_solid_circle);
        return ActionItemViewHolder.getActionSchema("Reviews & Ratings", iconId, uri);
    }

    private ViewHolderBaseSchema getHolidaysActionItem() {
        // The admin flag travels in the URI so the holidays screen can decide what the user may
        // edit.
        Uri uri = NavigationHelper.getHolydaysUri(mCtxType, mCtxId, mProfileType, mProfileId, mIsAdmin);
        String iconId = String.valueOf(R.drawable.payment_icon_solid_circle);
        return ActionItemViewHolder.getActionSchema("Holidays", iconId, uri);
    }

    private ViewHolderBaseSchema getMemberActionItem() {
        Uri uri = NavigationHelper.getManageUri(mCtxType, mCtxId, mProfileType, mProfileId);
        String iconId = String.valueOf(R.drawable.members_icon_solid_circle);
        return ActionItemViewHolder.getActionSchema("Members", iconId, uri);
    }

    /**
     * Builds an "Announcements" row that navigates to this profile's announcement screen.
     */
    private ViewHolderBaseSchema getAnnouncementActionItem() {
        Uri uri = NavigationHelper.getAnnouncementUri(mCtxType, mCtxId, mProfileType, mProfileId);
        String iconId = String.valueOf(R.drawable.announcement_icon_solid_circle);
        return ActionItemViewHolder.getActionSchema("Announcements", iconId, uri);
    }

    private ViewHolderBaseSchema getStudentActionItem() {
        Uri uri = NavigationHelper.getManageUri(mCtxType, mCtxId, mProfileType, mProfileId, "students");
        // The students list is opened with adding turned off, while the archive below turns it on.
        uri = NavigationHelper.addParam(uri, "hasAdd", "false");
        String iconId = String.valueOf(R.drawable.student_icon_solid_circle);
        return ActionItemViewHolder.getActionSchema("Students", iconId, uri);
    }

    private ViewHolderBaseSchema getStudentArchiveActionItem() {
        Uri uri = NavigationHelper.getManageUri(mCtxType, mCtxId, mProfileType, mProfileId, "students_archive");
        uri = NavigationHelper.addParam(uri, "hasAdd", "true");
        String iconId = String.valueOf(R.drawable.student_icon_solid_circle);
        return ActionItemViewHolder.getActionSchema("Students Archive", iconId, uri);
    }

    @Override
    public Loader<Object> createLoader(int id, Uri uri, @Nullable Bundle args) {
        // TypeToken keeps the full generic type so the loader can deserialise the response
        // straight into SchoolDashboardResponse.
        Type  type = new TypeToken<SchoolDashboardResponse>(){}.getType();
        ResponseLoader loader = null;
        // Any id other than PROFILE_ID's leaves the loader null, which is what this method then
        // returns.
        if (id == ModelQueryEnum.PROFILE_ID.getId()) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = uri;
            query.classType = type;
            loader = new ResponseLoader(mContext, query);
        }
        return loader;
    }

    @Override
    public QueryEnum[] getQueries() {
        return ModelQueryEnum.values();
    }
    @Override
    public boolean requestModelUpdate(UserActionEnum userAction, @Nullable Object data, @Nullable Bundle bundle) {
        return true;
    }


    /**
     * A single empty bundle is built per call and passed, with a null third argument, to each
     * listener in the order they were added.
     */
    private void fireFinishEvent() {
        Bundle bundle = new Bundle();
        for (ModelEventsListener l : mListeners) {
            l.onModelUserActionFinished(ModelUserActionEnum.FINISH, bundle, null);
        }
    }
}
