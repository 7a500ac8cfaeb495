/*
 * Turns a loaded dashboard response into one ordered list of row schemas for the user dashboard
 * screen. createLoader builds a ResponseLoader for the given URI and typed to
 * UserDashboardResponse. The loaded object comes back through readDataFromLoaderObject, which
 * rebuilds mData from scratch each time; getData then exposes that list. The rows run in a fixed
 * order: pending requests, then kids, classes, schools, franchisers and groups, an onboarding card
 * when none of those produced rows, and finally the help filler and the contact row.
 */
package com.ixrevik.konnect.c1.activities.user_dashboard;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.notifications.NotificationsModel;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Franchise.FranchiseProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Group.GroupProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Notification.NotificationItemResponse;
import com.ixrevik.konnect.c1.schemas.response.School.SchoolProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.User.UserDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.User.UserProfileResponse;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.FillerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.KidCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.SchoolCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.SingleRowDoubleActionViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.ixrevik.konnect.c1.viewholders.WelcomeOnboardFullViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader-backed model whose only state is the list built from the last loaded response; it has no
 * cache and no incremental update, so every load replaces the whole list.
 */
public class UserDashboardModel implements Model<Object> {

    /**
     * Single query the framework receives from getQueries; its id 1 stays distinct from the RELOAD
     * action id 2.
     */
    public enum ModelQueryEnum implements QueryEnum {
        LOAD_ALL(1, AppContentContract.Profile.PROJECTION);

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

        public String[] getProjection() {
            return projection;
        }
    }

    /**
     * User actions this model declares; requestModelUpdate accepts them all without doing any
     * work.
     */
    public enum ModelUserActionEnum implements UserActionEnum {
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

    private final Context mContext;
    /**
     * Null until the first readDataFromLoaderObject call, so getData returns null before the
     * loader has delivered.
     */
    private MixedDataListSchema mData;
    /**
     * Filled by addListener; nothing in this class reads the list or sends events to it.
     */
    private List<ModelEventsListener> listeners = new ArrayList<>();

    public UserDashboardModel(final Context context) {
        mContext = context;
    }

    @Override
    public void addListener(ModelEventsListener listener) {
        listeners.add(listener);
    }

    public MixedDataListSchema getData() {
        return mData;
    }

    @Override
    public QueryEnum[] getQueries() {
        return UserDashboardModel.ModelQueryEnum.values();
    }

    /**
     * The cast assumes the loader built by createLoader produced the object; any other type throws
     * ClassCastException, while null passes the cast and yields an empty list. The query and URI
     * are ignored, and the result is always true.
     */
    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum queryEnum, @Nullable Uri requestUri) {
        mData = getMixedDataFromLoaderData((UserDashboardResponse) data);
        return true;
    }

