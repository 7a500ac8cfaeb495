/*
 * Turns a loaded kid dashboard response into the ordered rows of a kid options screen: profile,
 * addresses, guardians, basic info, favorites and, for direct admins, settings. createLoader
 * builds a ResponseLoader for the single profile query. readDataFromLoaderObject then receives the
 * parsed KidDashboardResponse, records the profile type and id from the URI, and assembles a
 * MixedDataListSchema that getData exposes. The fields mIsAdmin, mProfileType and mProfileId are
 * set during that read and are consulted by every row builder to decide whether edit and add URIs
 * are attached. The unlink row opens a confirmation dialog; a positive answer notifies all
 * registered listeners with FINISH.
 */
package com.ixrevik.konnect.c1.activities.kid.kid_dashboard;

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
import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Common.Address;
import com.ixrevik.konnect.c1.schemas.response.Common.PersonInfo;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.ui.widget.LeaveEntityDialog;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.AddressItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DefaultListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class KidOptionsModel implements Model<Object> {
    /**
     * The only query this model serves; createLoader builds a loader solely when asked for this
     * id, and getQueries reports it.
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
     * User action ids reported to listeners; FINISH is the one sent by fireFinishEvent after an
     * unlink is confirmed.
     */
    public enum  ModelUserActionEnum implements  UserActionEnum {
        RELOAD(0), FINISH(1);
        private int id;
        private ModelUserActionEnum(int id ) {
            this.id = id;
        }
        @Override
        public int getId() {
            return id;
        }
    };

    private static final String TAG = LogUtils.makeLogTag(KidOptionsModel.class);

    /**
     * Copied from the response before any rows are built; when false, rows get no edit URI and the
     * add-address and add-guardian actions are left out.
     */
    private boolean mIsAdmin;
    /**
     * Parsed from the loader URI in readDataFromLoaderObject; embedded in every edit URI so the
     * editor targets this profile.
     */
    private String mProfileType;
    private String mProfileId;

    /**
     * Receivers of model events; fireFinishEvent walks them in the order they were added.
     */
    private List<ModelEventsListener> mListeners;
    private final Context mContext;
    private AppContentContract.Profile.Schema mProfileData;
    /**
     * Last list built from loader data; stays null until readDataFromLoaderObject first runs.
     */
    private MixedDataListSchema mData;

    public KidOptionsModel(Context cxt) {
        this.mContext = cxt;
        this.mListeners = new ArrayList<>();
    }

    public MixedDataListSchema getData() {
        return mData;
    }

    @Override
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);
    }

    @Override
    public boolean readDataFromLoaderObject(Object baseObject, QueryEnum type, Uri baseUri) {
        KidDashboardResponse response = (KidDashboardResponse) baseObject;
        mProfileType = NavigationHelper.getType(baseUri);
        mProfileId = NavigationHelper.getId(baseUri);
        mData = getMixedDataFromLoaderData(response, baseUri);
        return true;
    }

    /**
     * The header fields are empty strings and dataList is always a non-null list, so a null
     * response yields an empty screen rather than a null. Sections are appended in a fixed order,
     * and most sections end with their own divider.
     */
    private MixedDataListSchema getMixedDataFromLoaderData(KidDashboardResponse data, Uri baseUri) {
        MixedDataListSchema result = new MixedDataListSchema();
        result.id = "";
        result.type = "";
        result.title = "";
        result.clickUri = "";
        result.backingData = data;
        result.dataList = new ArrayList<>();
        if(data == null) { return result; }

        // Must be set before the builders below run, since each of them reads mIsAdmin to decide
        // on edit URIs.
        mIsAdmin = data.isAdmin;

        // A missing profile gives no profile row, and its divider is skipped with it, so no
        // leading divider is shown.
        DefaultListItemViewHolder.HolderSchema profileItem = getProfileItem(data.profileResponse );
        if(profileItem != null) {
            result.dataList.add(profileItem);
            result.dataList.add(DividerItemViewHolder.getDividerData());
        }
        List<ViewHolderBaseSchema> addressList = getAddressItems(data.profileResponse);
        result.dataList.addAll(addressList);
        List<ViewHolderBaseSchema> guardianList = getGuardianItems(data);
        result.dataList.addAll(guardianList);
        List<ViewHolderBaseSchema> infoList = getInfoItems(data.profileResponse);
        result.dataList.addAll(infoList);
        List<ViewHolderBaseSchema> favoriteList = getFavoriteItems(baseUri,data);
        result.dataList.addAll(favoriteList);
        // Null for users who are not direct admins, so the Settings section is added only when a
        // list comes back.
        List<ViewHolderBaseSchema> settingsList = getSettingItems(data);
        if(settingsList != null) {
            result.dataList.addAll(settingsList);
        }
        return result;
    }


    /**
     * Returns null, not an empty list, when there are no guardians; the caller checks for that.
     * The display name falls back to email, and a guardian with neither name nor email is skipped.
     * A non-empty objectId marks a registered user: the row links to that user's dashboard, and
     * its subtitle is meta1 or "Guardian". Other guardians get no link and a contact subtitle. For
     * example, name null, email "a@b" and phone "123" give title "a@b" and subtitle "123". With
     * name "Ann", the title is "Ann" and the subtitle is "123 . a@b".
     */
    private List<ViewHolderBaseSchema> getGuardianItemList(KidDashboardResponse data) {
        if(data != null && data.profileResponse != null &&
                data.profileResponse.allGuardianMetaList != null &&
                data.profileResponse.allGuardianMetaList.size() >= 1 ) {
            List<ViewHolderBaseSchema> guardianList = new ArrayList<>();
            for(PersonInfo guardian : data.profileResponse.allGuardianMetaList) {
                String name = guardian.name != null ? guardian.name : guardian.email;
                if(name == null) { continue; }
                String defaultIcon = String.valueOf(R.drawable.dummy_profile_icon_solid_circle);
                String icon = Utils.getEntityIcon("user", guardian.icon);
                ActionItemViewHolder.HolderSchema guardianItem;
                Uri clickUri = null;
                boolean isKonnectUser = false;
                if(guardian.objectId != null && !guardian.objectId.isEmpty()) {
                    isKonnectUser = true;
                    clickUri = NavigationHelper.getDashboardUri("user", guardian.objectId);
                }
                guardianItem = ActionItemViewHolder.getActionSchema(name, icon, clickUri);
                if(isKonnectUser) {
                    guardianItem.subTitle = guardian.meta1 != null ? guardian.meta1 : "Guardian";
                } else {
                    if(guardian.name == null) {
                        guardianItem.subTitle = guardian.phone;
                    } else {
                        guardianItem.subTitle = guardian.phone + " . " + guardian.email;
                    }
                }
                String  type = PersonInfo.class.getSimpleName();
                // Reads the response flag directly; it matches mIsAdmin because that field was
                // copied from the same response before this runs. The guardian's own id picks the
                // entry inside allGuardianMetaList.
                if(data.isAdmin) {
                    guardianItem.editUri = NavigationHelper.getListItemEditActivityUri(
                            mProfileType,
                            mProfileId,
                            true,
                            "allGuardianMetaList", type, guardian.id
                    );
                }
                guardianList.add(guardianItem);
            }
            return guardianList;
        }
        return null;
    }

    /**
     * Title and image come from the profile; the edit URI names the two editable fields,
     * smallImageUri and entityName, and is attached only for admins.
     */
    private DefaultListItemViewHolder.HolderSchema getProfileItem(KidProfileResponse data) {
        if(data == null) {
            return null;
        }
        DefaultListItemViewHolder.HolderSchema item;
        item = new DefaultListItemViewHolder.HolderSchema();
        item.type = DefaultListItemViewHolder.class.getSimpleName();
        item.title =  data.entityName;
        item.imageUri = Utils.getEntityIcon(data.entityType, data.smallImageUri);
        item.backingData =  data;
        List<String> params = new ArrayList<>();
        params.add("smallImageUri");
        params.add("entityName");
        if(mIsAdmin) {
            item.editUri = NavigationHelper.getItemEditActivityUri(mProfileType, mProfileId, false, params);
        }
        return item;
    }

    /**
     * Section header row drawn in the muted body text colour so it reads as a label rather than an
     * action.
     */
    private ViewHolderBaseSchema getTitleActionItem(String title) {
        ActionItemViewHolder.HolderSchema item;
        item = ActionItemViewHolder.getHeaderSchema(title);
        item.titleColor = mContext.getResources().getColor(R.color.body_text_3);
        return item;
    }

    // Add Address header and add address button
    private List<ViewHolderBaseSchema> getAddressItems(KidProfileResponse data) {
        List<ViewHolderBaseSchema> itemList = new ArrayList<>();
        // add header
        itemList.add(getTitleActionItem("Address"));
        // Each stored address becomes one row; an absent or empty list leaves just the header,
        // optional add action and divider.
        if(data.addressList != null && data.addressList.size() > 0) {
            for(Address address : data.addressList) {
                itemList.add(getAddressList(address));
            }
        }
        if(mIsAdmin) {
            // add add-address action button
            itemList.add(getAddAddressActionItem());
        }
        itemList.add(DividerItemViewHolder.getDividerData());
        return itemList;
    }

    /**
     * Joins address parts into four display lines. For example, city "Pune", pincode "411001" and
     * country "India" give the fourth line "Pune - 411001, India". The third line joins landmark
     * and locality with a comma.
     */
    private ViewHolderBaseSchema getAddressList(Address address) {
        AddressItemViewHolder.HolderSchema item;
        item = new AddressItemViewHolder.HolderSchema();
        item.type = AddressItemViewHolder.class.getSimpleName();
        item.title = address.addressType;
        item.firstLineText = address.firstLine;
        item.secondLineText = address.secondLine;
        item.thirdLineText = address.landmark + ", " + address.locality;
        item.fourthLineText = address.city  + " - " + address.pincode +", " + address.country;
        String id = address.id;
        String type = Address.class.getSimpleName();
        // Admins get an edit URI that names the addressList field, the Address type and this
        // address's id, so the editor opens that entry.
        if(mIsAdmin) {
            item.editUri = NavigationHelper.getListItemEditActivityUri(
                    mProfileType,
                    mProfileId,
                    true,
                    "addressList", type, id
            );
        }
        return item;
    }

    /**
     * Unlike per-row edit URIs, this passes false and no id, so it points at the addressList field
     * without naming an existing entry; it is drawn in the accent colour as an action.
     */
    private ViewHolderBaseSchema getAddAddressActionItem() {
        ActionItemViewHolder.HolderSchema item;
        String  type = Address.class.getSimpleName();
        Uri uri = NavigationHelper.getListItemEditActivityUri(
                mProfileType,
                mProfileId,
                false,
                "addressList", type, null
        );
        item = ActionItemViewHolder.getActionSchema("Add address", String.valueOf(R.drawable.add_icon_accent), uri);
        item.titleColor = mContext.getResources().getColor(R.color.app_primary_accent);
        return item;
    }

    /**
     * Same shape as the add-address action, aimed at allGuardianMetaList with the PersonInfo type.
     */
    private ViewHolderBaseSchema getAddGuardianActionItem() {
        ActionItemViewHolder.HolderSchema item;
        String  type = PersonInfo.class.getSimpleName();
        Uri uri = NavigationHelper.getListItemEditActivityUri(
                mProfileType,
                mProfileId,
                false,
                "allGuardianMetaList", type, null
        );
        item = ActionItemViewHolder.getActionSchema("Add guardian", String.valueOf(R.drawable.add_icon_accent), uri);
        item.titleColor = mContext.getResources().getColor(R.color.app_primary_accent);
        return item;
    }

    // The guardian header , guardian item list, add guardian
    private List<ViewHolderBaseSchema> getGuardianItems(KidDashboardResponse data) {
        List<ViewHolderBaseSchema> itemList = new ArrayList<>();
        itemList.add(getTitleActionItem("Guardians"));

        List<ViewHolderBaseSchema> guardianList = getGuardianItemList(data);
        if(guardianList != null && guardianList.size() > 0) {
            itemList.addAll(guardianList);
        }

        if(mIsAdmin) {
            itemList.add(getAddGuardianActionItem());
        }
        itemList.add(DividerItemViewHolder.getDividerData());
        return itemList;
    }


    /**
     * Always three rows: header, date-of-birth row, divider.
     */
    private List<ViewHolderBaseSchema> getInfoItems(KidProfileResponse data) {
        List<ViewHolderBaseSchema> itemList = new ArrayList<>();
        itemList.add(getTitleActionItem("Basic Info"));
        itemList.add(getDOBItem(data));
        itemList.add(DividerItemViewHolder.getDividerData());
        return itemList;
    }

    /**
     * The curriculum link is always shown. Only the first class in classList is used. The payments
     * row needs both school-admin rights and a class. The holidays row is always added and gets
     * null as its class id when there is no class.
     */
    private List<ViewHolderBaseSchema> getFavoriteItems(Uri baseUri,  KidDashboardResponse data)
    {
        KidProfileResponse profile = data.profileResponse;
        List<ViewHolderBaseSchema> itemList = new ArrayList<>();
        itemList.add(getTitleActionItem("Favorites"));
        itemList.add(getCurriculumActionItem(profile.objectId));

        ClassProfileResponse  studentClass = null;
        if(profile.classList != null && profile.classList.size() > 0) {
            studentClass = profile.classList.get(0);
        }
        if(data.isSchoolAdmin && studentClass != null ) {
            itemList.add(getPaymentViewHolder(baseUri, studentClass.objectId ));
        }
        itemList.add(getHolidaysViewHolder(baseUri,profile.schoolId,
                studentClass != null ? studentClass.objectId : null));
        itemList.add(DividerItemViewHolder.getDividerData());
        return itemList;
    }

    /**
     * The click URI is built from the type and id of the current screen's URI plus the school id,
     * so holidays are listed for the student's school.
     */
    public static ViewHolderBaseSchema getHolidaysViewHolder(Uri baseUri, String schoolId,
                                                              String classId )
    {
        ActionItemViewHolder.HolderSchema actionSchema = new ActionItemViewHolder.HolderSchema();
        actionSchema.type = ActionItemViewHolder.class.getSimpleName();
        actionSchema.title = "Holidays";
        actionSchema.clickUri = NavigationHelper.getHolydaysUri(
                NavigationHelper.getType(baseUri),
                NavigationHelper.getId(baseUri),
                "school",
                schoolId
        );

        actionSchema.iconUri = String.valueOf(R.drawable.payment_icon_solid_circle);
        return actionSchema;
    }

    /**
     * Builds the fee URI from the current screen's type and id with the "get" argument. It then
     * rebuilds the URI with classId added as a parameter, so the fee screen is scoped to that
     * class.
     */
    public static ViewHolderBaseSchema getPaymentViewHolder(Uri baseUri, String classId) {
        ActionItemViewHolder.HolderSchema actionSchema = new ActionItemViewHolder.HolderSchema();
        actionSchema.type = ActionItemViewHolder.class.getSimpleName();
        actionSchema.title = "Payments";
        actionSchema.clickUri =


                NavigationHelper.getFeeUri(
                        NavigationHelper.getType(baseUri),
                        NavigationHelper.getId(baseUri),
                        "get"
                );
        actionSchema.clickUri = NavigationHelper.addParam(actionSchema.clickUri,
                "classId", classId);

        actionSchema.iconUri = String.valueOf(R.drawable.payment_icon_solid_circle);
        return actionSchema;
    }

    /**
     * Links to the curriculum dashboard of this student, using the profile's objectId as the
     * student id.
     */
    private ViewHolderBaseSchema getCurriculumActionItem(String studentId) {
        Uri clickUri = NavigationHelper.getCurriculumDashboardUri("student",studentId);
        return ActionItemViewHolder.getActionSchema("Curriculum", String.valueOf(R.drawable.description_icon_solid_circle),clickUri);
    }

    /**
     * Shows "NA" when DOB is null; non-admins get a null URI, so the row carries no edit target.
     */
    private ViewHolderBaseSchema getDOBItem(KidProfileResponse data) {
        List<String> params = new ArrayList<>();
        params.add("DOB");
        Uri uri = null;
        if(mIsAdmin) {
            uri = NavigationHelper.getItemEditActivityUri(mProfileType, mProfileId, false, params );
        }
        ViewHolderBaseSchema item = ActionItemViewHolder.getSubItemSchema(
                (data.DOB != null) ? data.DOB : "NA",
                "Date of birth",
                String.valueOf(R.drawable.date_icon_solid_circle),
                uri
        );
        return item;
    }

    /**
     * Returning null rather than an empty list is what tells the caller to skip the Settings
     * section.
     */
    private List<ViewHolderBaseSchema> getSettingItems(KidDashboardResponse data) {
        if(!data.isDirectAdmin)  { return null; }  // only show unlink option to student admins only
        List<ViewHolderBaseSchema> itemList = new ArrayList<>();
        itemList.add(getTitleActionItem("Settings"));
        itemList.add(getLeaveActionItem(data.profileResponse));
        itemList.add(DividerItemViewHolder.getDividerData());
        return itemList;
    }
    /**
     * The click listener does not unlink directly: it shows a LeaveEntityDialog for this entity.
     * Only a true result from the dialog fires the finish event; a false result leaves the screen
     * as it is.
     */
    private ViewHolderBaseSchema getLeaveActionItem(final KidProfileResponse profileResponse) {
        OnItemClickListener listener = new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data, ViewHolderBase.UserActions action) {
                LeaveEntityDialog dialog = new LeaveEntityDialog(mContext, profileResponse.entityType,
                        profileResponse.objectId, profileResponse.entityName );
                dialog.show();
                dialog.setDialogResult(new LeaveEntityDialog.LeaveEntityDialogResult() {
                    @Override
                    public void finish(boolean response) {
                        if(!response) { return; }
                        fireFinishEvent();
                    }
                });
            }
        };

        return ActionItemViewHolder.getActionSchema("Unlink "+profileResponse.entityName,
                String.valueOf(R.drawable.unlink_student_icon_solid_circle), listener);
    }

    /**
     * Every listener receives FINISH with a fresh empty bundle and no backing data.
     */
    private void fireFinishEvent() {
        Bundle bundle = new Bundle();
        for(ModelEventsListener listener : this.mListeners) {
            listener.onModelUserActionFinished(ModelUserActionEnum.FINISH, bundle, null);
        }
    }

    @Override
    public Loader<Object> createLoader(int id, Uri baseUri, @Nullable Bundle extras) {
        Loader<Object> result = null;
        if(id == ModelQueryEnum.PROFILE_ID.getId()) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = baseUri;
            query.classType = new TypeToken<KidDashboardResponse>() {}.getType();
            result = (Loader<Object>) new ResponseLoader(mContext, query);
        }
        return result;
    }

    @Override
    public QueryEnum[] getQueries() {
        return ModelQueryEnum.values();
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum type, @Nullable Object backingData,@Nullable  Bundle dataBundle) {
        return true;
    }
}
