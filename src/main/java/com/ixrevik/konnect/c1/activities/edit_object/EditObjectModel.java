/*
 * Builds editable form rows for one profile (user, student, franchise, school, class or group) and
 * sends the edited values to Parse cloud functions or to the current ParseUser. createLoader picks
 * the response type from the URI's type and hands it to a ResponseLoader. readDataFromLoaderObject
 * turns the loaded dashboard response into a MixedDataListSchema of edit-text rows, chosen by the
 * URI's propName, propList and itemId parameters. requestModelUpdate takes the edited schema plus
 * a bundle and routes it to an image upload, a password change, a login-mail change, a property or
 * list-item update, or a delete. Each path reports its outcome to listeners through
 * fireCompletionEvent, and mProfileType must be set by a load before profile rows are built.
 */
package com.ixrevik.konnect.c1.activities.edit_object;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Common.Address;
import com.ixrevik.konnect.c1.schemas.response.Common.Mail;
import com.ixrevik.konnect.c1.schemas.response.Common.Mobile;
import com.ixrevik.konnect.c1.schemas.response.Common.ParseRelationMeta;
import com.ixrevik.konnect.c1.schemas.response.Common.PersonInfo;
import com.ixrevik.konnect.c1.schemas.response.Franchise.FranchiseDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.Franchise.FranchiseProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Group.GroupDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.Group.GroupProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.School.SchoolDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.School.SchoolProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.User.UserDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.User.UserProfileResponse;
import com.ixrevik.konnect.c1.ui.widget.SelectionDialog;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.SelectionDialogItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Loader-MVP model whose loader results arrive as plain Objects; one instance keeps the form built
 * from the last load in mData and the profile type of that load in mProfileType.
 */
public class EditObjectModel implements Model<Object> {

    private static final String TAG = LogUtils.makeLogTag(EditObjectModel.class);
    /**
     * Used to create the ResponseLoader, to upload images through Utils and to show the progress
     * toasts.
     */
    private final Context mContext;
    /**
     * Listeners are only ever added, never removed, and each one is called by fireCompletionEvent
     * in the order it was added.
     */
    private List<ModelEventsListener> mListeners;
    /**
     * Replaced on every loader result and null until the first one arrives.
     */
    private MixedDataListSchema mData;
    /**
     * Set from the URI type on each load; getProfileUpdateItems reads it to give class logos their
     * own default-image rule.
     */
    private String mProfileType;

    public EditObjectModel(Context context) {
        mContext = context;
        mListeners = new ArrayList<>();
    }


    /**
     * Returns the form from the most recent load, or null if nothing has loaded yet.
     */
    public MixedDataListSchema getData() {
        return mData;
    }

    @Override
    public void addListener(ModelEventsListener listener) {
        // Nothing stops duplicates, so a listener added twice is notified twice per event.
        mListeners.add(listener);
    }

    @Override
    public boolean readDataFromLoaderObject(Object loadObject, QueryEnum queryEnum, Uri queryUri) {
        mData = getMixedDataFromLoaderData(loadObject,  queryUri);
        return true;
    }


    /**
     * Cursor results are not used by this model; returning false means nothing is read from them.
     */
    public boolean readDataFromLoaderObject(Cursor data, QueryEnum queryEnum, Uri queryUri) {
        return false;
    }

    @Override
    public QueryEnum[] getQueries() {
        // The only query is PROFILE_ID, so each load runs exactly one loader.
        QueryEnum[] queries = {ModelQueryEnumBase.PROFILE_ID};
        return queries;
    }

    @Override
    public Loader<Object> createLoader(int loaderId, Uri queryUri, @Nullable Bundle filterArgs) {
        ResponseLoader.Query query = new ResponseLoader.Query();
        query.uri = queryUri;
        // The URI type picks the response class; a type outside the six known ones gives a null
        // type.
        query.classType = getResponseTypeFromProfileType(NavigationHelper.getType(queryUri));
        return new ResponseLoader(mContext, query);
    }


