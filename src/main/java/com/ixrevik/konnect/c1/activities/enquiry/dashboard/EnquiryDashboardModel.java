/*
 * Turns a loaded enquiry dashboard response into a list of view-holder schemas and carries out two
 * user actions: posting an enquiry status change and exporting an enquiry report as a file
 * download. createLoader builds a ResponseLoader for the LOAD query. readDataFromLoaderObject then
 * converts its result into a MixedDataListSchema that holds a summary row, a new-form row, and
 * headed sections of upcoming and recent follow-ups. requestModelUpdate starts the network calls,
 * and their callbacks show toasts and notify every registered listener through RELOAD or EXPORT
 * events. Export downloads are tracked by id in mPendingDownloads, and the completion receiver
 * stays registered only while that list is non-empty.
 */
package com.ixrevik.konnect.c1.activities.enquiry.dashboard;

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
import com.ixrevik.konnect.c1.activities.feed.dashboard.FeedsModel;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Enquiry.EnquiryDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.Enquiry.EnquiryItemParentMetaSchema;
import com.ixrevik.konnect.c1.schemas.response.Enquiry.EnquiryItemSchema;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EnquiryDashboardItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EnquirySummeryItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.NewFeedViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EnquiryDashboardModel implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(FeedsModel.class);
    private final Context mContext;
    /**
     * Null until a LOAD result is read, and null again if that result was null.
     */
    private MixedDataListSchema mMixedDataList;
    /**
     * Listeners receive the RELOAD and EXPORT notifications sent after asynchronous actions
     * finish.
     */
    private List<ModelEventsListener> mListeners;
    /**
     * DownloadManager ids of exports still running; onDownloadComplete is registered only while
     * this holds at least one id.
     */
    private final List<Long> mPendingDownloads = new ArrayList<>();

    /**
     * Only LOAD (id 1, no projection) exists; createLoader matches incoming query ids against its
     * id.
     */
    public enum ModelQueryEnum implements QueryEnum {
        LOAD(1, null);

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
     * Besides naming incoming actions, RELOAD and EXPORT are the action types this model reports
     * back to listeners when work completes.
     */
    public enum ModelUserActionEnum implements UserActionEnum {
        RELOAD(0),
        UPDATE_STATUS(1),
        EXPORT(2);

        private int id;

        ModelUserActionEnum(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }
    }

    /**
     * The context supplies colours, toasts, the DownloadManager service and receiver registration,
     * so it must outlive pending downloads.
     */
    public EnquiryDashboardModel(Context ctx) {
        mContext = ctx;
        mListeners = new ArrayList<>();
    }

    @Override
    public void addListener(ModelEventsListener eventsListener) {
        mListeners.add(eventsListener);
    }

    public MixedDataListSchema getMixedDataList() {
        return mMixedDataList;
    }

    @Override
    public boolean readDataFromLoaderObject(Object obj, QueryEnum queryEnum, Uri uri) {
        if (queryEnum == ModelQueryEnum.LOAD) {
            mMixedDataList = getFeedsDataFromLoaderObject(obj, uri);
            return true;
        }
        return false;
    }

    /**
     * The order is fixed: summary, new-form row, then each non-empty section with its header. For
     * example, 2 upcoming and 0 recent follow-ups give 5 entries, and the Recent header is left
     * out. Both follow-up lists must be non-null because size() is called on them directly.
     */
    private MixedDataListSchema getFeedsDataFromLoaderObject(Object obj, Uri uri) {
        EnquiryDashboardResponse sourceData = (EnquiryDashboardResponse) obj;
        if (sourceData == null) {
            return null;
        }

        MixedDataListSchema data = new MixedDataListSchema();
        // The container's own id, type, title and clickUri are empty strings, and backingData
        // keeps the whole response for later use.
        data.id = "";
        data.type = "";
        data.title = "";
        data.clickUri = "";
        data.backingData = sourceData;
        data.dataList = new ArrayList<>();

        data.dataList.add(EnquiryDashboardModel.getEnquirySummeryItemHolderSchema(sourceData));

        data.dataList.add(getNewEnquiryItem(uri));

        if (sourceData.upcomingFollowups.size() > 0) {
            data.dataList.add(getTitleActionItem("Upcoming"));

            for (EnquiryItemSchema action : sourceData.upcomingFollowups) {
                data.dataList.add(getEnquiryItemHolderSchema(action, uri));
            }
        }
        if (sourceData.recentFollowups.size() > 0) {
            data.dataList.add(getTitleActionItem("Recent"));

            for (EnquiryItemSchema action : sourceData.recentFollowups) {
                data.dataList.add(getEnquiryItemHolderSchema(action, uri));
            }
        }

        return data;
    }

    /**
     * Builds a section header row and tints its title with the body_text_3 colour.
     */
    private ViewHolderBaseSchema getTitleActionItem(String title) {
        ActionItemViewHolder.HolderSchema schema = ActionItemViewHolder.getHeaderSchema(title);
        schema.titleColor = mContext.getResources().getColor(R.color.body_text_3);
        return schema;
    }

    /**
     * Context type and id are read from the dashboard's own URI, so the create form opens in the
     * same context; the image field holds the drawable resource id as a string.
     */
    private static ViewHolderBaseSchema getNewEnquiryItem(Uri parentUri) {

        String ctxType = NavigationHelper.getCtxType(parentUri);
        String ctxId = NavigationHelper.getCtxId(parentUri);
        Uri clickUri = NavigationHelper.getEnquiryCreateUri(ctxType, ctxId);

        NewFeedViewHolder.HolderSchema schema = new NewFeedViewHolder.HolderSchema();
        schema.type = NewFeedViewHolder.class.getSimpleName();
        schema.title = "Fill new form.";
        schema.image = String.valueOf(R.drawable.add_icon_accent);
        schema.clickUri = clickUri;
        return schema;
    }

    /**
     * Copies the four counters from the response as they are; no totals are computed here.
     */
    public static ViewHolderBaseSchema getEnquirySummeryItemHolderSchema(EnquiryDashboardResponse sourceData) {
        EnquirySummeryItemViewHolder.HolderSchema schema = new EnquirySummeryItemViewHolder.HolderSchema();
        schema.type = EnquirySummeryItemViewHolder.class.getSimpleName();
        schema.total = sourceData.total;
        schema.converted = sourceData.converted;
        schema.rejected = sourceData.rejected;
        schema.remaining = sourceData.remaining;
        return schema;
    }

    /**
     * seekerMeta is parsed from JSON only when present. The parsed childName, if non-empty,
     * replaces seekerName as the title, and a non-empty classroom is appended to the formatted
     * creation date after a comma.
     */
    public ViewHolderBaseSchema getEnquiryItemHolderSchema(EnquiryItemSchema sourceData, Uri parentUri) {

        String ctxType = NavigationHelper.getCtxType(parentUri);
        String ctxId = NavigationHelper.getCtxId(parentUri);

        EnquiryItemParentMetaSchema parentMetaSchema = null;

        if (sourceData.seekerMeta != null) {
            parentMetaSchema = Utils.fromJson(sourceData.seekerMeta, EnquiryItemParentMetaSchema.class);
        }

        EnquiryDashboardItemViewHolder.HolderSchema schema = new EnquiryDashboardItemViewHolder.HolderSchema();

        schema.type = EnquiryDashboardItemViewHolder.class.getSimpleName();
        schema.id = sourceData.objectId;
        schema.title = sourceData.seekerName;
        if(parentMetaSchema != null && !Utils.isNullOrEmpty(parentMetaSchema.childName))
            schema.title = parentMetaSchema.childName;

        schema.description = sourceData.nextFollowUpNote;
        schema.backingData = sourceData;

        // The creation date is formatted as two-digit day, short month name and four-digit year.
        schema.metaText = Utils.getDateInFormat(sourceData.createdAt, "dd MMM yyyy");

        if(parentMetaSchema != null && !Utils.isNullOrEmpty(parentMetaSchema.classroom))
            schema.metaText  = schema.metaText + ", " + parentMetaSchema.classroom;

        // White is the default, so a status other than the three matched below keeps white and
        // leaves state unset; status must be non-null because equals is called on it.
        schema.backgroundColor = mContext.getResources().getColor(R.color.app_white);


        if(sourceData.status.equals("inprogress")) {
            schema.backgroundColor = mContext.getResources().getColor(R.color.app_white);
            schema.state = "IN PROGRESS";
        } else if(sourceData.status.equals("converted")) {
            schema.backgroundColor = mContext.getResources().getColor(R.color.theme_green_a100);
            schema.state = "CONVERTED";
        } else if(sourceData.status.equals("rejected")) {
            schema.backgroundColor = mContext.getResources().getColor(R.color.theme_red_100);
            schema.state = "REJECTED";
        }

        // A tap opens this enquiry's view page within the same context as the dashboard.
        schema.clickUri = NavigationHelper.getEnquiryViewUri(ctxType, ctxId, sourceData.objectId);

        return schema;
    }

    /**
     * Compares only the day-of-month fields of the date and today. Today 15 and date 16 returns
     * "Tomorrow" at once, which skips the status override. Date 14 gives "DELAYED by one day", and
     * date 10 gives a difference of -5, which falls into "Delayed. Due since".
     */
    private static String getEnquiryMetaString(long date, String status) {
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTimeInMillis(date);

        Calendar todayCalendar = Calendar.getInstance();

        String formattedDateString = Utils.getDateInFormat(date, "dd MMMM, yyyy");
        String metaString;

        //In the same day
        if (todayCalendar.get(Calendar.DAY_OF_MONTH) == dateCalendar.get(Calendar.DAY_OF_MONTH)) {
            metaString = "Today";
        } else {
            //Missed date
            if (todayCalendar.get(Calendar.DAY_OF_MONTH) - dateCalendar.get(Calendar.DAY_OF_MONTH) == 1) {
                metaString = "DELAYED by one day";
            } else if (dateCalendar.get(Calendar.DAY_OF_MONTH) - todayCalendar.get(Calendar.DAY_OF_MONTH) == 1) {
                //Is tomorrow
                return "Tomorrow";
            } else if ((dateCalendar.get(Calendar.DAY_OF_MONTH) - todayCalendar.get(Calendar.DAY_OF_MONTH)) < 1) {
                metaString = "Delayed. Due since " + formattedDateString;
            } else { //is a future date
                metaString = "Next follow up on " + formattedDateString;
            }
        }


        // A rejected or converted status replaces whatever schedule text was chosen above.
        if (status.equals("rejected"))
            metaString = "REJECTED";
        else if (status.equals("converted"))
            metaString = "CONVERTED";



        return metaString;
    }


    @Override
    public Loader<Object> createLoader(int queryId, Uri jobUri, @Nullable Bundle params) {
        Loader<Object> loader = null;
        if (queryId == ModelQueryEnum.LOAD.getId()) {
            ResponseLoader.Query q = new ResponseLoader.Query();
            q.uri = jobUri;
            q.classType = new TypeToken<EnquiryDashboardResponse>(){}.getType();

            loader = new ResponseLoader(mContext, q);
        }

        return loader;
    }

    @Override
    public QueryEnum[] getQueries() {
        return ModelQueryEnum.values();
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum actionEnum, @Nullable Object sourceObj, @Nullable Bundle extras) {
        if (actionEnum == ModelUserActionEnum.UPDATE_STATUS) {

            ResponseLoader.Query q = new ResponseLoader.Query();
            String enquiryId = extras.getString("enquiryId");
            String status = extras.getString("status");

            // The enquiry id goes into the URI, and the new status travels as a request parameter.
            q.uri = NavigationHelper.getEnquiryUpdateUri(enquiryId, "status", "update");
            q.params.put("status", status);

            // Listeners are told to reload only on success, so the list refreshes with the new
            // status; a failure only shows a toast.
            ResponseLoader.postResponse(q, new FunctionCallback<String>() {
                @Override
                public void done(String object, ParseException e) {
                    if (e != null) {
                        Toast.makeText(mContext, "Enquiry status updated failed! Please try later", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, "Enquiry status updated successfully!", Toast.LENGTH_LONG).show();
                        fireReloadEvent();
                    }
                }
            });

        } else if(actionEnum == ModelUserActionEnum.EXPORT) {
            Uri downloadUrl = Uri.EMPTY;

            // requestTime is sent both as the timestamp parameter and as part of the export URI.
            String ctxType = extras.getString("ctxType");
            String ctxId = extras.getString("ctxId");
            String requestTime = extras.getString("requestTime");
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.params.put("ctxType", ctxType);
            query.params.put("ctxId", ctxId);
            query.params.put("timestamp", requestTime);
            query.uri = NavigationHelper.getEnquiryExportUri(ctxType, ctxId, requestTime, "enquiry");

            // The callback receives the file URL as a string; on error, EXPORT is still fired so
            // listeners can end their export state.
            ResponseLoader.getEnquiryExportUrl(query, new FunctionCallback<String>() {
                @Override
                public void done(String object, ParseException e) {
                    if(e != null) {
                        Toast.makeText(mContext, "Download failed", Toast.LENGTH_LONG).show();
                        fireExportEvent();
                    } else {
                        // Strip surrounding quotes from the returned URL
                        object = object.replaceAll("^\"|\"$", "");
                        Uri downloadUrl = Uri.parse(object);
                        DownloadManager dm = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(downloadUrl);
                        // The file name is the text after the last slash, so a URL ending in
                        // "/report.xlsx" is saved as Downloads/Reports/report.xlsx.
                        request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, "Reports/" + object.substring(object.lastIndexOf("/") + 1));
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        long downloadId = dm.enqueue(request);
                        Toast.makeText(mContext, "Download started", Toast.LENGTH_LONG).show();
                        // The receiver is registered only when the first pending download is
                        // added, so several overlapping exports share one registration.
                        if (mPendingDownloads.isEmpty()) {
                            mContext.registerReceiver(onDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                        }
                        mPendingDownloads.add(downloadId);
                    }
                }
            });

        }
        return true;
    }


    /**
     * Download-complete broadcasts carrying an id not in mPendingDownloads, including the -1
     * default, are ignored. The receiver unregisters when the last tracked download finishes, then
     * asks Utils.isDownloadSuccessful for the real outcome, because the broadcast also arrives for
     * failed downloads.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (!mPendingDownloads.remove(Long.valueOf(id))) {
                return;
            }
            if (mPendingDownloads.isEmpty()) {
                mContext.unregisterReceiver(this);
            }
            boolean success = Utils.isDownloadSuccessful(mContext, id);
            Toast.makeText(mContext, success ? "Download completed" : "Download failed", Toast.LENGTH_LONG).show();
            fireExportEvent();
        }
    };

    /**
     * Shows a failure toast and fires EXPORT for any broadcast it receives, without checking the
     * intent.
     */
    private BroadcastReceiver onDownloadFailed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(mContext, "Download Failed", Toast.LENGTH_LONG).show();
            fireExportEvent();
        }
    };


    /**
     * Each listener gets RELOAD with an empty bundle and a null third argument; this runs after a
     * successful status update.
     */
    private void fireReloadEvent() {
        Bundle bundle = new Bundle();
        for (ModelEventsListener listener : mListeners) {
            listener.onModelUserActionFinished(ModelUserActionEnum.RELOAD, bundle,null);
        }
    }



    /**
     * Sent after every export outcome (request error, completed download or failed download), so
     * listeners always hear that an export ended.
     */
    private void fireExportEvent() {
        Bundle bundle = new Bundle();
        for (ModelEventsListener listener : mListeners) {
            listener.onModelUserActionFinished(ModelUserActionEnum.EXPORT, bundle, null);
        }
    }

}
