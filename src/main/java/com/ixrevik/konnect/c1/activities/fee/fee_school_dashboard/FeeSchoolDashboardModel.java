/*
 * Turns a school-wide fee response into the rows of a dashboard list, and exports a fee report as
 * a download. For the LOAD query, createLoader makes a ResponseLoader typed to
 * SchoolFeeItemResponse. readDataFromLoaderObject passes the result on: the school name is kept as
 * the page title, and a MixedDataListSchema is built from a totals card, then an empty-state row
 * or a header followed by one row per class. The EXPORT action asks for a report URL and queues it
 * with DownloadManager, registering a completion receiver at most once at a time. A failed URL
 * request and a finished download both notify every listener through fireExportEvent.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_school_dashboard;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Fee.ClassFeeResponse;
import com.ixrevik.konnect.c1.schemas.response.Fee.FeeItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Fee.SchoolFeeItemResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DefaultFeeListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.FeeAggregateDataCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.FeeItemCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

public class FeeSchoolDashboardModel extends ModelBase {

    private static final String TAG = LogUtils.makeLogTag(FeeSchoolDashboardModel.class);
    /**
     * Row list from the last successful load; null until a load succeeds, and returned as is by
     * getData.
     */
    private MixedDataListSchema mMixedDataListSchema;

    public FeeSchoolDashboardModel(Context context) {
        super(context);
    }

    /**
     * School name from the last non-null response; null before the first one.
     */
    public String getPageTitle() {
        return mPageTitle;
    }

    private String mPageTitle;

    public MixedDataListSchema getData() {
        return mMixedDataListSchema;
    }

    /**
     * Only the LOAD query is handled; any other query returns false and leaves the stored title
     * and rows as they were.
     */
    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum qe, Uri invokedUri) {
        if (qe == ModelQueryEnumBase.LOAD) {
            return handleProfileIdQueryResponse(data, qe, invokedUri);
        }

        return false;

    }

    private boolean handleProfileIdQueryResponse(Object backingData, QueryEnum qe, Uri invokedUri) {

        // The cast relies on createLoader typing the LOAD loader to SchoolFeeItemResponse; any
        // other object here would throw ClassCastException.
        SchoolFeeItemResponse data = (SchoolFeeItemResponse) backingData;

        // A null response keeps the previous title and rows and reports false.
        if (data == null)
            return false;

        mPageTitle = data.schoolName;

        MixedDataListSchema listSchema = getMixedDataFromLoaderData(data);

        mMixedDataListSchema = listSchema;

        return true;
    }

    /**
     * Row order is the totals card first, then an empty-state row when the class list is null,
     * otherwise a "Fee details" header (only for a non-empty list) and one row per class. Example:
     * two classes give four rows (card, header, class A, class B). An empty but non-null class
     * list gives only the card. A null response gives an empty row list.
     */
    MixedDataListSchema getMixedDataFromLoaderData(SchoolFeeItemResponse backingData) {

        MixedDataListSchema mNotificationListData = new MixedDataListSchema();

        mNotificationListData.backingData = backingData;
        mNotificationListData.dataList = new ArrayList<ViewHolderBaseSchema>();


        if (backingData != null)
            mNotificationListData.dataList.add(getAggregateDataItemholder(backingData));

        if (backingData != null && backingData.classFeeResponseList == null) {
            ViewHolderBaseSchema emptyLayout = FeeItemCardViewHolder.getEmptyLayout("No classes in school");
            mNotificationListData.dataList.add(emptyLayout);
        }

        if (backingData != null && backingData.classFeeResponseList != null) {

            if (backingData.classFeeResponseList.size() > 0)
                mNotificationListData.dataList.add(getTitleActionItem("Fee details"));

            for (ClassFeeResponse classResponse : backingData.classFeeResponseList) {

                ViewHolderBaseSchema classHolderSchema = getClassItemHolderSchemaFromConnection(classResponse);

                // Only non-null schemas are added, so the adapter list holds no null entries.
                if (classHolderSchema != null)
                    mNotificationListData.dataList.add(classHolderSchema);
            }
        }

        return mNotificationListData;
    }

    /**
     * Builds a header row through ActionItemViewHolder and overrides its title colour from a
     * resource, which is why it needs mContext and is not static.
     */
    private ViewHolderBaseSchema getTitleActionItem(String str) {
        ActionItemViewHolder.HolderSchema dataSchema = ActionItemViewHolder.getHeaderSchema(str);
        dataSchema.titleColor = mContext.getResources().getColor(R.color.body_text_2);
        return dataSchema;
    }

    /**
     * Copies the three totals and the response into a card schema. The type string is the simple
     * class name of the view holder the row is meant for. The argument must be non-null.
     */
    public static ViewHolderBaseSchema getAggregateDataItemholder(SchoolFeeItemResponse backingData) {

        FeeAggregateDataCardViewHolder.HolderSchema itemSchema = new FeeAggregateDataCardViewHolder.HolderSchema();

        itemSchema.type = FeeAggregateDataCardViewHolder.class.getSimpleName();

        itemSchema.totalFee = backingData.totalFee;
        itemSchema.totalFeeDue = backingData.totalFeeDue;
        itemSchema.totalFeePaid = backingData.totalFeePaid;

        itemSchema.backingData = backingData;

        return itemSchema;
    }

    /**
     * The row shows the class name, the amount due followed by " pending", and a red "… delayed"
     * line when overdue unpaid items add up to more than zero. A tap opens the class fee URI built
     * from classId with the "get" action. feeItemSchemaList must be non-null, or the loop in
     * getDelayedFeeAmount throws NullPointerException.
     */
    public ViewHolderBaseSchema getClassItemHolderSchemaFromConnection(ClassFeeResponse classResponseElement) {

        DefaultFeeListItemViewHolder.HolderSchema itemSchema = new DefaultFeeListItemViewHolder.HolderSchema();

        itemSchema.type = DefaultFeeListItemViewHolder.class.getSimpleName();

        itemSchema.title = classResponseElement.className;
        Long delayedFee = getDelayedFeeAmount(classResponseElement.feeItemSchemaList);
        itemSchema.feeValue = Utils.getStringFromAmount(classResponseElement.totalFeeDue) + " pending";

        // With no delayed amount, feeValueDesc and feeDescColor keep the schema's defaults.
        if (delayedFee > 0L) {
            itemSchema.feeValueDesc = Utils.getStringFromAmount(delayedFee) + " delayed";
            itemSchema.feeDescColor = mContext.getResources().getColor(R.color.theme_red_500);
        }

        itemSchema.clickUri = NavigationHelper.getFeeUri("class", classResponseElement.classId, "get");
        itemSchema.backingData = classResponseElement;
        itemSchema.imageUri = Utils.getClassIcon(classResponseElement.classType, classResponseElement.classImageUri);
        return itemSchema;
    }

    /**
     * Adds up the amounts of unpaid items whose due date Utils.isDelayedDate reports as delayed;
     * an item with a null isPaid counts as unpaid. Example: 100 paid, 200 unpaid and overdue, 50
     * unpaid and not overdue gives 200. An empty list gives 0.
     */
    public static Long getDelayedFeeAmount(List<FeeItemSchema> list) {

        Long amount = 0L;

        for (FeeItemSchema item : list) {
            if (item.isPaid != null && item.isPaid)
                continue;

            if (Utils.isDelayedDate(item.dueDate))
                amount += item.amount;

        }
        return amount;
    }

    /**
     * Only the LOAD id gets a loader; any other id returns null. The anonymous TypeToken subclass
     * captures the full type so ResponseLoader knows to produce SchoolFeeItemResponse.
     */
    @Override
    public Loader<Object> createLoader(int id, Uri uri, @Nullable Bundle args) {

        ResponseLoader loader = null;

        if (id == ModelQueryEnumBase.LOAD.getId()) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = uri;
            query.classType = new TypeToken<SchoolFeeItemResponse>() {
            }.getType();
            loader = new ResponseLoader(mContext, query);
        }
        return loader;
    }

    /**
     * Only EXPORT does any work. The bundle must carry ctxType, ctxId and requestTime, and
     * requestTime is sent as "timestamp". The method returns true at once; the real outcome
     * reaches listeners later, from the callback or the receiver.
     */
    @Override
    public boolean requestModelUpdate(UserActionEnum uaeModel, @Nullable Object updateObject, @Nullable Bundle bundle) {

        if (uaeModel == ModelUserActionEnum.EXPORT) {

            Uri uri = Uri.EMPTY;

            String ctxType = bundle.getString("ctxType");
            String ctxId = bundle.getString("ctxId");
            String timestamp = bundle.getString("requestTime");

            ResponseLoader.Query queryObj = new ResponseLoader.Query();

            queryObj.params.put("ctxType", ctxType);
            queryObj.params.put("ctxId", ctxId);
            queryObj.params.put("timestamp", timestamp);

            // The same three values go both into the query params and into the export URI.
            queryObj.uri = NavigationHelper.getEnquiryExportUri(ctxType, ctxId, timestamp, "fee");

            ResponseLoader.getEnquiryExportUrl(queryObj, new FunctionCallback<String>() {
                @Override
                public void done(String apiUrl, com.parse.ParseException e) {

                    if (e != null) {
                        Toast.makeText(mContext, "Download failed", Toast.LENGTH_LONG).show();
                        fireExportEvent();

                    } else {

                        // Removes one leading and one trailing double quote from the returned
                        // text, so the quoted string "x/y.xlsx" becomes x/y.xlsx before it is
                        // parsed.
                        String urlStr = apiUrl.replaceAll("^\"|\"$", "");

                        Uri targetUri = Uri.parse(urlStr);
                        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(mContext.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(targetUri);
                        // The saved file name is the text after the last slash. For example,
                        // a/b.pdf is saved as b.pdf under Download/Reports (the public directory
                        // must be a standard one).
                        request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, "Reports/" + urlStr.substring(urlStr.lastIndexOf("/") + 1));
                        // Keeps the system notification visible after the download completes.
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        downloadManager.enqueue(request);

                        Toast.makeText(mContext, "Download started", Toast.LENGTH_LONG).show();

                        // The flag stops the same receiver from being registered twice when
                        // several exports start before a completion arrives. The receiver reacts
                        // to the first DOWNLOAD_COMPLETE broadcast, which is not matched against
                        // the queued download.
                        if (!mDownloadReceiverRegistered) {
                            mContext.registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                            mDownloadReceiverRegistered = true;
                        }

                    }
                }
            });

        }

        return true;
    }

    /**
     * True only while onDownloadComplete is registered on mContext; it is set right after
     * registering and cleared right after unregistering.
     */
    private boolean mDownloadReceiverRegistered;

    /**
     * Unregisters itself on its first broadcast and clears the flag, so the next export registers
     * it again. It then shows a toast and notifies listeners.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            if (mDownloadReceiverRegistered) {
                mContext.unregisterReceiver(this);
                mDownloadReceiverRegistered = false;
            }
            Toast.makeText(mContext, "Download completed", Toast.LENGTH_LONG).show();
            fireExportEvent();
        }
    };

    /**
     * Shows a failure toast and notifies listeners the same way the completion receiver does.
     */
    private BroadcastReceiver onDownloadFailed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            Toast.makeText(mContext, "Download Failed", Toast.LENGTH_LONG).show();
            fireExportEvent();
        }
    };

    /**
     * Sends EXPORT with an empty bundle to each listener in the inherited mListeners. Success and
     * failure send the same arguments, so listeners cannot tell them apart from this call.
     */
    private void fireExportEvent() {

        Bundle returnBundle = new Bundle();

        for (Model.ModelEventsListener listener : this.mListeners) {
            listener.onModelUserActionFinished(ModelUserActionEnum.EXPORT, returnBundle, null);
        }
    }

    /**
     * EXPORT is the only action, and its id 0 is what getId returns.
     */
    public enum ModelUserActionEnum implements UserActionEnum {

        EXPORT(0);

        private int id;

        //Constructor
        ModelUserActionEnum(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }

    }
}
