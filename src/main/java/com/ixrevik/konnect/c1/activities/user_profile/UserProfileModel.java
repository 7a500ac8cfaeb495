package com.ixrevik.konnect.c1.activities.user_profile;

import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.login.PhoneSeekActivity;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Common.Mail;
import com.ixrevik.konnect.c1.schemas.response.User.UserDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.User.UserProfileResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.UIUtils;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.AlertItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DataListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ProfileBasicCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the profile screen's row list from a UserDashboardResponse. Edit actions and the mail
 * verification row appear only when the profile belongs to the signed-in Parse user.
 */
public class UserProfileModel implements Model<Object>
{
    private static final String TAG = LogUtils.makeLogTag(UserProfileModel.class);

    // context the model was created with
    private final Context mContext;
    private AppContentContract.Profile.Schema mProfileData;
    private MixedDataListSchema mData;

    private boolean mIsMyProfile;

    private List<Model.ModelEventsListener> mListeners;

    public UserProfileModel(Context ctxt){
        mContext = ctxt;
        mIsMyProfile = false;

        mListeners = new ArrayList<>();
    }

    @Override
    public void addListener(Model.ModelEventsListener listener) {
        mListeners.add(listener);
    }

    public MixedDataListSchema getData() {
        return mData;
    }

    @Override
    public boolean readDataFromLoaderObject(
            Object loaderData,
            QueryEnum loaderRequestId,
            Uri uri)
    {

        // The cast holds because createLoader asks ResponseLoader for a UserDashboardResponse.
        // Both types must change together.
        userData = (UserDashboardResponse) loaderData;
        userProfileData = userData.profileResponse;

        String profileId = NavigationHelper.getId(uri);

        // determine current user's profile
        ParseUser currentUser = ParseUser.getCurrentUser();
        // This must be set before the list is built, because each item builder reads mIsMyProfile
        // to decide whether to attach edit links.
        mIsMyProfile = currentUser.getObjectId().equals(profileId);


        mData = getMixedDataFromLoaderData(userProfileData, uri);

        return true;
    }

    private UserProfileResponse userProfileData;
    private UserDashboardResponse userData;

    private MixedDataListSchema getMixedDataFromLoaderData(
            UserProfileResponse response,
            Uri intentUri) {

        MixedDataListSchema ret = new MixedDataListSchema();
        // The header fields are empty strings, never null. A null response gives this header with
        // an empty dataList.
        ret.id = "";
        ret.type = "";
        ret.title = "";
        ret.clickUri = "";
        ret.backingData = response;

        List<ViewHolderBaseSchema> list = new ArrayList<>();
        ret.dataList = list;

        if (response == null) {
            return ret;
        }

        list.add(getBasicDetailsItem(response, intentUri));
        list.add(getMobileItem(intentUri, response.phone));
        // divider
        list.add(DividerItemViewHolder.getFullDividerData());

        // Row order is: basic card, mobile, divider, mail, the optional verify row, then divider.
        // The verify row is added only when the email is non-empty.
        ViewHolderBaseSchema resendVerificationEmail = resendMailVerifyItem();

        list.add(getMailItem(intentUri, response.email));
        // verify mail
        if(response.email != null && !response.email.equals("") && resendVerificationEmail != null)
            list.add(resendVerificationEmail);

        // divider
        list.add(DividerItemViewHolder.getFullDividerData());

        return ret;
    }

