/*
 * Turns a loaded school public-view response into the rows of a mixed list. createLoader hands out
 * a ResponseLoader for the profile query. readDataFromLoaderObject casts the loader's result,
 * stores the profile and the identifiers parsed from the query URI, and builds the row list, which
 * the fragment then fetches through getData. Rows come in a fixed order: profile card, divider, a
 * "Contact Us" header with its rows and a divider, and, when the response has a feed list, a
 * "Story Board" header with feed posts and a closing divider. getData and getProfileData return
 * null until a read has succeeded.
 */
package com.ixrevik.konnect.c1.activities.school.school_public_view;

import android.content.Context;
import android.content.Intent;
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
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.parse.AnnouncementObject;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedItemSchema;
import com.ixrevik.konnect.c1.schemas.response.School.SchoolProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.School.SchoolPublicViewResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.UIUtils;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DefaultListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ImagesFeedPreviewItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ProfileBasicCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SchoolPublicViewModel implements Model<Object> {
    @Override
    public Loader<Object> createLoader(int queryId, Uri queryUri, @Nullable Bundle queryParams) {
        // Only the profile query has a loader; any other id gets null.
        if(queryId == ModelQueryEnum.PROFILE_ID.getId()){
            return new ResponseLoader(mContext, queryUri, queryParams);
        }
        return null;
    }

    @Override
    public void addListener(ModelEventsListener listener) {

    }

    @Override
    public QueryEnum[] getQueries() {
        return ModelQueryEnum.values();
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum userAction, @Nullable Object oldData, @Nullable Bundle userInputs) {
        //nothing here yet
        return true;
    }

    public enum ModelQueryEnum implements QueryEnum {
        /**
         * createLoader matches incoming query ids against this 0x02 id, and the profile projection
         * travels with the query through getProjection.
         */
        PROFILE_ID(0x02, AppContentContract.Profile.PROJECTION);

        private int id;
        private String[] projection;
        ModelQueryEnum(int id, String[] projection){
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

    public enum ModelUserActionEnum implements UserActionEnum {
        RELOAD(0x02);

        private int id;
        ModelUserActionEnum(int id){
            this.id = id;
        }

        @Override
        public int getId() {
            return this.id;
        }
    }

    private static final String TAG = LogUtils.makeLogTag(SchoolPublicViewModel.class);
    private final Context mContext;
    /**
     * The row list, the profile and the four identifiers are written only by a successful profile
     * read; the row builders read mProfileData, so none of them may run before it is set.
     */
    private MixedDataListSchema mMixedDataListSchema;
    private SchoolProfileResponse mProfileData;
    private String mCtxType;
    private String mCtxId;
    private String mProfileId;
    private String mProfileType;

    public MixedDataListSchema getData(){
        return mMixedDataListSchema;
    }

    public SchoolProfileResponse getProfileData(){
        return mProfileData;
    }

    public SchoolPublicViewModel(Context context){
        mContext = context;
    }

    @Override
    public boolean readDataFromLoaderObject(Object loaderData, QueryEnum queryEnum, Uri queryUri) {
        // Returns false for other queries, and otherwise the profile handler's result, which is
        // false when nothing usable arrived.
        if(queryEnum == ModelQueryEnum.PROFILE_ID){
            return handleProfileIdQueryReponse(loaderData, queryEnum, queryUri);
        }
        return false;
    }

    private boolean handleProfileIdQueryReponse(Object loaderObject, QueryEnum queryEnum, Uri queryUri){
        boolean result = true;
        // A null loader result passes this cast and is then treated as a failed read; an object of
        // another type would throw ClassCastException here.
        SchoolPublicViewResponse data = (SchoolPublicViewResponse) loaderObject;
        if(data != null && data.profileResponse != null) {
            // The identifiers come from the query URI rather than the activity's intent.
            mCtxType = NavigationHelper.getCtxType(queryUri);
            mCtxId = NavigationHelper.getCtxId(queryUri);
            mProfileType = NavigationHelper.getType(queryUri);
            mProfileId = NavigationHelper.getId(queryUri);
            // Assigned before the list is built, because the card and contact builders dereference
            // mProfileData.
            mProfileData = data.profileResponse;
            mMixedDataListSchema = getMixedDataFromLoaderData(data, queryUri);
        } else {
            // On failure the fields keep whatever an earlier successful read left in them.
            result = false;
        }
        return result;
    }

    /**
     * The data argument only becomes the list's backingData and feeds the story board; the profile
     * rows come from the fields set just before this call.
     */
    MixedDataListSchema getMixedDataFromLoaderData (SchoolPublicViewResponse data, Uri queryUri) {

        MixedDataListSchema result = new MixedDataListSchema();
        result.backingData = data;
        result.dataList = new ArrayList<>();

        result.dataList.add(getBasicDetailsItem());

        result.dataList.add(DividerItemViewHolder.getFullDividerData());

        List<ViewHolderBaseSchema> contact_details_list = getContactDetails();
        if(contact_details_list != null)
        {
            // Each section header is added before its rows, so the rows render beneath it.
            result.dataList.add(getTitleActionItem("Contact Us"));
            result.dataList.addAll(contact_details_list);
        }

        // A null result, meaning the response had no feed list, leaves out the whole Story Board
        // section including its header.
        List<ViewHolderBaseSchema> storyboard_list = getStoryBoardItems(data, queryUri);
        if(storyboard_list != null)
        {
            result.dataList.add(getTitleActionItem("Story Board"));
            result.dataList.addAll(storyboard_list);
        }

        return result;
    }

    private List<ViewHolderBaseSchema> getStoryBoardItems(SchoolPublicViewResponse data, Uri queryUri) {
        List<ViewHolderBaseSchema> result = new ArrayList<>();
        // An empty but non-null feed list still yields a section: the header plus a single
        // divider.
        if(data.feedList == null){
            return null;
        }
        for(FeedItemSchema feedItem: data.feedList){
            // The row schema is built for every post, including those the sender-name check below
            // drops.
            ViewHolderBaseSchema feedItemSchema = getAnnouncementItemHolderSchemaFromConnection(feedItem, queryUri);
            // skip items without a sender name
            if(feedItem.senderName != null && !feedItem.senderName.isEmpty()) {
                result.add(feedItemSchema);
            }
        }
        // The closing divider is added even when every post was filtered out.
        result.add(DividerItemViewHolder.getFullDividerData());
        return result;
    }

    private List<ViewHolderBaseSchema> getContactDetails() {
        List<ViewHolderBaseSchema> result = new ArrayList<>();
        // Phone and mail rows appear only when those profile values are non-null; the address row
        // and the closing divider are always appended, so the list has at least two entries.
        ViewHolderBaseSchema phoneSchema = getMobileItem();
        if(phoneSchema != null){
            result.add(phoneSchema);
        }
        ViewHolderBaseSchema mailSchema = getMailItem();
        if(mailSchema!= null){
            result.add(mailSchema);
        }
        ViewHolderBaseSchema addressSchema = getAddressItem();
        if(addressSchema != null){
            result.add(addressSchema);
        }
        result.add(DividerItemViewHolder.getFullDividerData());

        return result;
    }

    private ViewHolderBaseSchema getMobileItem() {
        if(mProfileData.phone == null){
            return null;
        }
        // The number is both the row text and the input to the intent attached as the row's tap
        // action; the icon is passed as the drawable's resource id in decimal text.
        Intent data=UIUtils.phoneDialerIntent(mProfileData.phone);
        return DefaultListItemViewHolder.getSubItemSchema(mProfileData.phone, "Mobile", String.valueOf(R.drawable.phone_icon_alpha_circle), data, true);
    }

    private ViewHolderBaseSchema getMailItem() {
        if(mProfileData.email == null){
            return null;
        }
        Intent data=UIUtils.mailSenderIntent(mProfileData.email);
        return DefaultListItemViewHolder.getSubItemSchema(mProfileData.email,"Mail", String.valueOf(R.drawable.mail_icon_alpha_circle), data, true);
    }

    private ViewHolderBaseSchema getAddressItem() {
        // Parts are joined only when present: with area "MG Road", city "Pune" and pin code
        // "411001" the text is "MG Road, Pune. Pincode - 411001", and with an empty area it
        // becomes "Pune. Pincode - 411001". Area and city are tested against the empty string, the
        // pin code only against null.
        String address = "";
        if(!mProfileData.area.equals("")){
            address = mProfileData.area + ", ";
        }
        if(!mProfileData.cityName.equals("")){
            address += (mProfileData.cityName+". ");
        }
        if(mProfileData.pinCode != null){
            address += ("Pincode - "+mProfileData.pinCode);
        }
        return DefaultListItemViewHolder.getSubItemSchema(address, "Address", String.valueOf(R.drawable.place_icon_alpha_circle), null, false);
    }

    private ViewHolderBaseSchema getTitleActionItem(String headerText) {
        ActionItemViewHolder.HolderSchema headerSchema = ActionItemViewHolder.getHeaderSchema(headerText);
        // Overrides the header's default title colour with the body_text_3 colour resource.
        headerSchema.titleColor = mContext.getResources().getColor(R.color.body_text_3);
        return headerSchema;
    }

    private ViewHolderBaseSchema getSchoolInfoItem() {
        //TODO name of action item, subtitle, icon
        Uri itemUri = NavigationHelper.getCreateUri(mCtxType, mCtxId, mProfileType, mProfileId, "school");
        return ActionItemViewHolder.getActionSchema("School Information", String.valueOf(R.drawable.school_inforamtion_icon_solid_circle), itemUri);
    }

    private ViewHolderBaseSchema getAnnualCalenderItem() {
        //TODO name of action item, subtitle, icon
        Uri itemUri = NavigationHelper.getCreateUri(mCtxType, mCtxId, mProfileType, mProfileId, "school");
        return ActionItemViewHolder.getActionSchema("Annual Calender", String.valueOf(R.drawable.annual_calender_icon_solid_circle), itemUri);
    }

    private ViewHolderBaseSchema getBasicDetailsItem() {
        ProfileBasicCardViewHolder.HolderSchema schema = new ProfileBasicCardViewHolder.HolderSchema();
        schema.type = ProfileBasicCardViewHolder.class.getSimpleName();
        schema.title = mProfileData.entityName;
        // Area and city are joined with a bare comma and no empty checks, so "MG Road" and "Pune"
        // give "MG Road,Pune".
        schema.subTitle = mProfileData.area + ","+ mProfileData.cityName;
        schema.image = Utils.getEntityIcon(mProfileData.entityType, mProfileData.smallImageUri);
        schema.coverImage = null;
        schema.backingData = mProfileData;
        return schema;
    }
    /**
     * Public and static, so it depends only on its arguments: it turns one feed post into an
     * image-preview row whose click URI points at that post's feed view.
     */
    public static ViewHolderBaseSchema getAnnouncementItemHolderSchemaFromConnection(FeedItemSchema backingData, Uri pageNavUri) {
        ImagesFeedPreviewItemViewHolder.HolderSchema holderSchema = new ImagesFeedPreviewItemViewHolder.HolderSchema();
        holderSchema.type = ImagesFeedPreviewItemViewHolder.class.getSimpleName();
        holderSchema.title = backingData.senderName;
        long time = backingData.createdAt;
        Date date = new Date(time);
        // Formats createdAt, read as milliseconds since the epoch, as abbreviated month, two-digit
        // day and year, two spaces, then 12-hour time with AM/PM, in the device's default locale
        // and time zone.
        DateFormat df = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
        holderSchema.metaText = df.format(date);
        String uri = backingData.senderIconId;
        // class posts show the class name and icon instead of the sender's
        if (backingData.ownerType.equals("class") && backingData.ownerName != null && !backingData.ownerName.isEmpty() && backingData.ownerIconId != null && !backingData.ownerIconId.isEmpty()) {
            holderSchema.title = backingData.ownerName;
            uri = backingData.ownerIconId;

        }


        holderSchema.senderIcon = uri;
        holderSchema.backingData = backingData;
        holderSchema.subTitle = backingData.subject;
        holderSchema.previewText = backingData.message;
        List<AnnouncementObject.SocialItem> itemsList = backingData.itemsList;
        // The item list is always non-null, even when the post has no attachments.
        holderSchema.itemsList = new ArrayList<>();
        if(backingData.itemsList != null) {
            for(AnnouncementObject.SocialItem item: itemsList){
                ImagesFeedPreviewItemViewHolder.HolderSchema.FeedItemData itemData = new ImagesFeedPreviewItemViewHolder.HolderSchema.FeedItemData();
                itemData.itemUri = item.itemUri;
                // Only http: and https: prefixes count as uploaded; any other URI, such as a local
                // path, is marked not uploaded.
                itemData.isUploaded = item.itemUri.startsWith("http:") || item.itemUri.startsWith("https:");
                holderSchema.itemsList.add(itemData);
            }
        }

        // The click URI reuses the page URI's context and profile identifiers and adds the post's
        // objectId.
        holderSchema.clickUri = NavigationHelper.getFeedViewUri(NavigationHelper.getCtxType(pageNavUri), NavigationHelper.getCtxId(pageNavUri), NavigationHelper.getType(pageNavUri), NavigationHelper.getId(pageNavUri), backingData.objectId);


        return holderSchema;
    }
}
