package com.ixrevik.konnect.c1.activities.classroom.chat_dashboard;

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
import com.ixrevik.konnect.c1.schemas.parse.AnnouncementObject;
import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassChatDashboardResponseV2;
import com.ixrevik.konnect.c1.schemas.response.Classroom.StudentChatPreviewInfo;
import com.ixrevik.konnect.c1.schemas.response.Common.BasicObjectInfo;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ChatPreviewItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Loads the class chat dashboard response through ResponseLoader and turns it into a list of chat
 * preview rows for the fragment.
 */
public class ChatDashboardModel implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(ChatDashboardModel.class);

    // Query Data
    private ClassChatDashboardResponseV2 mChatDashboardResponse;

    private MixedDataListSchema mMixedDataListSchema;

    // Uri data
    private String mProfileType;
    private String mProfileId;
    private String mCtxType;
    private String mCtxId;

    // Handle to Context through Activity
    private final Context mContext;

    public ChatDashboardModel(Context context) {
        mContext = context;
    }

    public MixedDataListSchema getData() {
        return mMixedDataListSchema;
    }

    /**
     * Returns "" before any response arrives, or after a load that delivered null.
     */
    public String getClassTitle() {
        if (null != mChatDashboardResponse)
            return mChatDashboardResponse.classTitle;
        return "";
    }


    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum qe, Uri requestUri) {
        if (qe == ModelQueryEnum.PROFILE_ID) {
            return handleProfileIdQueryReponse(data, qe, requestUri);
        }
        // Queries other than PROFILE_ID report no model update.
        return false;
    }

    private boolean handleProfileIdQueryReponse(Object data, QueryEnum qe, Uri requestUri) {
        boolean isModelUpdate = false;
        // The cast relies on createLoader asking ResponseLoader for ClassChatDashboardResponseV2;
        // any other type throws here.
        ClassChatDashboardResponseV2 backingData = (ClassChatDashboardResponseV2) data;
        // Sanity checks
        mChatDashboardResponse = backingData;
        if (null == backingData) {
            return isModelUpdate; // false
        }
        //
        mCtxType = NavigationHelper.getCtxType(requestUri);
        mCtxId = NavigationHelper.getCtxId(requestUri);
        mProfileType = NavigationHelper.getType(requestUri);
        mProfileId = NavigationHelper.getId(requestUri);
        // Transform loader data to mixed data Schema
        mMixedDataListSchema = getMixedDataFromLoaderData(backingData, requestUri);
        return true;
    }

    /**
     * Never returns null. The list is empty when the student list is null or empty; otherwise it
     * holds one row per student, in list order.
     */
    MixedDataListSchema getMixedDataFromLoaderData(ClassChatDashboardResponseV2 chatDashboardResponse, Uri requestUri) {
        MixedDataListSchema mixedData = new MixedDataListSchema();
        mixedData.backingData = chatDashboardResponse;
        mixedData.dataList = new ArrayList<ViewHolderBaseSchema>();
        // Sanity check
        if (null == chatDashboardResponse.studentChatInfoList || chatDashboardResponse.studentChatInfoList.size() < 1) {
            return mixedData;
        }
        // Create one chat preview row per student
        int iconResId = R.drawable.icon_circle_red;
        List<StudentChatPreviewInfo> studentChatPreviewInfoList = chatDashboardResponse.studentChatInfoList;
        ArrayList<ViewHolderBaseSchema> studentItems = getChatStudentListMixedDataFromLoaderData(studentChatPreviewInfoList, requestUri, iconResId);
        mixedData.dataList.addAll(studentItems);

        return mixedData;
    }

    /**
     * studentChatPreviewInfo, its entityInfo and its snapshotMessageList must all be non-null.
     */
    public static ViewHolderBaseSchema getStudentItemHolderSchema(
            StudentChatPreviewInfo studentChatPreviewInfo,
            Uri requestUri, int iconResId) {
        ChatPreviewItemViewHolder.HolderSchema chatPreviewHolder = new ChatPreviewItemViewHolder.HolderSchema();
        chatPreviewHolder.type = ChatPreviewItemViewHolder.class.getSimpleName();
        chatPreviewHolder.title = studentChatPreviewInfo.entityInfo.title;
        AnnouncementObject.ChatMessage chatMessage = null;
        // Only the first snapshot message is previewed.
        if (studentChatPreviewInfo.snapshotMessageList.size() > 0) {
            chatMessage = studentChatPreviewInfo.snapshotMessageList.get(0);
        }
        BasicObjectInfo enitityInfo = studentChatPreviewInfo.entityInfo;
        // With no snapshot message, the subtitle reads "Click to chat" and metaTitle stays unset.
        chatPreviewHolder.subTitle = chatMessage != null ? chatMessage.message : "Click to chat";
        chatPreviewHolder.imageUri = Utils.getEntityIcon(enitityInfo.type, enitityInfo.smallImageUri);
        if (chatMessage != null) {
            chatPreviewHolder.metaTitle = getMetaText(chatMessage.timestamp);
        }
        chatPreviewHolder.pendingCount = studentChatPreviewInfo.pendingReadCount;
        // Clicking on a student opens the conversation with that student in admin mode
        chatPreviewHolder.clickUri = NavigationHelper.getKidConversationUri(NavigationHelper.getType(requestUri),
                NavigationHelper.getId(requestUri), enitityInfo.type, enitityInfo.custom1, enitityInfo.custom1).buildUpon()
                .appendPath("admin").build();

        chatPreviewHolder.backingData = studentChatPreviewInfo;
        return chatPreviewHolder;
    }

    /**
     * The day difference picks the label: 0 gives the time, e.g. "03:05 PM"; 1 gives "Yesterday";
     * 2 to 6 give the weekday, e.g. "Mon". Anything else, negative values included, gives the full
     * date as MM/dd/yyyy.
     */
    public static String getMetaText(long messageTimeStamp) {
        String result;
        Calendar messageDate = Calendar.getInstance();
        messageDate.setTimeInMillis(messageTimeStamp);
        int messageDateDiff = Utils.getDayDiff(Calendar.getInstance().getTimeInMillis(), messageTimeStamp);
        if (messageDateDiff == 0) {
            result = Utils.getDateInFormat(messageTimeStamp, "hh:mm a");
        } else if (messageDateDiff == 1) {
            result = "Yesterday";
        } else if (messageDateDiff > 1 && messageDateDiff <= 6) {
            // Locale.US keeps weekday abbreviations in English whatever the device locale. The day
            // itself comes from messageDate in the default time zone.
            SimpleDateFormat format = new SimpleDateFormat("EE", Locale.US);
            result = format.format(messageDate.getTime());
        } else {
            result = Utils.getDateInFormat(messageTimeStamp, "MM/dd/yyyy");
        }
        return result;
    }

    ArrayList<ViewHolderBaseSchema> getChatStudentListMixedDataFromLoaderData(
            List<StudentChatPreviewInfo> chatPreviewInfoList,
            Uri requestUri, int iconResId) {
        ArrayList<ViewHolderBaseSchema> studentsChatPreviewList = new ArrayList<ViewHolderBaseSchema>();

        for (StudentChatPreviewInfo studentChatPreviewInfo : chatPreviewInfoList) {
            studentsChatPreviewList.add(getStudentItemHolderSchema(studentChatPreviewInfo, requestUri, iconResId));
        }
        return studentsChatPreviewList;
    }


    // ModelQuery Enum
    public static enum ModelQueryEnum implements QueryEnum {
        // Chat dashboard query
        PROFILE_ID(
                2,
                AppContentContract.Profile.PROJECTION
        );


        /**
         * createLoader selects a query by this id, so each value here needs its own. RELOAD's id
         * belongs to a separate enum.
         */
        private int id;
        private String projection[];

        ModelQueryEnum(int id, String[] projection) {
            this.id = id;
            this.projection = projection;
        }

        public int getId() {
            return id;
        }

        public String[] getProjection() {
            return projection;
        }

    }

    // User actions Enum
    public static enum ModelUserActionEnum implements UserActionEnum {
        // Reload
        RELOAD(2);

        private int id;

        ModelUserActionEnum(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }


    @Override
    public Loader<Object> createLoader(int queryId, Uri requestUri, @Nullable Bundle args) {
        Loader<Object> loader = null;
        // Any other id yields null and no loader.
        if (queryId == ModelQueryEnum.PROFILE_ID.getId()) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = requestUri;
            // The anonymous TypeToken subclass keeps the generic type at runtime, so
            // query.classType names ClassChatDashboardResponseV2.
            query.classType = new TypeToken<ClassChatDashboardResponseV2>() {
            }.getType();
            loader = new ResponseLoader(mContext, query);
        }
        return loader;
    }

    @Override
    public QueryEnum[] getQueries() {
        // Every value in ModelQueryEnum is run, which here is only PROFILE_ID.
        return ModelQueryEnum.values();
    }

    @Override
    public void addListener(ModelEventsListener listener) {

    }

    @Override
    public boolean requestModelUpdate(UserActionEnum action, @Nullable Object requestParams, @Nullable Bundle extras) {
        return true;
    }


}