    private ViewHolderBaseSchema resendMailVerifyItem(){
        // Returns null for someone else's profile or an already verified email. A null
        // emailVerified counts as unverified. Reads userProfileData, so it must run after
        // readDataFromLoaderObject.
        if(!mIsMyProfile) return null;

        if(userProfileData.emailVerified != null && userProfileData.emailVerified)
            return null;

        OnItemClickListener listener = new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object schema, ViewHolderBase.UserActions userActions) {
                resendVerificationEmail();
            }
        };
        AlertItemViewHolder.HolderSchema ret = new AlertItemViewHolder.HolderSchema();
        ret.type = AlertItemViewHolder.class.getSimpleName();
        ret.title = "VERIFY MAIL";
        ret.clickListener = listener;
        ret.backingData = null;

        return ret;
    }

    public void resendVerificationEmail(){
        final ParseUser user = ParseUser.getCurrentUser();
        final String emailAddress = userProfileData.email;

        user.setEmail("junk@placeholder.example");
        user.put("emailBackup", emailAddress);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                user.setEmail(emailAddress);
                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        Toast.makeText(mContext, e == null ? "Verification email sent" : "Verification email could not be sent", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void fireReloadEvent(){
        Bundle bundle = new Bundle();
        for(Model.ModelEventsListener listener: mListeners)
            listener.onModelUserActionFinished(ModelUserActionEnum.RELOAD, bundle, null);
    }

    private ViewHolderBaseSchema getMobileItem(Uri intentUri, String mobileNum) {
        // A null or empty number is shown as "NA". The same value is used for the dialer intent.
        final String mobNo = (mobileNum == null || mobileNum.equals("")?"NA":mobileNum);

        DataListItemViewHolder.HolderSchema ret = createDataListItem(
                mobNo, "Mobile",
                UIUtils.phoneDialerIntent(mobNo),
                String.valueOf(R.drawable.ic_local_phone_white_36dp));

        final String ctxType = NavigationHelper.getCtxType(intentUri);
        final String ctxId = NavigationHelper.getCtxId(intentUri);

        // On your own profile, clicking opens PhoneSeekActivity in edit mode. Other profiles keep
        // only the dialer intent.
        if (mIsMyProfile) {
            ret.clickListener =
                    new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, Object schema, ViewHolderBase.UserActions userActions) {
                            Intent intent = new Intent(mContext, PhoneSeekActivity.class);
                            intent.putExtra("isEdit", true);
                            mContext.startActivity(intent);
                        }
                    };
        }
        return ret;
    }

    private ViewHolderBaseSchema getMailItem(Uri intentUri, String mailAddress) {

        String mailId = mailAddress;
        // A null or empty address becomes "NA", both as the title and as the mail intent target.
        if(mailId == null || mailId.equals(""))
            mailId="NA";

        DataListItemViewHolder.HolderSchema ret = createDataListItem(
                mailId, "Mail",
                UIUtils.mailSenderIntent(mailId),
                String.valueOf(R.drawable.ic_mail_white_36dp));

        final String ctxType = NavigationHelper.getCtxType(intentUri);
        final String ctxId = NavigationHelper.getCtxId(intentUri);

        String fieldName = "email";
        String itemId = "email";

        if(mIsMyProfile){
            ret.clickUri = NavigationHelper.getListItemEditActivityUri(ctxType, ctxId, false, fieldName, itemId, null);
        }

        return ret;
    }

    private ViewHolderBaseSchema getBasicDetailsItem(UserProfileResponse response, Uri intentUri) {

        ProfileBasicCardViewHolder.HolderSchema ret = new ProfileBasicCardViewHolder.HolderSchema();
        ret.type = ProfileBasicCardViewHolder.class.getSimpleName();
        ret.title = response.entityName;
        ret.image = Utils.getEntityIcon(response.entityType, response.smallImageUri);
        ret.backingData = response;
        final String ctxType = NavigationHelper.getCtxType(intentUri);
        final String ctxId = NavigationHelper.getCtxId(intentUri);

        // The basic card edits exactly these two response fields: the image and the display name.
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("smallImageUri");
        fieldNames.add("entityName");

        if(mIsMyProfile){
            ret.editUri = NavigationHelper.getItemEditActivityUri(ctxType, ctxId, false, fieldNames);
        }

        return ret;
    }

    private ViewHolderBaseSchema getMailItem(Uri intentUri, Mail mail) {

        DataListItemViewHolder.HolderSchema ret = createDataListItem(
                mail.mail, mail.mailType,
                UIUtils.mailSenderIntent(mail.mail),
                String.valueOf(R.drawable.ic_mail_white_36dp));

        final String ctxType = NavigationHelper.getCtxType(intentUri);
        final String ctxId = NavigationHelper.getCtxId(intentUri);

        String fieldName = "mailList";
        String listClass = Mail.class.getSimpleName();
        String itemId = mail.id;

        if(mIsMyProfile){
            ret.clickUri = NavigationHelper.getListItemEditActivityUri(ctxType, ctxId, false, fieldName, listClass, itemId);
        }

        return ret;
    }

    private DataListItemViewHolder.HolderSchema createDataListItem(
            String title, String subTitle, Intent intent, String imageUri
    ){

        DataListItemViewHolder.HolderSchema ret =
                new DataListItemViewHolder.HolderSchema();
        ret.type = DataListItemViewHolder.class.getSimpleName();
        ret.title = title;

        // A null subtitle leaves the schema's default untouched.
        if(subTitle != null) ret.subTitle = subTitle;
        ret.imageUri = imageUri;
        ret.intent = intent;
        ret.backingData = null;

        return ret;
    }

    @Override
    public Loader<Object> createLoader(int id, Uri ctxUri, @Nullable Bundle bundle) {

        ResponseLoader.Query query = new ResponseLoader.Query();
        query.uri = ctxUri;
        // The anonymous TypeToken subclass keeps the full generic type at runtime, so the loader
        // can deserialize into UserDashboardResponse.
        query.classType = new TypeToken<UserDashboardResponse>(){}.getType();

        return new ResponseLoader(mContext, query);
    }

    @Override
    public QueryEnum[] getQueries() {
        // Every constant in ModelQueryEnum is reported as a query of this model.
        return ModelQueryEnum.values();
    }

    @Override
    public boolean requestModelUpdate(
            UserActionEnum userActionEnum, @Nullable Object object, @Nullable Bundle bundle) {

        return true;
    }

    /**
     * Enum for Model query
     */
    public enum ModelQueryEnum implements QueryEnum {

        /**
         * The fragment's reload sends this id as RUN_QUERY_ID.
         */
        PROFILE_ID(2, AppContentContract.Profile.PROJECTION);

        private int id;
        private String[] projection;

        ModelQueryEnum(int id, String[] projection){
            this.id = id;
            this.projection = projection;
        }

        @Override
        public int getId(){
            return id;
        }

        @Override
        public String[] getProjection(){
            return projection;
        }
    }

    /**
     * Enum for Model events arising from view
     */
    public enum ModelUserActionEnum implements UserActionEnum {

        RELOAD(2);

        private int id;

        ModelUserActionEnum(int id){ this.id = id; }

        @Override
        public int getId(){
            return id;
        }
    }
}
