/*
 * Turns the fee entry response delivered by the loader into a title, a subtitle, the current fee
 * item and an ordered list of row schemas for the fragment. It also posts the fragment's delete,
 * mark-paid and reminder actions to the server. createLoader builds the request,
 * readDataFromLoaderObject stores the parsed state, and the fragment reads that state through the
 * getters after each load. Rows come in this order: fee card, payment status, a "Summary" header,
 * the line header, one line per component, the total, then optional "Bill Logs" rows.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_item_dashboard;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Common.LogMeta;
import com.ixrevik.konnect.c1.schemas.response.Fee.FeeComponentSchema;
import com.ixrevik.konnect.c1.schemas.response.Fee.FeeEntryResponse;
import com.ixrevik.konnect.c1.schemas.response.Fee.FeeItemSchema;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.FeeCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.FeeItemCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.FeeLineViewHolder;
import com.ixrevik.konnect.c1.viewholders.FeeStatusViewHolder;
import com.ixrevik.konnect.c1.viewholders.LogEntryItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeeItemDashboardModel extends ModelBase {

    private static final String TAG = LogUtils.makeLogTag(FeeItemDashboardModel.class);

    private MixedDataListSchema mData;
    private String mPageTitle;
    private String mPageSubTitle;
    private FeeItemSchema mCurrentFeeItem;

    private String mPaidBy = "notpaid";

    public FeeItemDashboardModel(Context context) {
        super(context);
    }
    public MixedDataListSchema getData() {
        return mData;
    }
    public String getPageTitle() {
        return mPageTitle;
    }
    public String getPageSubTitle() {
        return mPageSubTitle;
    }
    public FeeItemSchema getCurrentFeeItem() {
        return mCurrentFeeItem;
    }

    @Override
    public void addListener(Model.ModelEventsListener modelEventsListener) {
        mListeners.add(modelEventsListener);
    }

    @Override
    public boolean readDataFromLoaderObject(Object loaderData, QueryEnum queryId, Uri reqUri) {
        FeeEntryResponse feeEntryResponse = (FeeEntryResponse) loaderData;

        // A null response, or one without a fee item, yields a single empty-state row; title,
        // subtitle and current item keep whatever an earlier load set. Both paths return true.
        if (feeEntryResponse == null || feeEntryResponse.feeItem == null) {
            MixedDataListSchema mixedDataListSchema = new MixedDataListSchema();
            mixedDataListSchema.dataList = new ArrayList<>();
            FeeItemCardViewHolder.HolderSchema emptySchema = FeeItemCardViewHolder.getEmptyLayout("No record found");
            mixedDataListSchema.dataList.add(emptySchema);
            mData = mixedDataListSchema;
            return true;
        }

        setPageTitles(feeEntryResponse);
        // Stored so the fragment's menu checks act on the same bill the rows show.
        mCurrentFeeItem = feeEntryResponse.feeItem;
        mData = getMixedDataFromLoaderData(feeEntryResponse);
        return true;
    }

    public void setPageTitles(FeeEntryResponse feeEntryResponse) {
        mPageTitle = feeEntryResponse.feeItem.description;
        // The subtitle names the first student and counts the rest: with three students it reads
        // "<first name> and 2 more", and with one it is just the name. With no students the method
        // returns early and the subtitle keeps its earlier value.
        if (feeEntryResponse.studentList == null || feeEntryResponse.studentList.size() <= 0) {
            return;
        }
        String studentName = feeEntryResponse.studentList.get(0).entityName;
        int totalStudentCount = feeEntryResponse.studentList.size();
        if (totalStudentCount == 1) {
            mPageSubTitle = studentName;
            return;
        }
        mPageSubTitle = studentName + " and " + String.valueOf(totalStudentCount - 1) + " more";
    }

    private MixedDataListSchema getMixedDataFromLoaderData(FeeEntryResponse feeEntryResponse) {

        FeeItemSchema schema = feeEntryResponse.feeItem;
        MixedDataListSchema mixedDataListSchema = new MixedDataListSchema();
        mixedDataListSchema.dataList = new ArrayList<>();
        ViewHolderBaseSchema feeViewHolder = getFeeCard(schema);
        mixedDataListSchema.dataList.add(feeViewHolder );

        ViewHolderBaseSchema feeStatus = getPaymentStatusItem(feeEntryResponse);
        mixedDataListSchema.dataList.add(feeStatus);

        ActionItemViewHolder.HolderSchema holderSchema = getTitleActionItem("Summary");
        mixedDataListSchema.dataList.add(holderSchema);

        mixedDataListSchema.dataList.add(FeeLineViewHolder.getHeaderSchema());

        List<ViewHolderBaseSchema> componentList = getFeeComponentList(schema);
        mixedDataListSchema.dataList.addAll(componentList);

        ViewHolderBaseSchema feeTotal = getFeeTotalCard(schema);
        mixedDataListSchema.dataList.add(feeTotal);

        // log meta
        if (schema.logMetaList != null && schema.logMetaList.size() > 0) {
            // Log rows, including their "Bill Logs" header, are added only when the list has
            // entries.
            List<ViewHolderBaseSchema> metaItems = getFeeLogMetaItems(schema);
            mixedDataListSchema.dataList.addAll(metaItems);
        }


        return mixedDataListSchema;
    }


    private List<ViewHolderBaseSchema> getFeeComponentList(FeeItemSchema schema) {
        List<ViewHolderBaseSchema> output = new ArrayList<>();

        // componentList must not be null here, since the for-each dereferences it. Each component
        // becomes one line, with amount, discount and total shown as String.valueOf renders them
        // and no further formatting.
        for (FeeComponentSchema component : schema.componentList) {
            FeeLineViewHolder.HolderSchema holderSchema = FeeLineViewHolder.getItemSchema();
            holderSchema.itemDescription = component.itemTitle;
            holderSchema.amount = String.valueOf(component.feeAmount);
            holderSchema.discount = String.valueOf(component.discount);
            holderSchema.value  = String.valueOf(component.total);
            output.add(holderSchema);
        }
        return output;
    }

    private List<ViewHolderBaseSchema> getFeeLogMetaItems(FeeItemSchema schema) {
        List<ViewHolderBaseSchema> output = new ArrayList<>();
        ActionItemViewHolder.HolderSchema holderSchema = getTitleActionItem("Bill Logs");
        output.add(holderSchema);
        // Logs show from last entry to first. A copy is reversed, so the response's own list keeps
        // its order when the rows are built from it again.
        List<LogMeta> logMetaList = new ArrayList<>(schema.logMetaList);
        Collections.reverse(logMetaList);
        for (LogMeta logMeta : logMetaList ) {
            // Despite its name, this holds a date formatted with the "dd/MMM/yyyy" pattern, not a
            // relative time.
            String timeAgo  = Utils.getDateInFormat(logMeta.timestamp, "dd/MMM/yyyy");
            LogEntryItemViewHolder.HolderSchema log = LogEntryItemViewHolder.getDefaultSchema(logMeta.message, timeAgo);
            output.add(log);
        }
        return output;
    }

    private ViewHolderBaseSchema getPaymentStatusItem(FeeEntryResponse feeEntryResponse) {
        FeeItemSchema schema = feeEntryResponse.feeItem;

        // The colour follows the same precedence as getFeeStatus: paid is green even past the due
        // date, otherwise delayed is red, otherwise the body text colour.
        FeeStatusViewHolder.HolderSchema feeStatus = FeeStatusViewHolder.getHolderDate(getFeeStatus(schema));
        if (FeeItemDashboardModel.isFeePaid(schema)) {
            feeStatus.titleColor = mContext.getResources().getColor(R.color.theme_green_500);
        }
        else if (isFeeDelayed(schema)) {
            feeStatus.titleColor = mContext.getResources().getColor(R.color.theme_red_500);
        }
        else {
            feeStatus.titleColor = mContext.getResources().getColor(R.color.body_text_2);
        }
        return feeStatus;
    }

    public static boolean isFeePaid(FeeItemSchema schema) {
        // isPaid is a Boolean, so a null schema and a null flag both count as unpaid. The method
        // is static, and the fragment calls it on its stored item.
        return schema != null && schema.isPaid != null && schema.isPaid;
    }

    public static boolean isFeeDelayed(FeeItemSchema schema) {
        // Delay depends only on Utils.isDelayedDate for the due date; paid status is not
        // considered, so callers check isFeePaid first.
        return schema != null && Utils.isDelayedDate(schema.dueDate);
    }

    private String getFeeStatus(FeeItemSchema schema) {

        if (schema == null) {
            return "";
        }

        // Paid wins over delayed: a paid bill shows "PAID " plus its paid date, an overdue unpaid
        // one "DELAYED (due …)", and any other "DUE DATE (…)", all with dates from
        // Utils.getDateFromTimeStamp.
        if (isFeePaid(schema)) {
            return "PAID " + Utils.getDateFromTimeStamp(schema.paidDate);
        }
        else if (isFeeDelayed(schema)) {
            return "DELAYED (due " + Utils.getDateFromTimeStamp(schema.dueDate) + ")";
        }
        else {
            return "DUE DATE (" + Utils.getDateFromTimeStamp(schema.dueDate) + ")";
        }
    }

    private ViewHolderBaseSchema getFeeCard(FeeItemSchema schema) {

        FeeCardViewHolder.HolderSchema feeViewHolder = new FeeCardViewHolder.HolderSchema();
        feeViewHolder.type = FeeCardViewHolder.class.getSimpleName();

        feeViewHolder.feeValue = schema.amount;

        // The card shows the paid date for paid bills and the due date otherwise; a null isPaid
        // becomes false on the card.
        if (schema.isPaid != null && schema.isPaid) {
            feeViewHolder.isPaid = schema.isPaid;
            feeViewHolder.date = Utils.getDateFromTimeStamp(schema.paidDate);
        }
        else {
            feeViewHolder.isPaid = false;
            feeViewHolder.date = Utils.getDateFromTimeStamp(schema.dueDate);
        }
        return feeViewHolder;
    }

    private ViewHolderBaseSchema getFeeTotalCard(FeeItemSchema schema) {
        // The total row shows the bill's own amount, not a sum of the component totals.
        FeeLineViewHolder.HolderSchema holderSchema = FeeLineViewHolder.getTotalSchema();
        holderSchema.value = String.valueOf(schema.amount);
        return holderSchema;
    }

    private ActionItemViewHolder.HolderSchema getTitleActionItem(String title) {
        ActionItemViewHolder.HolderSchema holderSchema = ActionItemViewHolder.getHeaderSchema(title);
        // Every section header built here gets the same accent title colour.
        holderSchema.titleColor = mContext.getResources().getColor(R.color.app_primary_accent);
        return holderSchema;
    }

    ////////////////////////////////////////////////////////
    @Override
    public Loader<Object> createLoader(int loaderId, Uri uri, @Nullable Bundle bundle) {
        Loader loader = null;
        // Only the PROFILE_ID loader id gets a ResponseLoader; any other id returns null.
        if (loaderId == ModelQueryEnumBase.PROFILE_ID.getId()) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = uri;
            // The anonymous TypeToken subclass captures FeeEntryResponse as a
            // java.lang.reflect.Type for the query.
            query.classType = new TypeToken<FeeEntryResponse>() {}.getType();
            loader = new ResponseLoader(mContext, query);
        }
        return loader;
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum loaderInstanceId, @Nullable Object data, @Nullable Bundle bundle) {

        // Each action is forwarded to its post method, and unknown actions do nothing. The post
        // results are not passed on: this method returns false in every case.
        if (ModelUserActionEnumBase.DELETE == loaderInstanceId) {
            postDeleteToServer(loaderInstanceId, data, bundle);
        }
        else if (ModelUserActionEnumBase.MARK_PAID == loaderInstanceId) {
            postPaidStatusChangeToServer(loaderInstanceId, data, bundle);
        }
        else if (ModelUserActionEnumBase.REMINDER == loaderInstanceId) {
            postFeeReminderToServer(loaderInstanceId, data, bundle);
        }

        return false;
    }

    private boolean postDeleteToServer(UserActionEnum loaderId, @Nullable Object data, @Nullable Bundle bundle) {
        final ResponseLoader.Query loaderQuery = new ResponseLoader.Query();
        // billId comes from the bundle the fragment built; the bundle must be non-null, since
        // getString is called on it directly.
        String billId = bundle.getString("billId");
        loaderQuery.uri = NavigationHelper.getObjectDeleteUri("bill", billId);
        // Delete passes its own success and failure codes, while the other two posts use the
        // overload without them.
        return defaultPostToServer(loaderQuery, loaderId, ServerPostCodes.DELETE_SUCCESS, ServerPostCodes.DELETE_FAILED);
    }

    private boolean postPaidStatusChangeToServer(UserActionEnum loaderId, @Nullable Object data, @Nullable Bundle bundle) {
        final ResponseLoader.Query loaderQuery = new ResponseLoader.Query();
        String billId = bundle.getString("billId");
        String paymentNotes =  bundle.getString("paymentNotes");
        long paidDate = bundle.getLong("paidDate");
        // paidBy, paidDate and paymentNotes are sent as request params, read from the same-named
        // bundle keys the fragment set.
        loaderQuery.params.put("paidBy", bundle.getString("paidBy"));
        loaderQuery.params.put("paidDate", paidDate);
        loaderQuery.params.put("paymentNotes", paymentNotes);
        loaderQuery.uri = NavigationHelper.getFeePaidByUpdateUri(billId);
        return defaultPostToServer(loaderQuery, loaderId);
    }

    private boolean postFeeReminderToServer(UserActionEnum loaderId, @Nullable Object data, @Nullable Bundle bundle) {
        final ResponseLoader.Query loaderQuery = new ResponseLoader.Query();
        String billId = bundle.getString("billId");
        // The reminder carries the current time as its "timestamp" param, taken when the post is
        // built.
        loaderQuery.params.put("timestamp", Utils.getCurrentTimestamp());
        loaderQuery.uri = NavigationHelper.getFeeReminderUri(billId);
        return defaultPostToServer(loaderQuery, loaderId);
    }
}
