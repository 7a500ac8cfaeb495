/*
 * Builds the rows of one student's fee dashboard. For PROFILE_ID, createLoader makes a
 * ResponseLoader typed to StudentFeeResponse. readDataFromLoaderObject keeps the response and
 * builds a MixedDataListSchema: fee items are split into paid and unpaid, then laid out as a
 * totals card, a "Create new bill" row, the due section and the payment history. The class
 * implements Model directly, keeping its own context, listener list and data URI, and
 * requestModelUpdate handles no actions.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_student_dashboard;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.fee.fee_kid_dashboard.FeeKidDashboardModel;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Fee.FeeItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Fee.StudentFeeResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.FeeAggregateDataCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.FeeItemCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.NewBillViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class FeeStudentDashboardModel implements Model<Object> {

    private static final String TAG = LogUtils.makeLogTag(FeeStudentDashboardModel.class);

    /**
     * The URI passed to the constructor.
     */
    public Uri mDataUri;
    private final Context mContext;
    private StudentFeeResponse mProfileData;
    private List<ModelEventsListener> mListeners;

    public FeeStudentDashboardModel(Context context, Uri dataUri) {

        mContext = context;
        mDataUri = dataUri;
        mListeners = new ArrayList<ModelEventsListener>();
    }

    @Override
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);
    }

    public MixedDataListSchema getData() {
        return mMixedDataListSchema;
    }

    public StudentFeeResponse getProfileData() {
        return mProfileData;
    }

    @Override
    public boolean readDataFromLoaderObject(Object backingData, QueryEnum query, Uri invokedUri) {


        if (query == ModelQueryEnum.PROFILE_ID) {
            return handleProfileIdQueryResponse(backingData, query, invokedUri);
        }

        return false;

    }

    /**
     * The cast relies on createLoader's typed loader. A null response keeps the previous profile
     * and rows and returns false.
     */
    private boolean handleProfileIdQueryResponse(Object backingData, QueryEnum query, Uri invokedUri) {

        StudentFeeResponse data = (StudentFeeResponse) backingData;

        if (data == null)
            return false;

        mProfileData = data;

        MixedDataListSchema listSchema = getMixedDataFromLoaderData(data, invokedUri);

        mMixedDataListSchema = listSchema;

        return true;
    }

    /**
     * Row order: totals card, create-bill row, then (only when there are unpaid items) a "Due
     * details" header, their rows and a full divider, then a "Payment History" header with the
     * paid rows or "No record found". Example: three items with one paid give card, create bill,
     * Due details, the rows for two unpaid items, divider, Payment History, then the paid rows. A
     * null response gives only the history header and the empty-state row.
     */
    MixedDataListSchema getMixedDataFromLoaderData(StudentFeeResponse backingData, Uri invokedUri) {

        MixedDataListSchema mNotificationListData = new MixedDataListSchema();

        mNotificationListData.backingData = backingData;
        mNotificationListData.dataList = new ArrayList<ViewHolderBaseSchema>();


        List<ViewHolderBaseSchema> pendingFeeItemHolderSchemaList = new ArrayList<>();
        List<ViewHolderBaseSchema> doneFeeItemHolderSchemaList = new ArrayList<>();
        List<FeeItemSchema> doneFeeList = new ArrayList<FeeItemSchema>();
        List<FeeItemSchema> pendingFeeList = new ArrayList<FeeItemSchema>();


        if (backingData != null)
            mNotificationListData.dataList.add(getAggregateDataItemholder(backingData));

        if (backingData != null && backingData.feeItemSchemaList != null) {

            for (FeeItemSchema feeItem : backingData.feeItemSchemaList) {
                // A null isPaid counts as unpaid, so the item appears under "Due details".
                if (feeItem.isPaid != null && feeItem.isPaid)
                    doneFeeList.add(feeItem);
                else
                    pendingFeeList.add(feeItem);
            }
        }

        if (backingData != null)
            mNotificationListData.dataList.add(getFeeCreateActionItem(invokedUri, backingData.studentId));

        // The shared helper is only called for non-empty lists; both calls pass the same two
        // flags.
        if (pendingFeeList.size() > 0)
            pendingFeeItemHolderSchemaList = FeeKidDashboardModel.getFeeItemList(mContext, pendingFeeList, true, true);

        if (doneFeeList.size() > 0)
            doneFeeItemHolderSchemaList = FeeKidDashboardModel.getFeeItemList(mContext, doneFeeList, true, true);


        // The check is on the built rows, not the raw list, so the due section and its divider are
        // left out when the helper returns no rows.
        if (pendingFeeItemHolderSchemaList.size() > 0) {
            mNotificationListData.dataList.add(getTitleActionItem("Due details"));
            mNotificationListData.dataList.addAll(pendingFeeItemHolderSchemaList);
            ViewHolderBaseSchema dividerSchema = DividerItemViewHolder.getFullDividerData();
            mNotificationListData.dataList.add(dividerSchema);
        }

        // The history header is always added, even for a null response.
        mNotificationListData.dataList.add(getTitleActionItem("Payment History"));

        if (doneFeeItemHolderSchemaList.size() > 0)
            mNotificationListData.dataList.addAll(doneFeeItemHolderSchemaList);
        else {

            ViewHolderBaseSchema emptyLayout = FeeItemCardViewHolder.getEmptyLayout("No record found");
            mNotificationListData.dataList.add(emptyLayout);
        }

        return mNotificationListData;
    }


    /**
     * Copies the three totals and the response into the card schema; the argument must be
     * non-null.
     */
    public static ViewHolderBaseSchema getAggregateDataItemholder(StudentFeeResponse backingData) {

        FeeAggregateDataCardViewHolder.HolderSchema itemSchema = new FeeAggregateDataCardViewHolder.HolderSchema();

        itemSchema.type = FeeAggregateDataCardViewHolder.class.getSimpleName();

        itemSchema.totalFee = backingData.totalFee;
        itemSchema.totalFeeDue = backingData.totalFeeDue;
        itemSchema.totalFeePaid = backingData.totalFeePaid;

        itemSchema.backingData = backingData;

        return itemSchema;
    }

    private ViewHolderBaseSchema getTitleActionItem(String str) {
        ActionItemViewHolder.HolderSchema dataSchema = ActionItemViewHolder.getHeaderSchema(str);
        dataSchema.titleColor = mContext.getResources().getColor(R.color.body_text_2);
        return dataSchema;
    }

    /**
     * The classId from invokedUri is added to the click URI, which opens the student fee entry
     * with the "create" action. The image field holds the drawable resource id written as a
     * decimal string.
     */
    private ViewHolderBaseSchema getFeeCreateActionItem(Uri invokedUri, String studentId) {

        String classId = NavigationHelper.getParamValue(invokedUri, "classId");
        NewBillViewHolder.HolderSchema dataSchema;

        dataSchema = new NewBillViewHolder.HolderSchema();

        dataSchema.type = NewBillViewHolder.class.getSimpleName();

        dataSchema.title = "Create new bill";
        dataSchema.image = String.valueOf(R.drawable.payment_icon_solid_circle);
        Uri feeEntryUri = NavigationHelper.getFeeEntryUri("student", studentId, "fee", null, "create");
        dataSchema.clickUri = NavigationHelper.addParam(feeEntryUri, "classId", classId);

        dataSchema.backgroundColor = mContext.getResources().getColor(R.color.app_white);

        return dataSchema;
    }

    @Override
    public Loader<Object> createLoader(int id, Uri uri, @Nullable Bundle args) {

        ResponseLoader loader = null;

        // Only PROFILE_ID gets a loader; any other id returns null.
        if (id == ModelQueryEnum.PROFILE_ID.getId()) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = uri;
            query.classType = new TypeToken<StudentFeeResponse>() {
            }.getType();
            loader = new ResponseLoader(mContext, query);
        }
        return loader;
    }

    @Override
    public QueryEnum[] getQueries() {
        // PROFILE_ID is the only value, so the framework is offered that single query.
        return ModelQueryEnum.values();
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum uaeModel, @Nullable Object updateObject, @Nullable Bundle bundle) {

        // Always false: this model takes no user actions.
        return false;
    }


    // Query enums, defines the type of loader
    public enum ModelQueryEnum implements QueryEnum {
        /**
         * createLoader compares against id 2 to choose the loader.
         */
        PROFILE_ID(2, AppContentContract.Profile.PROJECTION);

        private int id;
        private String[] projection;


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

    /**
     * Row list from the last successful load; null until one succeeds.
     */
    private MixedDataListSchema mMixedDataListSchema;
}