    /**
     * Rows are appended section by section, so their order here is the display order. Each filled
     * profile section is a header, its cards, then a divider.
     */
    private MixedDataListSchema getMixedDataFromLoaderData(UserDashboardResponse backingData) {
        MixedDataListSchema mds = new MixedDataListSchema();
        // List-level metadata is blanked so callers reading these fields get empty strings rather
        // than nulls.
        mds.id = "";
        mds.type = "";
        mds.title = "";
        mds.clickUri = "";
        mds.backingData = backingData;
        mds.dataList = new ArrayList<>();
        // Without a profile the list stays empty, with no filler or contact row, and any
        // notifications in the response are dropped too.
        if (backingData == null || backingData.profileResponse == null) {
            return mds;
        }
        // Requests come first and are shown whenever the list is non-empty, independent of the
        // profile sections below.
        if (backingData != null && backingData.notificationsList != null && backingData.notificationsList.size() > 0) {
            mds.dataList.add(getTitleActionItem("Requests"));
            for (NotificationItemResponse o : backingData.notificationsList) {
                ViewHolderBaseSchema asNotification =
                        NotificationsModel.getNotificationViewHolderSchemaFromConnection(o, null);
                mds.dataList.add(asNotification);
            }
            // Only this divider gets a vertical margin of spacing_normal. The section dividers
            // below keep whatever getDividerData returns by default.
            final DividerItemViewHolder.HolderSchema dividerData = DividerItemViewHolder.getDividerData();
            dividerData.verticalMargin = (int) mContext.getResources().getDimension(R.dimen.spacing_normal);
            mds.dataList.add(dividerData);
        }
        UserProfileResponse profileObj = backingData.profileResponse;
        // Null entries are skipped before counting, so the header reflects only real cards: a
        // kidList of [kidA, null] yields one card under "Your Kid". A list of only nulls adds no
        // header and no divider.
        if (profileObj.kidList != null && profileObj.kidList.size() > 0) {
            List<ViewHolderBaseSchema> kids = new ArrayList<>();
            for (KidProfileResponse o : profileObj.kidList) {
                if (o != null) {
                    kids.add(getKidHolderSchema(o));
                }
            }
            if (kids.size() > 0) {
                final String kids_title =
                        (kids.size() > 1) ? "Your Kids" : "Your Kid";
                mds.dataList.add(getTitleActionItem(kids_title));
                mds.dataList.addAll(kids);
                mds.dataList.add(DividerItemViewHolder.getDividerData());
            }
        }
        // Same filter, count and header pattern as kids, here for classes.
        if (profileObj.classList != null && profileObj.classList.size() > 0) {
            List<ViewHolderBaseSchema> items = new ArrayList<>();
            for (ClassProfileResponse o : profileObj.classList) {
                if (o != null) {
                    items.add(getClassHolderSchemaFromConnection(o));
                }
            }
            if (items.size() > 0) {
                final String title =
                        (items.size() > 1) ? "Classes" : "Class";
                mds.dataList.add(getTitleActionItem(title));
                mds.dataList.addAll(items);
                mds.dataList.add(DividerItemViewHolder.getDividerData());
            }
        }
        // Same pattern for schools.
        if (profileObj.schoolList != null && profileObj.schoolList.size() > 0) {
            List<ViewHolderBaseSchema> items = new ArrayList<>();
            for (SchoolProfileResponse o : profileObj.schoolList) {
                if (o != null) {
                    items.add(getSchoolHolderSchemaFromConnection(o));
                }
            }
            if (items.size() > 0) {
                final String title =
                        (items.size() > 1) ? "Schools" : "School";
                mds.dataList.add(getTitleActionItem(title));
                mds.dataList.addAll(items);
                mds.dataList.add(DividerItemViewHolder.getDividerData());
            }
        }
        // Same pattern for franchises.
        if (profileObj.franchiseList != null && profileObj.franchiseList.size() > 0) {
            List<ViewHolderBaseSchema> items = new ArrayList<>();
            for (FranchiseProfileResponse o : profileObj.franchiseList) {
                if (o != null) {
                    items.add(getFranchiseHolderSchema(o));
                }
            }
            if (items.size() > 0) {
                final String title =
                        (items.size() > 1) ? "Franchisers" : "Franchiser";
                mds.dataList.add(getTitleActionItem(title));
                mds.dataList.addAll(items);
                mds.dataList.add(DividerItemViewHolder.getDividerData());
            }
        }
        // Same pattern for groups.
        if (profileObj.groupList != null && profileObj.groupList.size() > 0) {
            List<ViewHolderBaseSchema> items = new ArrayList<>();
            for (GroupProfileResponse o : profileObj.groupList) {
                if (o != null) {
                    items.add(getGroupHolderSchemaFromConnection(o));
                }
            }
            if (items.size() > 0) {
                final String title =
                        (items.size() > 1) ? "Groups" : "Group";
                mds.dataList.add(getTitleActionItem(title));
                mds.dataList.addAll(items);
                mds.dataList.add(DividerItemViewHolder.getDividerData());
            }

        }
        // The onboarding card appears only when nothing above added a row. A user with pending
        // requests but no kids, classes, schools, franchises or groups therefore does not see it.
        if (mds.dataList.size() < 1) {
            final ViewHolderBaseSchema emptyCard =
                    WelcomeOnboardFullViewHolder.getHolderData();
            // getHolderData may return null, in which case neither the card nor its divider is
            // added.
            if (emptyCard != null) {
                mds.dataList.add(emptyCard);
                mds.dataList.add(DividerItemViewHolder.getDividerData());
            }
        }
        // These two rows end the list whenever a profile is present, even when every section is
        // empty.
        mds.dataList.add(getFillerObject());
        mds.dataList.add(getHelpAndSupportObject());
        return mds;
    }