    @Override
    public boolean requestModelUpdate(UserActionEnum actionEnum, @Nullable Object data, @Nullable Bundle bundle) {
        // A SAVE with hasImage set reads the logo row three times, for its current URI, its local
        // file path and its class type. An empty path means no new file was picked, so the current
        // URI is saved at once. Otherwise the file is uploaded first and the save runs in the
        // upload callback.
        if(ModelUserActionEnumBase.SAVE == actionEnum && bundle.getBoolean("hasImage")) {
            MixedDataListSchema mixedDataListSchema = (MixedDataListSchema) data;
            String imageUri = EditTextListItemViewHolder.getimageUri(mixedDataListSchema.getItemValueWithHolderId("smallImageUri"));
            String imagePath = EditTextListItemViewHolder.getValue(mixedDataListSchema.getItemValueWithHolderId("smallImageUri"));
            String classType = EditTextListItemViewHolder.getClassType(mixedDataListSchema.getItemValueWithHolderId("smallImageUri"));
            if(imagePath.equals("")) {
               boolean status= postSaveDataToServer(data, bundle, imageUri, "");
            } else {
                Utils.uploadImgAndCallback(mContext, imagePath, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object file, ParseException e) {
                        // A failed upload still leads to a save, with an empty URI; for class
                        // profiles postSaveDataToServer then puts a class icon address in its
                        // place.
                        String uri = (file != null && e == null) ? ((ParseFile)file).getUrl() : "";
                        boolean subStatus = postSaveDataToServer(data, bundle, uri, classType);
                    }
                });
            }
        } else if(ModelUserActionEnumBase.SAVE == actionEnum && !bundle.getBoolean("hasImage")) {
            // Missing keys become empty strings so the equals checks below cannot meet a null.
            String profileType = (bundle.getString("profileType") == null) ? "" : bundle.getString("profileType");
            String propName = (bundle.getString("propName") == null) ? "" : bundle.getString("propName");
           // The user's password and login email are changed through ParseUser instead of the
           // cloud functions; every other save goes to postSaveDataToServer.
           if(profileType.equals("user") && propName.equals("password")){
                changeUserPassword(data);
            } else if(profileType.equals("user") && propName.equals("email")){
                updateUserMail(data);
            } else {
                boolean subStatus = postSaveDataToServer(data, bundle, "", "");
            }
        } else if(ModelUserActionEnumBase.DELETE == actionEnum) {
            boolean status = postDeleteToServer(data, bundle);
        }
        // Always returns false; the real result reaches listeners later through
        // fireCompletionEvent.
        return false;
    }

    /**
     * Reads the row with id "email", which getMailUpdateItem creates. A changed address is written
     * in two chained saves, and failure handling is attached only to the second one. The inner
     * save runs whether or not the first one failed.
     */
    public void updateUserMail(@Nullable Object data) {
        MixedDataListSchema mixedDataListSchema = (MixedDataListSchema) data;
        final String userEmail = EditTextListItemViewHolder.getValue(mixedDataListSchema.getItemValueWithHolderId("email"));

        final ParseUser user = ParseUser.getCurrentUser();
        // Reports success at once when the entered address equals the current one, and skips the
        // saves below.
        if(userEmail.equals(user.getEmail())) {
            fireCompletionEvent(true, "success", "Update successful");
            return;
        }
        final String previousEmail = user.getEmail();
        // The first save puts a placeholder in the login email and keeps the requested address in
        // emailBackup; only the second save sets the requested address.
        user.setEmail("junk@email.com");
        user.put("emailBackup", userEmail);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                user.setEmail(userEmail);
                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if(e == null) {
                            fireCompletionEvent(true, "success", "Update successful");
                        } else {
                            // Puts the previous login address back in place of the placeholder.
                            if (previousEmail != null) {
                                user.setEmail(previousEmail);
                            } else {
                                user.remove("email");
                            }
                            // This restoring save runs in the background and is not awaited, so
                            // failure is reported before it finishes.
                            user.saveInBackground();
                            fireCompletionEvent(false, "failed", "Update failed");
                        }
                    }
                });
            }
        });
    }

    /**
     * Checks length before the match, so a five-character password fails with the length message
     * even when both fields agree. For example, "abc123" with "abc124" gives "Password do not
     * match", and "abc123" twice goes on to the ParseUser save.
     */
    private void changeUserPassword(@Nullable Object data) {
        MixedDataListSchema mixedDataListSchema = (MixedDataListSchema) data;
        final String password = EditTextListItemViewHolder.getValue(mixedDataListSchema.getItemValueWithHolderId("password"));
        String rePassword = EditTextListItemViewHolder.getValue(mixedDataListSchema.getItemValueWithHolderId("re-password"));
        if(password.length() < 6) {
            fireCompletionEvent(false, "failed", "Password should be at least 6 characters");
        } else if(password.equals(rePassword)) {
            ParseUser user = ParseUser.getCurrentUser();
            user.setPassword(password);
            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if(e == null) {
                        fireCompletionEvent(true, "success", "Update successful");
                    } else {
                        fireCompletionEvent(false, "failed", "Update failed");
                    }
                }
            });
        } else {
            fireCompletionEvent(false, "failed", "Password do not match");
        }
    }

    /**
     * Dispatches on the URI type and records it in mProfileType as a side effect. For a type
     * outside the six branches, the fresh schema made at the top is returned with nothing added.
     */
    private MixedDataListSchema getMixedDataFromLoaderData(Object data, Uri queryUri) {
        MixedDataListSchema mixedDataListSchema = new MixedDataListSchema();
        String listItemId = NavigationHelper.getParamValue(queryUri, "itemId");
        String isoPropertyName = NavigationHelper.getParamValue(queryUri, "propName");
        String proPertyList = NavigationHelper.getParamValue(queryUri, "propList");
        mProfileType = NavigationHelper.getType(queryUri);
        if(mProfileType.equals("user")) {
            mixedDataListSchema = getUserMixedDataList(data, listItemId, isoPropertyName, proPertyList);
        } else if(mProfileType.equals("student")) {
            mixedDataListSchema = getStudentMixedDataList(data, listItemId, isoPropertyName, proPertyList);
        } else if(mProfileType.equals("franchise")) {
            mixedDataListSchema = getFranchiseMixedDataList(data, listItemId, isoPropertyName, proPertyList);
        }else if(mProfileType.equals("school")) {
            mixedDataListSchema = getSchoolMixedDataList(data, listItemId, isoPropertyName, proPertyList);
        } else if(mProfileType.equals("class")) {
            mixedDataListSchema = getClassMixedDataList(data, listItemId, isoPropertyName, proPertyList);
        } else if(mProfileType.equals("group")) {
            mixedDataListSchema = getGroupMixedDataList(data, listItemId, isoPropertyName, proPertyList);
        }
        return mixedDataListSchema;
    }

    /**
     * With no propList the list stays empty. Only smallImageUri and entityName are copied into the
     * bundle; the contains checks match substrings of the whole propList text, while
     * getProfileUpdateItems later splits it on commas.
     */
    private MixedDataListSchema getGroupMixedDataList(Object data, String listItemId, String isoPropertyName, String proPertyList) {
        MixedDataListSchema mixedDataListSchema = new MixedDataListSchema();
        mixedDataListSchema.dataList = new ArrayList<>();
        GroupDashboardResponse response = (GroupDashboardResponse) data;
        GroupProfileResponse groupProfileResponse = response == null ? null : response.profileResponse;
        if(proPertyList != null) {
            Bundle bundle = new Bundle();
            if(proPertyList.contains("smallImageUri")) {
                bundle.putString("smallImageUri", Utils.getEntityIcon(groupProfileResponse.entityType, groupProfileResponse.smallImageUri));
            }

            if(proPertyList.contains("entityName")) {
                bundle.putString("entityName", groupProfileResponse.entityName);
            }

            mixedDataListSchema.dataList.addAll(getProfileUpdateItems(proPertyList, bundle));
        }
        return mixedDataListSchema;
    }

    private MixedDataListSchema getClassMixedDataList(Object data, String listItemId, String isoPropertyName, String proPertyList) {
        MixedDataListSchema mixedDataListSchema = new MixedDataListSchema();
        mixedDataListSchema.dataList = new ArrayList<>();
        ClassDashboardResponse response = (ClassDashboardResponse) data;
        ClassProfileResponse classProfileResponse = response == null ? null : response.profileResponse;
        if(proPertyList != null) {
            Bundle bundle = new Bundle();
            if(proPertyList.contains("smallImageUri")) {
                // The class logo comes from Utils.getClassIcon and classType is stored too, so
                // getProfileUpdateItems can tag the logo row and the save can build a default
                // icon.
                bundle.putString("smallImageUri", Utils.getClassIcon(classProfileResponse.classType, classProfileResponse.smallImageUri));
                bundle.putString("classType", classProfileResponse.classType);
            }

            if(proPertyList.contains("entityName")) {
                bundle.putString("entityName", classProfileResponse.entityName);
            }
            mixedDataListSchema.dataList.addAll(getProfileUpdateItems(proPertyList, bundle));
        }
        return mixedDataListSchema;
    }


    /**
     * propList is checked first, so a URI with both propList and propName "addressList" gets
     * property rows, not address rows.
     */
    private MixedDataListSchema getSchoolMixedDataList(Object data, String listItemId, String isoPropertyName, String proPertyList) {
        MixedDataListSchema mixedDataListSchema = new MixedDataListSchema();
        mixedDataListSchema.dataList = new ArrayList<>();

        SchoolDashboardResponse response = (SchoolDashboardResponse) data;
        SchoolProfileResponse schoolProfileResponse = response == null ? null : response.profileResponse;
        if(proPertyList != null) {
            Bundle bundle = new Bundle();
            if(proPertyList.contains("smallImageUri")) {
                bundle.putString("smallImageUri", Utils.getEntityIcon(schoolProfileResponse.entityType, schoolProfileResponse.smallImageUri));
            }

            if(proPertyList.contains("entityName")) {
                bundle.putString("entityName", schoolProfileResponse.entityName);
            }

            if(proPertyList.contains("publicCode")) {
                bundle.putString("publicCode", schoolProfileResponse.publicCode);
            }

            if(proPertyList.contains("website")) {
                bundle.putString("website", schoolProfileResponse.website);
            }

            if(proPertyList.contains("phone")) {
                bundle.putString("phone", schoolProfileResponse.phone);
            }
            if(proPertyList.contains("email")) {
                bundle.putString("email", schoolProfileResponse.email);
            }

            // Address update part
            if(proPertyList.contains("area")) {
                bundle.putString("area", schoolProfileResponse.area);
            }

            if(proPertyList.contains("cityName")) {
                bundle.putString("cityName", schoolProfileResponse.cityName);
            }

            if(proPertyList.contains("pinCode")) {
                bundle.putString("pinCode", schoolProfileResponse.pinCode);
            }

            mixedDataListSchema.dataList.addAll(getProfileUpdateItems(proPertyList, bundle));
        } else if(isoPropertyName != null && isoPropertyName.equals("addressList")) {
            Address address = null;
            if(schoolProfileResponse != null) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "school");
                bundle.putString("area", schoolProfileResponse.area);
                bundle.putString("cityName", schoolProfileResponse.cityName);
                address = findExistingAddress(schoolProfileResponse.addressList, listItemId, bundle);
            }

            address = (address == null) ? new Address() : address;
            mixedDataListSchema.dataList.addAll(getAddressUpdateItems(address));
        }
        return mixedDataListSchema;
    }

    /**
     * Follows the school builder, except that the address fallback is seeded from cityName and
     * pinCode, and area is not offered as a property.
     */
    private MixedDataListSchema getFranchiseMixedDataList(Object data, String listItemId, String isoPropertyName, String proPertyList) {
        MixedDataListSchema mixedDataListSchema = new MixedDataListSchema();
        mixedDataListSchema.dataList = new ArrayList<>();

        FranchiseDashboardResponse response = (FranchiseDashboardResponse) data;
        FranchiseProfileResponse franchiseProfileResponse = response == null ? null : response.profileResponse;
        if(proPertyList != null) {
            Bundle bundle = new Bundle();
            if(proPertyList.contains("smallImageUri")) {
                bundle.putString("smallImageUri", Utils.getEntityIcon(franchiseProfileResponse.entityType, franchiseProfileResponse.smallImageUri));
            }

            if(proPertyList.contains("entityName")) {
                bundle.putString("entityName", franchiseProfileResponse.entityName);
            }

            if(proPertyList.contains("publicCode")) {
                bundle.putString("publicCode", franchiseProfileResponse.publicCode);
            }

            if(proPertyList.contains("website")) {
                bundle.putString("website", franchiseProfileResponse.website);
            }

            if(proPertyList.contains("phone")) {
                bundle.putString("phone", franchiseProfileResponse.phone);
            }
            if(proPertyList.contains("email")) {
                bundle.putString("email", franchiseProfileResponse.email);
            }

            // Address update part
            if(proPertyList.contains("cityName")) {
                bundle.putString("cityName", franchiseProfileResponse.cityName);
            }

            if(proPertyList.contains("pinCode")) {
                bundle.putString("pinCode", franchiseProfileResponse.pinCode);
            }

            mixedDataListSchema.dataList.addAll(getProfileUpdateItems(proPertyList, bundle));
        } else if(isoPropertyName != null && isoPropertyName.equals("addressList")) {
            Address address = null;
            if(franchiseProfileResponse != null) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "franchise");
                bundle.putString("cityName", franchiseProfileResponse.cityName);
                bundle.putString("pinCode", franchiseProfileResponse.pinCode);
                address = findExistingAddress(franchiseProfileResponse.addressList, listItemId, bundle);
            }

            address = (address == null) ? new Address() : address;
            mixedDataListSchema.dataList.addAll(getAddressUpdateItems(address));
        }
        return mixedDataListSchema;
    }


    /**
     * Unlike the school and franchise builders, propName is checked before propList. The address
     * branch passes an empty bundle, so a student with no addresses gets a plain new Address with
     * nothing seeded.
     */
    private MixedDataListSchema getStudentMixedDataList(Object data, String listItemId, String isoPropertyName, String proPertyList) {
        MixedDataListSchema mixedDataListSchema = new MixedDataListSchema();
        mixedDataListSchema.dataList = new ArrayList<>();

        KidDashboardResponse response = (KidDashboardResponse) data;
        KidProfileResponse kidProfileResponse = response == null ? null : response.profileResponse;
        if(isoPropertyName != null && isoPropertyName.equals("addressList")) {
            Address address = null;
            if(kidProfileResponse != null) {
                Bundle bundle = new Bundle();
                address = findExistingAddress(kidProfileResponse.addressList, listItemId, bundle);
            }

            address = (address == null) ? new Address() : address;
            mixedDataListSchema.dataList.addAll(getAddressUpdateItems(address));
        } else if(isoPropertyName != null && isoPropertyName.equals("allGuardianMetaList")) {
            // kidProfileResponse may be null here; getGuardianUpdateItems then falls back to an
            // empty PersonInfo.
            mixedDataListSchema.dataList.addAll(getGuardianUpdateItems(listItemId, kidProfileResponse));

        } else if(proPertyList != null) {
            Bundle bundle = new Bundle();
            if(proPertyList.contains("smallImageUri")) {
                bundle.putString("smallImageUri", Utils.getEntityIcon(kidProfileResponse.entityType, kidProfileResponse.smallImageUri));
            }
            if(proPertyList.contains("entityName")) {
                bundle.putString("entityName", kidProfileResponse.entityName);
            }
            if(proPertyList.contains("DOB")) {
                // A missing date of birth becomes an empty string so the DOB branch of
                // getProfileUpdateItems reads a string.
                String dateStr = kidProfileResponse.DOB != null ? kidProfileResponse.DOB : "";
                bundle.putString("DOB", dateStr);
            }
            mixedDataListSchema.dataList.addAll(getProfileUpdateItems(proPertyList, bundle));
        }
        return mixedDataListSchema;
    }

    /**
     * propName values are checked in the order mobileList, mailList, password, email; propList is
     * used only when none of them matches.
     */
    private MixedDataListSchema getUserMixedDataList(Object data, String listItemId, String isoPropertyName,  String proPertyList) {

        MixedDataListSchema mixedDataListSchema = new MixedDataListSchema();
        mixedDataListSchema.dataList = new ArrayList<>();

        UserDashboardResponse response = (UserDashboardResponse) data;
        UserProfileResponse profileResponse = response == null ? null : response.profileResponse;
        if(isoPropertyName != null && isoPropertyName.equals("mobileList")) {
            mixedDataListSchema.dataList.addAll(getMobileUpdateItems(listItemId, profileResponse));
        } else if(isoPropertyName != null && isoPropertyName.equals("mailList")) {
            mixedDataListSchema.dataList.addAll(getMailUpdateItems(listItemId, profileResponse));
        } else if (isoPropertyName != null && isoPropertyName.equals("password")) {
            mixedDataListSchema.dataList.addAll(getPasswordUpdateItems());
        } else if (isoPropertyName != null && isoPropertyName.equals("email")) {
            mixedDataListSchema.dataList.addAll(getMailUpdateItem(profileResponse));
        } else if(proPertyList != null) {
            Bundle userBundle = new Bundle();
            if(proPertyList.contains("smallImageUri")) {
                userBundle.putString("smallImageUri", Utils.getEntityIcon(profileResponse.entityType, profileResponse.smallImageUri));
            }
            if(proPertyList.contains("entityName")) {
                userBundle.putString("entityName", profileResponse.entityName);
            }

            if(proPertyList.contains("phone")) {
                userBundle.putString("phone", profileResponse.phone);
            }
            if(proPertyList.contains("email")) {
                userBundle.putString("email", profileResponse.email);
            }

            mixedDataListSchema.dataList.addAll(getProfileUpdateItems(proPertyList, userBundle));
        }
        return mixedDataListSchema;
    }

    /**
     * The row id "email" is the one updateUserMail reads back. The current address is prefilled
     * only when it is non-empty; otherwise the template's own value stays.
     */
    List<ViewHolderBaseSchema> getMailUpdateItem(UserProfileResponse profileResponse) {
        List<ViewHolderBaseSchema> viewHolderBaseSchemas = new ArrayList<>();
        EditTextListItemViewHolder.HolderSchema mailTemplate = EditTextListItemViewHolder.getEmailTemplate("Mail");
        mailTemplate.id = "email";
        if(profileResponse.email != null && !profileResponse.email.equals("")){
            mailTemplate.value = profileResponse.email;
        }
        viewHolderBaseSchemas.add(mailTemplate);
        return viewHolderBaseSchemas;
    }

    /**
     * The ids "password" and "re-password" are the ones changeUserPassword reads; both rows are
     * flagged as password fields.
     */
    List<ViewHolderBaseSchema> getPasswordUpdateItems() {
        List<ViewHolderBaseSchema> viewHolderBaseSchemas = new ArrayList<>();
        EditTextListItemViewHolder.HolderSchema passwordTemplate = EditTextListItemViewHolder.getPasswordTemplate("New Password");
        passwordTemplate.id = "password";
        passwordTemplate.isPassword = true;
        viewHolderBaseSchemas.add(passwordTemplate);

        EditTextListItemViewHolder.HolderSchema confirmPasswordTemplate = EditTextListItemViewHolder.getPasswordTemplate("Re-enter New Password");
        confirmPasswordTemplate.id = "re-password";
        confirmPasswordTemplate.isPassword = true;
        viewHolderBaseSchemas.add(confirmPasswordTemplate);
        return viewHolderBaseSchemas;
    }

    /**
     * Builds rows with ids "mail" and "mailType", which become JSON keys in postSaveDataToServer.
     * An unknown itemId gives a fresh Mail, so the rows take its default field values.
     */
    List<ViewHolderBaseSchema> getMailUpdateItems(String listItemId, UserProfileResponse profileResponse) {
        Mail mail = null;
        if(profileResponse != null) {
            mail = findExistingMail(profileResponse.mailList, listItemId);
        }
        mail = (mail == null) ? new Mail() : mail;
        List<ViewHolderBaseSchema> viewHolderBaseSchemas = new ArrayList<>();

        EditTextListItemViewHolder.HolderSchema mailTemplate = EditTextListItemViewHolder.getEmailTemplate("Mail");
        mailTemplate.id = "mail";
        mailTemplate.value = mail.mail;
        viewHolderBaseSchemas.add(mailTemplate);

        EditTextListItemViewHolder.HolderSchema mailTypeTemplate = EditTextListItemViewHolder.getNameTemplate("Mail Type");
        mailTypeTemplate.id = "mailType";
        mailTypeTemplate.value = mail.mailType;
        viewHolderBaseSchemas.add(mailTypeTemplate);
        return viewHolderBaseSchemas;
    }

    /**
     * Returns the first entry whose non-null id equals id, skipping entries without an id; a null
     * or empty list, or no match, gives null.
     */
    Mail findExistingMail(List<Mail> mailList, String id) {
        Mail mail = null;
        if(mailList != null && mailList.size() >= 1) {
            for(Mail eachEntity : mailList) {
                if(eachEntity.id != null && eachEntity.id.equals(id) ) {
                    mail = eachEntity;
                    break;
                }
            }
        }
        return mail;
    }

    /**
     * Same pattern as getMailUpdateItems, with row ids "mobile" and "mobileType" and a fresh
     * Mobile when itemId is not found.
     */
    List<ViewHolderBaseSchema> getMobileUpdateItems(String listItemId, UserProfileResponse profileResponse) {
        Mobile mobile = null;
        if(profileResponse != null) {
            mobile = findExistingMobile(profileResponse.mobileList, listItemId);
        }

        mobile = (mobile == null) ? new Mobile() : mobile;
        List<ViewHolderBaseSchema> viewHolderBaseSchemas = new ArrayList<>();

        EditTextListItemViewHolder.HolderSchema mobileTemplate = EditTextListItemViewHolder.getPhoneTemplate("Mobile");
        mobileTemplate.id = "mobile";
        mobileTemplate.value = mobile.mobile;
        viewHolderBaseSchemas.add(mobileTemplate);

        EditTextListItemViewHolder.HolderSchema mobileTypeTemplate = EditTextListItemViewHolder.getNameTemplate("Mobile Type");
        mobileTypeTemplate.id = "mobileType";
        mobileTypeTemplate.value = mobile.mobileType;
        viewHolderBaseSchemas.add(mobileTypeTemplate);

        return viewHolderBaseSchemas;
    }

    /**
     * First match by non-null id wins; a null or empty list, or no match, returns null.
     */
    Mobile findExistingMobile(List<Mobile> mobileList, String id) {
        Mobile mobile = null;
        if(mobileList != null && mobileList.size() >= 1) {
            for(Mobile eachEntity : mobileList) {
                if(eachEntity.id != null && eachEntity.id.equals(id) ) {
                    mobile = eachEntity;
                    break;
                }

            }
        }
        return mobile;
    }

    /**
     * Makes one row per comma-separated name, in order, keyed by the name. The split pattern also
     * trims spaces, so "entityName , phone" gives "entityName" and "phone". Values come from the
     * bundle, so a name the caller did not put there gets a null value.
     */
    List<ViewHolderBaseSchema> getProfileUpdateItems(String proPertyList, Bundle bundle) {
        List<ViewHolderBaseSchema> viewHolderBaseSchemas = new ArrayList<>();

        // Arrays.asList keeps the split order, so rows appear in the same order as the names in
        // propList.
        List<String> properties =  Arrays.asList(proPertyList.split("\\s*,\\s*"));

        EditTextListItemViewHolder.HolderSchema holderSchema = null;
        for(String property : properties) {
            String values = "";
            if(property.equals("smallImageUri")) {
                holderSchema = EditTextListItemViewHolder.getLogoTemplate();
                holderSchema.id = property;
                holderSchema.imageUri = bundle.getString(property);
                // A URI starting with "http" marks the logo as not the default image; any other
                // URI keeps the template's setting.
                if(holderSchema.imageUri.startsWith("http")) {
                    holderSchema.isImageDefault = false;

                }

                // For classes this rule replaces the http check: the image counts as default
                // exactly when its URI contains "ic_class", as the icons from Utils.getClassIcon
                // may.
                if(mProfileType.equals("class")) {
                    holderSchema.classType = bundle.getString("classType");
                    holderSchema.isImageDefault = holderSchema.imageUri.contains("ic_class");
                }
                viewHolderBaseSchemas.add(holderSchema);
                // Skips the shared id and value assignment below, because the logo row uses
                // imageUri instead of value.
                continue;

            } else if(property.equals("entityName")) {
                values = bundle.getString(property);
                holderSchema = EditTextListItemViewHolder.getNameTemplate("Name");
            } else if(property.equals("phone")) {
                values = bundle.getString(property);
                holderSchema = EditTextListItemViewHolder.getPhoneTemplate("Phone");
            } else if(property.equals("email")) {
                holderSchema = EditTextListItemViewHolder.getEmailTemplate("Mail");
                values = bundle.getString(property);
            } else if(property.equals("publicCode")) {
                holderSchema = EditTextListItemViewHolder.getNameTemplate("Public Code");
                values = bundle.getString(property);
            } else if(property.equals("website")) {
                holderSchema = EditTextListItemViewHolder.getNameTemplate("Website");
                values = bundle.getString(property);
            } else if(property.equals("pinCode")) {
                holderSchema = EditTextListItemViewHolder.getNumberTemplate("Pincode");
                values = bundle.getString(property);
            } else if(property.equals("cityName")) {
                holderSchema = EditTextListItemViewHolder.getNameTemplate("City Name");
                values = bundle.getString(property);
            } else if(property.equals("area")) {
                holderSchema = EditTextListItemViewHolder.getNameTemplate("Area");
                values = bundle.getString(property);
            } else if(property.equals("DOB")) {
                holderSchema = EditTextListItemViewHolder.getDateTemplate("DD/MM/YYYY");
                // Either branch ends with the bundled date string, which is empty when the profile
                // had no DOB.
                String dateStr = bundle.getString(property).equals("") ? values : bundle.getString(property);
                values = dateStr;
            }
            holderSchema.id = property;
            holderSchema.value = values;
            viewHolderBaseSchemas.add(holderSchema);
        }
        return viewHolderBaseSchemas;
    }

    /**
     * Has three outcomes. With a non-empty list it returns the entry whose id matches, or null
     * when none matches. With a null or empty list it returns a new Address, filled from the
     * bundle when the bundle is not empty. For example, a school with no addresses, cityName C and
     * area A gives city C and locality A.
     */
    Address findExistingAddress(List<Address> addressList, String id, Bundle bundle) {
        Address address = new Address();
        if(addressList != null && addressList.size() >= 1) {
            for(Address eachEntity : addressList) {
                if(eachEntity.id != null && eachEntity.id.equals(id) ) {
                    address = eachEntity;
                    return address;
                }
            }
            return null;
        } else if(!bundle.isEmpty()) {
            // A non-empty bundle is expected to carry "type"; only the school and franchise
            // builders pass a filled bundle, and both set it.
            if(bundle.getString("type").equals("school")) {
                address.city = bundle.getString("cityName");
                address.locality = bundle.getString("area");
            } else if(bundle.getString("type").equals("franchise")) {
                address.city = bundle.getString("cityName");
                address.pincode = bundle.getString("pinCode");
            }
        }

        return address;
    }

    /**
     * A match also needs a non-null email, so an entry with the right id but no email is passed
     * over and the search goes on. If nothing qualifies, null is returned.
     */
    PersonInfo findExistingPersonInfo(List<PersonInfo> personInfoList, String id) {
        PersonInfo personInfo = null;
        if(personInfoList != null && personInfoList.size() >= 1) {
            for(PersonInfo eachEntity : personInfoList) {
                if(eachEntity.id != null && eachEntity.id.equals(id) ) {
                    if(eachEntity.email != null) {
                        personInfo = eachEntity;
                        break;
                    }
                }
            }
        }
        return personInfo;
    }

    /**
     * Row ids name, email, phone, meta1 and meta2 become the JSON keys of the saved guardian item.
     * An unknown guardian gives a blank PersonInfo, so the rows start with its default values.
     */
    List<ViewHolderBaseSchema> getGuardianUpdateItems(String listItemId, KidProfileResponse kidProfileResponse) {
        PersonInfo personInfo = null;
        if(kidProfileResponse != null) {
            personInfo = findExistingPersonInfo(kidProfileResponse.allGuardianMetaList, listItemId);
        }

        List<ViewHolderBaseSchema> viewHolderBaseSchemas = new ArrayList<>();
        personInfo = (personInfo == null) ? new PersonInfo() : personInfo;

        EditTextListItemViewHolder.HolderSchema nameHolderSchema = EditTextListItemViewHolder.getNameTemplate("Name");
        nameHolderSchema.id = "name";
        // Name needs at least 3 characters.
        nameHolderSchema.minLength = 3;
        nameHolderSchema.value = personInfo.name;
        viewHolderBaseSchemas.add(nameHolderSchema);

        EditTextListItemViewHolder.HolderSchema emailHolderSchema = EditTextListItemViewHolder.getEmailTemplate("Email");
        emailHolderSchema.id = "email";
        emailHolderSchema.value = personInfo.email;
        viewHolderBaseSchemas.add(emailHolderSchema);

        EditTextListItemViewHolder.HolderSchema phoneSchema = EditTextListItemViewHolder.getPhoneTemplate("Phone");
        phoneSchema.id = "phone";
        phoneSchema.value = personInfo.phone;
        viewHolderBaseSchemas.add(phoneSchema);

        // Relationship is stored in meta1
        EditTextListItemViewHolder.HolderSchema relationshipSchema = EditTextListItemViewHolder.getNameTemplate("Relationship");
        relationshipSchema.id = "meta1";
        relationshipSchema.isRequired = false;
        relationshipSchema.value = personInfo.meta1;
        viewHolderBaseSchemas.add(relationshipSchema);

        // Occupation is stored in meta2
        EditTextListItemViewHolder.HolderSchema occupationSchema = EditTextListItemViewHolder.getNameTemplate("Occupation");
        occupationSchema.id = "meta2";
        occupationSchema.isRequired = false;
        occupationSchema.value = personInfo.meta2;
        viewHolderBaseSchemas.add(occupationSchema);

        return viewHolderBaseSchemas;
    }

    List<ViewHolderBaseSchema> getAddressUpdateItems(Address address) {
        List<ViewHolderBaseSchema> viewHolderBaseSchemas = new ArrayList<>();
         EditTextListItemViewHolder.HolderSchema locationHolderSchema = EditTextListItemViewHolder.getNameTemplate("Line 1");
        locationHolderSchema.id = "firstLine";
        locationHolderSchema.minLength = 6;
        locationHolderSchema.value = address.firstLine;
        viewHolderBaseSchemas.add(locationHolderSchema);

        EditTextListItemViewHolder.HolderSchema secondLineHolderSchema = EditTextListItemViewHolder.getNameTemplate("Line 2");
        secondLineHolderSchema.id = "secondLine";
        secondLineHolderSchema.value = address.secondLine;
        viewHolderBaseSchemas.add(secondLineHolderSchema);

        EditTextListItemViewHolder.HolderSchema localityHolderSchema = EditTextListItemViewHolder.getNameTemplate("Locality");
        localityHolderSchema.id = "locality";
        localityHolderSchema.value = address.locality;
        viewHolderBaseSchemas.add(localityHolderSchema);

        EditTextListItemViewHolder.HolderSchema landmarkHolderSchema = EditTextListItemViewHolder.getNameTemplate("Landmark");
        landmarkHolderSchema.id = "landmark";
        landmarkHolderSchema.value = address.landmark;
        viewHolderBaseSchemas.add(landmarkHolderSchema);

        EditTextListItemViewHolder.HolderSchema citylHolderSchema = EditTextListItemViewHolder.getNameTemplate("City");
        citylHolderSchema.id = "city";
        citylHolderSchema.value = address.city;
        viewHolderBaseSchemas.add(citylHolderSchema);

        EditTextListItemViewHolder.HolderSchema pincodeSchema = EditTextListItemViewHolder.getNumberTemplate("Pin Code");
        pincodeSchema.id = "pincode";
        pincodeSchema.value = address.pincode;
        pincodeSchema.minLength = 6;
        viewHolderBaseSchemas.add(pincodeSchema);

        EditTextListItemViewHolder.HolderSchema countrySchema = EditTextListItemViewHolder.getNameTemplate("Country");
        countrySchema.id = "country";
        countrySchema.minLength = 3;
        countrySchema.value = address.country;
        viewHolderBaseSchemas.add(countrySchema);

        return viewHolderBaseSchemas;
    }
    /**
     * Uses the same six type strings as getMixedDataFromLoaderData, so each type is loaded into
     * the response class its builder casts to. Any other string returns null.
     */
    private Type getResponseTypeFromProfileType(String profileType) {
        Type type = null;
        if(profileType.equals("user")){
            type = new TypeToken<UserDashboardResponse>(){}.getType();
        } else if(profileType.equals("student")) {
            type = new TypeToken<KidDashboardResponse>(){}.getType();
        } else if(profileType.equals("group")) {
            type = new TypeToken<GroupDashboardResponse>(){}.getType();
        } else if(profileType.equals("class")) {
            type = new TypeToken<ClassDashboardResponse>(){}.getType();
        }else if(profileType.equals("school")) {
            type = new TypeToken<SchoolDashboardResponse>(){}.getType();
        } else if(profileType.equals("franchise")) {
            type = new TypeToken<FranchiseDashboardResponse>(){}.getType();
        }
        return type;
    }

    /**
     * Puts every edit-text row into one JSON object keyed by row id, then calls the list-item
     * function when isListItem is set and the properties function otherwise. Any exception while
     * building the JSON is caught and dropped, and whatever was added before it is still sent.
     * Always returns true; the server's answer arrives later in the callback.
     */
    private boolean postSaveDataToServer(@Nullable Object data, @Nullable Bundle bundle, String imageUri, String classType) {
        boolean success = true;
        boolean isListItem = bundle.getBoolean("isListItem", false);
        String isoPropName = bundle.getString("propName");
        String proPertyList = bundle.getString("propList");
        String itemType = bundle.getString("itemType");
        String listItemId = bundle.getString("itemId");
        String profileType = bundle.getString("profileType");
        String profileId = bundle.getString("profileId");
        MixedDataListSchema mixedDataListSchema = (MixedDataListSchema) data;
        List<ViewHolderBaseSchema> holderBaseSchemas = mixedDataListSchema.getItemsOfType(EditTextListItemViewHolder.class.getSimpleName());
        JSONObject jsonObject = new JSONObject();
        try {
            for (Object object : holderBaseSchemas) {
                EditTextListItemViewHolder.HolderSchema schema = (EditTextListItemViewHolder.HolderSchema) object;
                // Phone values are normalised through Utils.getNormalizedPhone before they are
                // stored; all other rows are stored as typed.
                if(schema.id.equals("phone")) {
                    jsonObject.put(schema.id, Utils.getNormalizedPhone(schema.value));
                    continue;
                }
                jsonObject.put(schema.id, schema.value);
            }

            // Runs after the row loop, so this image URI replaces any value a row with id
            // smallImageUri put in.
            if(proPertyList != null && proPertyList.contains("smallImageUri")) {
                jsonObject.put("smallImageUri", imageUri);
                // A class saved without an image URI gets a default icon address built from its
                // classType.
                if(profileType.equals("class") && imageUri.equals("")) {
                    jsonObject.put("smallImageUri", "http://assets.example/app/images/class_images/ic_class_" + classType + "_64dp.png");
                }
            }
        } catch (Exception e) {

        }

        String jsonData = jsonObject.toString();
        FunctionCallback<Boolean> callback = new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean object, ParseException e) {
                // Success needs both no exception and a true result from the cloud function.
                if(e == null && object) {
                    fireCompletionEvent(true, "success", "Update successful");
                } else {
                    // For errors that mention email, only the first line of the server message is
                    // passed on; every other failure gets the generic text.
                    if(e != null && e.getMessage().contains("email")) {
                        String lines[] = e.getMessage().split("\n");
                        fireCompletionEvent(false, "failed", lines[0]);
                    } else {
                        fireCompletionEvent(false, "failed", "Update failed");
                    }
                }
            }
        };
        // The toast is shown before the asynchronous call starts, not when it finishes.
        Toast.makeText(mContext, "Updating...", Toast.LENGTH_SHORT).show();
        if(isListItem) {
            updateListItemInParseObjectAsync(profileType, profileId, isoPropName, listItemId, jsonData, callback);
        } else {
            updateParseObjectPropertiesASync(profileType, profileId, jsonData, callback);
        }
        return success;
    }

    /**
     * data is not used; the bundle alone names the profile, list property and item to remove.
     * Always returns true, and the real outcome arrives in the callback.
     */
    private boolean postDeleteToServer(@Nullable Object data, @Nullable Bundle bundle) {
        String profileType = bundle.getString("profileType");
        String profileId = bundle.getString("profileId");
        String isoPropName = bundle.getString("propName");
        String listItemId = bundle.getString("itemId");

        FunctionCallback<Boolean> callback = new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean object, ParseException e) {
                // Delete success depends only on the absence of an exception; the Boolean result
                // is not read.
                if(e == null) {
                    fireCompletionEvent(true, "success", "Delete successful");
                } else {
                        fireCompletionEvent(false, "failed", "Delete failed");
                }
            }
        };

        Toast.makeText(mContext, "Deleting...", Toast.LENGTH_SHORT).show();
        deleteListItemInParseObjectAsync(profileType, profileId, isoPropName, listItemId, callback);
        return true;
    }

    /**
     * Parameter names match the bundle keys that requestModelUpdate receives; the server function
     * updates one item, selected by itemId, inside the propName list.
     */
    private static void updateListItemInParseObjectAsync(String profileType, String profileId, String isoPropName, String listItemId, String jsonData, FunctionCallback<Boolean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("profileType", profileType);
        params.put("profileId", profileId);
        params.put("propName", isoPropName);
        params.put("itemId", listItemId);
        params.put("jsonData", jsonData);
        ParseCloud.callFunctionInBackground("updateListItemInParseObject", params, callback);
    }

    /**
     * Sends the same identifying parameters as the list update but no JSON data.
     */
    private static void deleteListItemInParseObjectAsync(String profileType, String profileId, String isoPropName, String listItemId, FunctionCallback<Boolean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("profileType", profileType);
        params.put("profileId", profileId);
        params.put("propName", isoPropName);
        params.put("itemId", listItemId);
        ParseCloud.callFunctionInBackground("deleteListItemInParseObject", params, callback);
    }


    /**
     * Without propName or itemId, the JSON keys apply to the profile object's own properties.
     */
    private static void updateParseObjectPropertiesASync(String profileType, String profileId, String jsonData, FunctionCallback<Boolean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("profileType", profileType);
        params.put("profileId", profileId);
        params.put("jsonData", jsonData);
        ParseCloud.callFunctionInBackground("updateItemsInParseObject", params, callback);
    }

    /**
     * Every outcome, deletes included, reaches listeners as a finished SAVE action; the result is
     * in the bundle keys isSuccess, statusCode and statusMsg, and the third argument is always
     * null.
     */
    private void fireCompletionEvent(boolean isSuccess, String statusCode, String statusMsg) {
        Bundle bundle =new Bundle();
        bundle.putBoolean("isSuccess", isSuccess);
        bundle.putString("statusCode", statusCode);
        bundle.putString("statusMsg", statusMsg);
        for(ModelEventsListener listener : mListeners) {
            listener.onModelUserActionFinished(ModelUserActionEnumBase.SAVE, bundle, null);
        }
    }

    /********************** Static methods Helper functions **********************/
    public static String getEditTextValue(MixedDataListSchema mixedDataListSchema, String id) {
        // Scans only edit-text rows and returns the value of the first one whose id matches, or
        // null when none does.
        List<ViewHolderBaseSchema> holderBaseSchemas = mixedDataListSchema.getItemsOfType(EditTextListItemViewHolder.class.getSimpleName());
        for(ViewHolderBaseSchema viewHolderBaseSchema : holderBaseSchemas) {
            if(viewHolderBaseSchema.id.equals(id)) {
                return viewHolderBaseSchema.value;
            }
        }
        return null;
    }

    public static Long getEditTextDateValue(MixedDataListSchema mixedDataListSchema, String id, String dateFormat) {
        // Reads the row text through getEditTextValue and converts it with dateFormat; when no row
        // matches, the converter receives null.
        Long dateLong = Utils.getTimestampFromDateInFormat(getEditTextValue(mixedDataListSchema, id), dateFormat);
        return dateLong;
    }

    public static String getEditHolderValue(MixedDataListSchema mixedDataListSchema, String id) {
        String value = null;
        // Looks the row up by holder id across all row types, unlike getEditTextValue, which scans
        // only edit-text rows.
        ViewHolderBaseSchema schema = mixedDataListSchema.getItemValueWithHolderId(id);
        value = schema == null ? null : schema.value;

        return value;
    }

    public static List<ParseRelationMeta> getSelectedEntityMetaLists(MixedDataListSchema mixedDataListSchema, String id) {
        List<ParseRelationMeta> parseRelationMetas = new ArrayList<>();

        // The row with this id must be a selection-dialog row, given the cast; if there is none
        // the result is an empty list.
        SelectionDialogItemViewHolder.HolderSchema schema = (SelectionDialogItemViewHolder.HolderSchema)  mixedDataListSchema.getItemValueWithHolderId(id);
        if(schema == null) {
            return parseRelationMetas;
        }
        // When the whole-collection entry is selected, every entry of selectionSet is used;
        // otherwise only selectedSet. Entries that stand for the collection itself are skipped in
        // both cases.
        for (SelectionDialog.SelectionEntitySchema eachSchema : schema.isCollectionRepresentorSelected ? schema.selectionSet : schema.selectedSet) {
            if(eachSchema.representsCollection) {
                continue;
            }
            ParseRelationMeta parseRelationMeta = new ParseRelationMeta();
            parseRelationMeta.objectId = eachSchema.entityId;
            parseRelationMeta.entityType = eachSchema.entityType;
            parseRelationMeta.entityName = eachSchema.entityName;
            parseRelationMeta.icon = eachSchema.smallImageUri;
            parseRelationMetas.add(parseRelationMeta);
        }
        return parseRelationMetas;
    }
}
