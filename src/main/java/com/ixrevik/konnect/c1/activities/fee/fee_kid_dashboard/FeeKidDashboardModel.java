/*
 * Loads one student's fee response and turns it into the rows of a dashboard list. createLoader
 * gives a ResponseLoader for the PROFILE_ID URI. readDataFromLoaderObject stores the result and
 * rebuilds the rows: an aggregate card, a "Due details" header, the due items or an empty card, a
 * "Payment History" header, then the paid items or an empty card. requestModelUpdate handles
 * UPDATE_LASTSEEN by sending the seen metadata, keyed by the loaded studentId, to the Parse cloud
 * function "updateFeeObjectLastSeenMeta". It reads mProfileData, which only a successful
 * PROFILE_ID load sets.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_kid_dashboard;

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
import com.ixrevik.konnect.c1.schemas.response.Fee.FeeItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Fee.StudentFeeResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DefaultFeeListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.FeeAggregateDataCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.FeeItemCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeeKidDashboardModel implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(FeeKidDashboardModel.class);

    private final Context mContext;
    public Uri mDataUri;
    private StudentFeeResponse mProfileData;

    private List<ModelEventsListener> mListeners;

    private MixedDataListSchema mMixedDataListSchema;

    public FeeKidDashboardModel(Context ctx, Uri uri) {
        mContext = ctx;
        mDataUri = uri;
        mListeners = new ArrayList<ModelEventsListener>();
    }

    /**
     * Id 2 is the loader id that createLoader compares against. The constant also carries the
     * Profile projection.
     */
    public enum ModelQueryEnum implements  QueryEnum {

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

    /**
     * The view sends UPDATE_LASTSEEN (id 4), and requestModelUpdate recognises it by identity.
     */
    public enum ModelUserActionEnum implements UserActionEnum {
        UPDATE_LASTSEEN(4);

        private int id;

        ModelUserActionEnum(int id) {
            this.id = id;
        }

        @Override
        public int getId() { return this.id; }
    }

    @Override
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);
    }

    public MixedDataListSchema getData() { return mMixedDataListSchema; }

    public StudentFeeResponse getProfileData() { return mProfileData; }

    @Override
    public boolean readDataFromLoaderObject(Object loadObj, QueryEnum query, Uri uri) {
        // Only PROFILE_ID results are read; every other query returns false.
        if (query == ModelQueryEnum.PROFILE_ID) {
            return handleProfileIdQueryResponse(loadObj, query, uri);
        }
        return false;
    }

    /**
     * Handles response from PROFILE_ID query
     * @param loadObj - loaded data as an Object
     * @param query  - Query associated with that data
     * @param uri    - Uri associated with the query
     * @return true if the data was read
     */
    private boolean handleProfileIdQueryResponse(Object loadObj, QueryEnum query, Uri uri) {
        StudentFeeResponse obj = (StudentFeeResponse) loadObj;

        // A null result returns false and leaves any earlier response and row list in place.
        if(obj == null) {
            return false;
        }

        mProfileData = obj;
        mMixedDataListSchema = getMixedDataFromLoaderData(mProfileData, uri);

        return true;
    }

    /**
     * Worked case: three items, two with isPaid true and one with isPaid null, give six rows.
     * These are the aggregate card, "Due details", one due card, "Payment History" and two paid
     * cards. With no items there are five rows, using the "No dues" and "No record found"
     * placeholders instead.
     */
    MixedDataListSchema getMixedDataFromLoaderData(StudentFeeResponse studentFeeResponse, Uri uri) {

        MixedDataListSchema mixedDataListSchema = new MixedDataListSchema();

        mixedDataListSchema.backingData = studentFeeResponse;
        mixedDataListSchema.dataList = new ArrayList<ViewHolderBaseSchema>();

        List<ViewHolderBaseSchema> feeItemsDueList = new ArrayList<ViewHolderBaseSchema>();
        List<ViewHolderBaseSchema> feeItemsPaidList = new ArrayList<ViewHolderBaseSchema>();
        List<FeeItemSchema> feeItemsDue = new ArrayList<FeeItemSchema>();
        List<FeeItemSchema> feeItemsPaid = new ArrayList<FeeItemSchema>();

        if(studentFeeResponse != null) {
            mixedDataListSchema.dataList.add(getAggregateDataItemholder(studentFeeResponse));
        }

        if((studentFeeResponse != null) && (studentFeeResponse.feeItemSchemaList != null)) {
            for(FeeItemSchema schema : studentFeeResponse.feeItemSchemaList) {
                // A null isPaid counts as due.
                if((schema.isPaid != null) && schema.isPaid) {
                    feeItemsPaid.add(schema);
                } else {
                    feeItemsDue.add(schema);
                }
            }
        }

        if(feeItemsDue.size() > 0) {
            // Dashboard rows are built with edit false, so their click URIs carry no edit
            // parameter.
            feeItemsDueList = getFeeItemList(mContext, feeItemsDue, false, false);
        }

        if(feeItemsPaid.size() > 0) {
            feeItemsPaidList = getFeeItemList(mContext, feeItemsPaid, false, false);
        }

        // Both section headers are always added, even when a section is empty, and both use the
        // app_primary_accent colour.
        mixedDataListSchema.dataList.add(getTitleActionItem("Due details"));

        //Adding Due list
        if(feeItemsDueList.size() > 0) {
            mixedDataListSchema.dataList.addAll(feeItemsDueList);
        } else {
            mixedDataListSchema.dataList.add(FeeItemCardViewHolder.getEmptyLayout("No dues"));
        }

        mixedDataListSchema.dataList.add(getTitleActionItem("Payment History"));

        // Adding Paid list
        if(feeItemsPaidList.size() > 0) {
            mixedDataListSchema.dataList.addAll(feeItemsPaidList);
        } else {
            mixedDataListSchema.dataList.add(FeeItemCardViewHolder.getEmptyLayout("No record found"));
        }

        return mixedDataListSchema;
    }

    /**
     * Builds one row schema per fee item, keeping the order of the input list. An empty input
     * gives an empty list.
     */
    public  static List<ViewHolderBaseSchema> getFeeItemList(
            Context ctx, List<FeeItemSchema> connectionList, boolean addActionItem, boolean edit) {
        List<ViewHolderBaseSchema> feeItemList = new ArrayList<>();

        for(FeeItemSchema schema : connectionList) {
            ViewHolderBaseSchema schemaObject =
                    getFeeItemHolderSchemaFromConnection(ctx, schema, addActionItem, edit);
            feeItemList.add(schemaObject);
        }

        return feeItemList;
    }

    /**
     * Copies the three totals onto an aggregate card schema and keeps the whole response as its
     * backing data. The response must not be null.
     */
    public static ViewHolderBaseSchema getAggregateDataItemholder(StudentFeeResponse response) {

        FeeAggregateDataCardViewHolder.HolderSchema schema = new FeeAggregateDataCardViewHolder.HolderSchema();
        schema.type = FeeAggregateDataCardViewHolder.class.getSimpleName();

        schema.totalFee = response.totalFee;
        schema.totalFeeDue = response.totalFeeDue;
        schema.totalFeePaid = response.totalFeePaid;

        schema.backingData = response;

        return schema;
    }

    private ViewHolderBaseSchema getTitleActionItem(String title) {
        ActionItemViewHolder.HolderSchema schema = ActionItemViewHolder.getHeaderSchema(title);
        schema.titleColor = mContext.getResources().getColor(R.color.app_primary_accent);
        return schema;
    }

    public static ViewHolderBaseSchema getFeeItemHolderSchemaFromConnection(Context ctx,
                                                                            FeeItemSchema feeItemSchema,
                                                                            boolean addActionItem, boolean edit) {


        DefaultFeeListItemViewHolder.HolderSchema schema = new DefaultFeeListItemViewHolder.HolderSchema();

        schema.type = DefaultFeeListItemViewHolder.class.getSimpleName();

        // The icon is passed as a drawable resource id in string form, not as a URI.
        schema.imageUri = String.valueOf(R.drawable.payment_icon_solid_circle);
        schema.title = feeItemSchema.description;

        // Paid items show their paidDate as dd/MM/yyyy and a green "PAID" label, so paidDate must
        // be set. Unpaid items show their dueDate instead, so dueDate must be set.
        if((feeItemSchema.isPaid != null) && feeItemSchema.isPaid) {
            schema.subTitle = "Paid : " + Utils.getDateInFormat(feeItemSchema.paidDate.longValue(), "dd/MM/yyyy");
            schema.feeValueDesc = "PAID";
            schema.feeDescColor = ctx.getResources().getColor(R.color.theme_green_500);
        } else {
            schema.subTitle = "Due : " + Utils.getDateInFormat(feeItemSchema.dueDate.longValue(), "dd/MM/yyyy");
            // An unpaid item that is not delayed keeps the schema's default feeValueDesc and
            // feeDescColor.
            if(Utils.isDelayedDate(feeItemSchema.dueDate)) {
                schema.feeValueDesc = "DELAYED";
                schema.feeDescColor = ctx.getResources().getColor(R.color.theme_red_500);
            }
        }

        schema.feeValue = Utils.getStringFromAmount(feeItemSchema.amount);

        // The row links to the bill entry for this item. When edit is true, "edit"="true" is added
        // to that URI.
        Uri uri = NavigationHelper.getFeeEntryUri(null, null, "bill", feeItemSchema.objectId, "get");
        schema.clickUri = (edit == false) ? uri :
                NavigationHelper.addParam(uri, "edit", String.valueOf(edit));

        return schema;
    }


    @Override
    public Loader<Object> createLoader(int id, Uri uri, @Nullable Bundle bundle) {
        ResponseLoader loader = null;

        // Only the PROFILE_ID id gets a loader; any other id returns null.
        if(id == ModelQueryEnum.PROFILE_ID.getId()) {
            ResponseLoader.Query cquery = new ResponseLoader.Query();

            cquery.uri = uri;
            // The anonymous TypeToken subclass captures StudentFeeResponse as a Type, which tells
            // ResponseLoader what to produce.
            Type type = new TypeToken<StudentFeeResponse>() {}.getType();
            cquery.classType = type;

            loader = new ResponseLoader(mContext, cquery);
        }

        return loader;
    }

    @Override
    public QueryEnum[] getQueries() {
        return ModelQueryEnum.values();
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum uae, @Nullable Object obj,
                                      @Nullable Bundle bundle) {
        // Returns true only after the cloud call succeeds. Another action, a null meta or a
        // ParseException all give false.
        boolean isProcessed = false;

        if(uae == ModelUserActionEnum.UPDATE_LASTSEEN) {

            //Update chatSeenMeta
            AnnouncementObject.ChatMessageSeenMeta meta = (AnnouncementObject.ChatMessageSeenMeta) obj;

            if(meta == null) {
                return isProcessed;
            }

            String metaJsonStr = meta.toJson();
            Map<String, String> params = new HashMap<>();
            // The student id comes from the last loaded response, so a PROFILE_ID load must have
            // succeeded before this action arrives.
            params.put("studentId", mProfileData.studentId);
            params.put("chatSeenMeta", metaJsonStr);

            try {
                // ParseCloud.callFunction blocks until the cloud function returns or throws.
                ParseCloud.callFunction("updateFeeObjectLastSeenMeta", params);
            } catch (ParseException pe) {
                pe.printStackTrace();
                return isProcessed;
            }

            isProcessed = true;

        }

        return isProcessed;
    }
}