    /**
     * Builds the help-and-support filler row; type carries the view holder's simple class name,
     * which presumably lets the list pick the matching holder.
     */
    private ViewHolderBaseSchema getFillerObject() {
        FillerItemViewHolder.HolderSchema schema =
                new FillerItemViewHolder.HolderSchema();
        schema.type = FillerItemViewHolder.class.getSimpleName();
        schema.fillerType = FillerItemViewHolder.FillerType.FILLER_HELP_AND_SUPPORT;
        schema.fillerMetaText = "Please contact us if you are facing issues while using the app.";
        return schema;
    }

    /**
     * Builds one row with two phone actions (slots 1 and 3) and one mail action (slot 2), each
     * with a tel: or mailto: URI for the click. Icons are drawable resource ids stored as decimal
     * strings, so the holder must parse them back to ints.
     */
    private ViewHolderBaseSchema getHelpAndSupportObject() {
        SingleRowDoubleActionViewHolder.HolderSchema schema = new SingleRowDoubleActionViewHolder.HolderSchema();
        schema.type = SingleRowDoubleActionViewHolder.class.getSimpleName();
        schema.action1Icon = String.valueOf(R.drawable.ic_local_phone_black_24dp);
        schema.action1Title = "+10000000001";
        schema.action1ClickUri = Uri.parse("tel:+10000000001");
        schema.action3Icon = String.valueOf(R.drawable.ic_local_phone_black_24dp);
        schema.action3Title = "+10000000002";
        schema.action3ClickUri = Uri.parse("tel:+10000000002");
        schema.action2Icon = String.valueOf(R.drawable.ic_mail_black_24dp);
        schema.action2Title = "support@helpdesk.example";
        schema.action2ClickUri = Uri.parse("mailto:support@helpdesk.example");
        return schema;
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum action, @Nullable Object data, @Nullable Bundle extras) {
        return true;
    }

    /**
     * Section headers reuse the shared action-item header schema and only override the title
     * colour from resources, which is why this needs mContext.
     */
    private ViewHolderBaseSchema getTitleActionItem(final String title) {
        final ActionItemViewHolder.HolderSchema titleData =
                ActionItemViewHolder.getHeaderSchema(title);
        titleData.titleColor = mContext.getResources().getColor(R.color.body_text_3);
        return titleData;
    }

    /**
     * Kid card: the school name goes into info1. The type string is written out literally, while
     * the other builders use getSimpleName(); the two give the same text only while the class
     * keeps this name.
     */
    private ViewHolderBaseSchema getKidHolderSchema(KidProfileResponse backingData) {
        KidCardViewHolder.HolderSchema schema = new KidCardViewHolder.HolderSchema();
        schema.type = "KidCardViewHolder";
        schema.title = backingData.entityName;
        schema.image = Utils.getEntityIcon(backingData.entityType, backingData.smallImageUri);
        schema.clickUri = NavigationHelper.getDashboardUri(backingData.ctxType, backingData.ctxId,
                backingData.entityType, backingData.objectId);
        schema.info1 = backingData.schoolName;
        schema.backingData = backingData;
        return schema;
    }

