/*
 * Turns a class public view response into the flat list of row schemas that the fragment shows.
 * readDataFromLoaderObject checks the response, stores the URI parts, the first admin as class
 * teacher and the class profile, and then builds the list. The list builders read those fields, so
 * the fields must be set first. The list holds a profile card, a divider, an optional class
 * teacher section with phone and mail rows, and an optional story board made of feed item rows.
 * The loader for the one profile query is a ResponseLoader built from the query URI and the
 * arguments.
 */
package com.ixrevik.konnect.c1.activities.classroom.class_public_view;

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
import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassPublicViewResponse;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedItemSchema;
import com.ixrevik.konnect.c1.schemas.response.User.UserProfileResponse;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassPublicViewModel implements Model<Object> {

    private static final String TAG = LogUtils.makeLogTag(ClassPublicViewModel.class);
    private final Context mContext;

    private String mCtxId;
    private String mCtxType;
    private String mProfileId;
    private String mProfileType;

    private ClassProfileResponse mProfileData;
    private UserProfileResponse mClassTeacher;

    private MixedDataListSchema mMixedDataListSchema;

    public ClassPublicViewModel(Context context) {
        mContext = context;
    }

    public MixedDataListSchema getData() {
        return mMixedDataListSchema;
    }

    public ClassProfileResponse getProfileData() {
        return mProfileData;
    }

    @Override
    public boolean readDataFromLoaderObject(Object object, QueryEnum query, Uri uri) {
        if(query == ModelQueryEnum.PROFILE_ID) {
            return handleProfileIdQueryReponse(object, query, uri);
        }
        return false;
    }

    private boolean handleProfileIdQueryReponse(Object object, QueryEnum query, Uri uri) {
        // A null response or a missing profile returns false and keeps the previous list and
        // profile.
        ClassPublicViewResponse data = (ClassPublicViewResponse) object;
        if(data == null) return false;
        if(data.profileResponse == null) return false;

        // These four parts come from the loader URI, and the same URI later shapes each feed
        // item's click URI.
        mCtxType = NavigationHelper.getCtxType(uri);
        mCtxId = NavigationHelper.getCtxId(uri);
        mProfileType = NavigationHelper.getType(uri);
        mProfileId = NavigationHelper.getId(uri);

        // Only the first admin becomes the class teacher. An empty list resets the teacher to
        // null, so a reload does not keep showing a teacher from an earlier response.
        if(data.adminList.size() > 0) {
            mClassTeacher = data.adminList.get(0);
        } else {
            mClassTeacher = null;
        }

        // The profile is assigned before the list is built because getBasicDetailsItem reads
        // mProfileData.
        mProfileData = data.profileResponse;
        mMixedDataListSchema = getMixedDataFromLoaderData(data, uri);

        return true;
    }

    /**
     * Convert the ClassPublicViewResponse object into MixedDataListSchema type
     */
    MixedDataListSchema getMixedDataFromLoaderData(ClassPublicViewResponse data, Uri uri) {
        // Example: a teacher with a phone but no email, and two feed items that have sender names,
        // give nine rows: card, divider, header, teacher, mobile, divider, header and the two feed
        // rows.
        MixedDataListSchema schema = new MixedDataListSchema();
        schema.backingData = data;
        schema.dataList = new ArrayList<>();

        schema.dataList.add(getBasicDetailsItem());

        schema.dataList.add(DividerItemViewHolder.getFullDividerData());

        List<ViewHolderBaseSchema> contacts = getContactDetails();
        // getContactDetails returns null when there is no teacher, so the "Class Teacher" header
        // is left out as well.
        if(contacts != null) {
            schema.dataList.add(getTitleActionItem("Class Teacher"));
            schema.dataList.addAll(contacts);
        }

        List<ViewHolderBaseSchema> storyBoardItems = getStoryBoardItems(data, uri);
        // The "Story Board" header is added only when at least one feed item passed the sender
        // filter.
        if(storyBoardItems != null && storyBoardItems.size() > 0) {
            schema.dataList.add(getTitleActionItem("Story Board"));
            schema.dataList.addAll(storyBoardItems);
        }

        return schema;
    }

    private List<ViewHolderBaseSchema> getStoryBoardItems(ClassPublicViewResponse data, Uri uri) {
        List<ViewHolderBaseSchema> list = new ArrayList<>();
        for(FeedItemSchema feedItem: data.feedList) {
            // Feed items whose sender name is null or empty are skipped. For example, three items
            // where one has the sender "" give two rows.
            if(feedItem.senderName != null && !feedItem.senderName.isEmpty()) {
                list.add(getFeedItemHolderSchemaFromConnection(feedItem, uri));
            }
        }
        return list;
    }

    private List<ViewHolderBaseSchema> getContactDetails() {
        // A null return, not an empty list, tells the caller that the section has no teacher.
        if(mClassTeacher == null) return null;

        List<ViewHolderBaseSchema> list = new ArrayList<>();
        list.add(getClassTeacherItem());

        ViewHolderBaseSchema itemMobile = getMobileItem();
        // The mobile and mail rows depend only on a null check, so an empty phone or email string
        // still creates a row.
        if (itemMobile != null) list.add(itemMobile);

        ViewHolderBaseSchema itemMail = getMailItem();
        if (itemMail != null) list.add(itemMail);

        // The closing divider keeps the teacher section apart from the story board rows that
        // follow.
        list.add(DividerItemViewHolder.getFullDividerData());

        return list;
    }

    private ViewHolderBaseSchema getClassTeacherItem() {
        DefaultListItemViewHolder.HolderSchema schema = new DefaultListItemViewHolder.HolderSchema();
        // The type holds the view holder's simple class name, the same way the other row builders
        // set it.
        schema.type = DefaultListItemViewHolder.class.getSimpleName();
        schema.title = mClassTeacher.entityName;
        schema.imageUri = Utils.getEntityIcon(mClassTeacher.entityType, mClassTeacher.smallImageUri);
        schema.backingData = mClassTeacher;
        schema.subTitle = "Class Teacher";

        return schema;
    }

    private ViewHolderBaseSchema getMobileItem() {
        if(mClassTeacher.phone == null) return null;
        Intent intent = UIUtils.phoneDialerIntent(mClassTeacher.phone);
        // The icon is passed as the drawable resource id turned into a string. The final flag is
        // true for the mobile row and false for the mail row.
        return DefaultListItemViewHolder.getSubItemSchema(mClassTeacher.phone, "Mobile",
                String.valueOf(R.drawable.phone_icon_alpha_circle), intent, true);
    }

    private ViewHolderBaseSchema getMailItem() {
        if(mClassTeacher.email == null) return null;
        Intent intent = UIUtils.mailSenderIntent(mClassTeacher.email);
        return DefaultListItemViewHolder.getSubItemSchema(mClassTeacher.email, "Mail",
                String.valueOf(R.drawable.mail_icon_alpha_circle), intent, false);
    }

    private ViewHolderBaseSchema getTitleActionItem(String title) {
        ActionItemViewHolder.HolderSchema headerSchema = ActionItemViewHolder.getHeaderSchema(title);
        // The header's title colour is set from the body_text_3 colour resource.
        headerSchema.titleColor = mContext.getResources().getColor(R.color.body_text_3);
        return headerSchema;
    }

    private ViewHolderBaseSchema getBasicDetailsItem() {
        ProfileBasicCardViewHolder.HolderSchema schema = new ProfileBasicCardViewHolder.HolderSchema();
        schema.type = ProfileBasicCardViewHolder.class.getSimpleName();
        schema.title = mProfileData.entityName;
        schema.image = Utils.getEntityIcon(mProfileData.entityType, mProfileData.smallImageUri);
        // The profile card is given no cover image, only the entity icon.
        schema.coverImage = null;
        schema.backingData = mProfileData;

        return schema;
    }

    /**
     * The method is static and uses only its arguments, so it builds a feed row without any model
     * state.
     */
    public static ViewHolderBaseSchema getFeedItemHolderSchemaFromConnection(FeedItemSchema item, Uri uri) {
        ImagesFeedPreviewItemViewHolder.HolderSchema schema = new ImagesFeedPreviewItemViewHolder.HolderSchema();
        schema.type = ImagesFeedPreviewItemViewHolder.class.getSimpleName();
        schema.title = item.senderName;

        // Date(long) reads createdAt as milliseconds since the epoch.
        Date date = new Date(item.createdAt);
        // The pattern gives an abbreviated month, a two-digit day, a four-digit year, two spaces,
        // then 12-hour time with an AM/PM marker, in the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
        String time = format.format(date);
        schema.metaText = time;

        schema.senderIcon = item.senderIconId;
        schema.backingData = item;
        schema.subTitle = item.subject;
        schema.previewText = item.message;
        schema.itemsList = new ArrayList<>();
        // A null items list leaves the row with an empty item list, not a null one.
        if(item.itemsList != null) {
            for(AnnouncementObject.SocialItem socialItem : item.itemsList) {
                ImagesFeedPreviewItemViewHolder.HolderSchema.FeedItemData feedItemData = new ImagesFeedPreviewItemViewHolder.HolderSchema.FeedItemData();
                feedItemData.itemUri = socialItem.itemUri;
                // The match is case-sensitive: a URI that starts with "https:" counts as uploaded,
                // while a content: or file: URI, or "HTTPS:", does not.
                feedItemData.isUploaded = socialItem.itemUri.startsWith("http:") || socialItem.itemUri.startsWith("https:");
                schema.itemsList.add(feedItemData);
            }
        }
        // The click URI combines the four parts of the loader URI with the feed item's objectId.
        schema.clickUri = NavigationHelper.getFeedViewUri(
                NavigationHelper.getCtxType(uri),
                NavigationHelper.getCtxId(uri),
                NavigationHelper.getType(uri),
                NavigationHelper.getId(uri),
                item.objectId);
        return schema;
    }

    @Override
    public Loader<Object> createLoader(int id,  Uri uri, @Nullable Bundle args) {
        Loader<Object> loader = null;
        if(id == ModelQueryEnum.PROFILE_ID.getId()) {
            // Any id other than the profile query id, which is 2, gives a null loader.
            loader = new ResponseLoader(mContext, uri, args);
        }
        return loader;
    }

    @Override
    public QueryEnum[] getQueries() {
        return ModelQueryEnum.values();
    }

    @Override
    public void addListener(ModelEventsListener modelEventsListener) {

    }

    @Override
    public boolean requestModelUpdate(UserActionEnum userActionEnum, @Nullable Object object, @Nullable Bundle args) {
        // Every user action is reported as accepted, and the model's state is not changed.
        return true;
    }

    public enum ModelQueryEnum implements QueryEnum {
        /**
         * The id 2 is the value createLoader compares against, and the projection comes from the
         * content contract's profile columns.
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
            return this.id;
        }

        @Override
        public String[] getProjection() {
            return this.projection;
        }
    }

    public enum ModelUserActionEnum implements UserActionEnum {
        RELOAD(2);
        private int id;

        ModelUserActionEnum(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return this.id;
        }
    }
}