    /**
     * Group card: the subtitle joins the context's type title with its name when ctxName is set,
     * for example "School, Green Park"; otherwise it is just the type title.
     */
    private ViewHolderBaseSchema getGroupHolderSchemaFromConnection(GroupProfileResponse backingData) {
        SchoolCardViewHolder.HolderSchema schema = new SchoolCardViewHolder.HolderSchema();
        schema.type = SchoolCardViewHolder.class.getSimpleName();
        schema.title = backingData.entityName;
        final String mainType = Utils.getEntityTitleFromEntityType(backingData.ctxType);
        final String subType = Utils.getEntityTitleFromEntityType(backingData.entityType);
        if (backingData.ctxName != null)
            schema.subtitle = mainType + ", " + backingData.ctxName;
        else {
            schema.subtitle = mainType;
        }
        // The icon comes from the group's own entityType, while the subtitle comes from its
        // context type.
        schema.image = Utils.getEntityIcon(backingData.entityType, backingData.smallImageUri);
        schema.clickUri = NavigationHelper.getDashboardUri(backingData.ctxType, backingData.ctxId,
                backingData.entityType, backingData.objectId);
        schema.backingData = backingData;
        return schema;
    }

    /**
     * Class card: the subtitle is the school name, or the literal "School" when it is null. The
     * icon is chosen by classType rather than entityType.
     */
    private ViewHolderBaseSchema getClassHolderSchemaFromConnection(ClassProfileResponse backingData) {
        SchoolCardViewHolder.HolderSchema schema = new SchoolCardViewHolder.HolderSchema();
        schema.type = SchoolCardViewHolder.class.getSimpleName();
        schema.title = backingData.entityName;
        final String type = Utils.getEntityTitleFromEntityType(backingData.entityType);
        schema.subtitle =
                backingData.schoolName != null ? backingData.schoolName : "School";
        schema.image = Utils.getClassIcon(backingData.classType, backingData.smallImageUri);
        schema.clickUri = NavigationHelper.getDashboardUri(backingData.ctxType, backingData.ctxId,
                backingData.entityType, backingData.objectId);
        schema.backingData = backingData;
        return schema;
    }

    /**
     * School card: the subtitle is area and city joined by a comma.
     */
    private ViewHolderBaseSchema getSchoolHolderSchemaFromConnection(SchoolProfileResponse backingData) {
        SchoolCardViewHolder.HolderSchema schema = new SchoolCardViewHolder.HolderSchema();
        schema.type = SchoolCardViewHolder.class.getSimpleName();
        schema.title = backingData.entityName;
        schema.subtitle = backingData.area + ", " + backingData.cityName;
        // The icon is looked up with the fixed type "school" rather than the record's entityType.
        schema.image = Utils.getEntityIcon("school", backingData.smallImageUri);
        schema.clickUri = NavigationHelper.getDashboardUri(backingData.ctxType, backingData.ctxId,
                backingData.entityType, backingData.objectId);
        schema.backingData = backingData;
        return schema;
    }

    /**
     * Franchise card: the subtitle is the city name alone.
     */
    private ViewHolderBaseSchema getFranchiseHolderSchema(FranchiseProfileResponse backingData) {
        SchoolCardViewHolder.HolderSchema schema = new SchoolCardViewHolder.HolderSchema();
        schema.type = SchoolCardViewHolder.class.getSimpleName();
        schema.title = backingData.entityName;
        final String type = backingData.entityCode;
        schema.subtitle = backingData.cityName;
        schema.image = Utils.getEntityIcon(backingData.entityType, backingData.smallImageUri);
        // All five card builders link to NavigationHelper.getDashboardUri with the same four
        // fields, so tapping a card opens that entity's dashboard within its context.
        schema.clickUri = NavigationHelper.getDashboardUri(backingData.ctxType, backingData.ctxId,
                backingData.entityType, backingData.objectId);
        schema.backingData = backingData;
        return schema;
    }

    @Override
    public Loader<Object> createLoader(int id, @Nullable Uri uri, @Nullable Bundle args) {
        ResponseLoader.Query q = new ResponseLoader.Query();
        q.uri = uri;
        // The empty anonymous subclass is how Guava's TypeToken captures the generic type at
        // runtime; calling getType on it yields the UserDashboardResponse Type for the loader.
        q.classType = new TypeToken<UserDashboardResponse>() {
        }.getType();
        return new ResponseLoader(mContext, q);
    }
}
