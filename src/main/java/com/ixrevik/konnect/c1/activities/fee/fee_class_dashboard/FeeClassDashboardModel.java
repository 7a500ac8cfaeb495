/*
 * Turns a ClassFeeResponse into the page title and the row list for the class fee dashboard.
 * createLoader starts a ResponseLoader for LOAD that parses the reply as ClassFeeResponse.
 * readDataFromLoaderObject then receives that object and the URI it was loaded from.
 * getMixedDataFromLoaderData builds the rows in a fixed order: the aggregate totals card, a
 * "Create new bill" row for admins, a "Fee details" header when students exist, then one row per
 * student. The fragment reads the result through getData and getPageTitle.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_class_dashboard;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Fee.ClassFeeResponse;
import com.ixrevik.konnect.c1.schemas.response.Fee.FeeItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Fee.StudentFeeResponse;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DefaultFeeListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.FeeAggregateDataCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.NewBillViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class FeeClassDashboardModel extends ModelBase {
    private MixedDataListSchema mMixedDataListSchema;
    private String mPageTitle;

    public FeeClassDashboardModel(Context context) {
        super(context);
    }

    public MixedDataListSchema getData() {
        return mMixedDataListSchema;
    }

    public String getPageTitle() {
        return mPageTitle;
    }

    /**
     * Returns false for any query but LOAD, so no other result is taken as data.
     */
    @Override
    public boolean readDataFromLoaderObject(Object loaderObj, QueryEnum curQuery, Uri credsUri) {
        if (curQuery == ModelQueryEnumBase.LOAD) {
            return handleProfileIdQueryResponse(loaderObj, curQuery, credsUri);
        }
        return false;
    }

    /**
     * A null response returns false and keeps the title and list from the last successful load.
     */
    private boolean handleProfileIdQueryResponse(Object loaderObj, QueryEnum curQuery, Uri credsUri) {
        ClassFeeResponse data = (ClassFeeResponse) loaderObj;
        if (data == null) {
            return false;
        }

        mPageTitle = data.className;
        mMixedDataListSchema = getMixedDataFromLoaderData(data, credsUri);

        return true;
    }

    /**
     * The response is kept as backingData so rows can reach the full reply. The credentials URI is
     * passed on so the create row and student rows inherit its context and classId.
     */
    MixedDataListSchema getMixedDataFromLoaderData(ClassFeeResponse data, Uri uriData) {
        MixedDataListSchema listSchema = new MixedDataListSchema();
        listSchema.backingData = data;
        listSchema.dataList = new ArrayList<>();

        if (data != null) {
            listSchema.dataList.add(getAggregateDataItemholder(data));
        }

        if(data.hasAdminAccess) {
            int studentCount = 0;
            if(data.studentFeeResponseList != null) {
                studentCount = data.studentFeeResponseList.size();
            }
            // The create-bill row appears only when the response grants admin access, and it sits
            // right after the totals card.
            listSchema.dataList.add(getFeeCreateActionItem(uriData));
        }

        if (data != null) {
            if(data.studentFeeResponseList != null) {
                // The header is added only when there is at least one student, so an empty list
                // shows no orphan title.
                if (data.studentFeeResponseList.size() > 0) {
                    listSchema.dataList.add(getTitleActionItem("Fee details"));
                }
                for (StudentFeeResponse studentFeeResponse : data.studentFeeResponseList) {
                    ViewHolderBaseSchema viewHolderItem ;
                    viewHolderItem = getStudentItemHolderSchemaFromConnection(studentFeeResponse, data.classId, uriData);
                    // Null row schemas are skipped, so the list never holds a null item.
                    if (viewHolderItem != null) {
                        listSchema.dataList.add(viewHolderItem);
                    }
                }
            }
        }

        return listSchema;
    }

    /**
     * A header row built with the secondary body text color.
     */
    private ViewHolderBaseSchema getTitleActionItem(String title) {
        ActionItemViewHolder.HolderSchema schema = ActionItemViewHolder.getHeaderSchema(title);
        schema.titleColor = mContext.getResources().getColor(R.color.body_text_2);
        return schema;
    }


    /**
     * Static, because it only copies the class totals; the type string is the view holder's simple
     * class name.
     */
    public static ViewHolderBaseSchema getAggregateDataItemholder(ClassFeeResponse data) {
        FeeAggregateDataCardViewHolder.HolderSchema schema = new FeeAggregateDataCardViewHolder.HolderSchema();
        schema.type = FeeAggregateDataCardViewHolder.class.getSimpleName();

        schema.totalFee = data.totalFee;
        schema.totalFeeDue = data.totalFeeDue;
        schema.totalFeePaid = data.totalFeePaid;
        schema.backingData = data;

        return schema;
    }

    /**
     * Row for one student. The title is the name, the subtitle the total fee, the value the due
     * amount, and the description any delayed amount. Tapping opens that student's fee view scoped
     * to this class.
     */
    public ViewHolderBaseSchema getStudentItemHolderSchemaFromConnection(StudentFeeResponse data, String classId, Uri uri) {
        DefaultFeeListItemViewHolder.HolderSchema schema = new DefaultFeeListItemViewHolder.HolderSchema();
        schema.type = DefaultFeeListItemViewHolder.class.getSimpleName();

        schema.title = data.studentName;

        Long totalFeeAmount = data.totalFee;
        // The subtitle is left null unless the total is positive. A total of 1500 becomes the
        // formatted amount followed by " total".
        schema.subTitle = (totalFeeAmount > 0) ? Utils.getStringFromAmount(totalFeeAmount) + " total" : null;

        Long delayedFeeAmount = getDelayedFeeAmount(data.feeItemSchemaList);
        // A positive due amount gets the " pending" suffix. Zero or less shows the bare formatted
        // amount.
        if (data.totalFeeDue > 0) {
            schema.feeValue = Utils.getStringFromAmount(data.totalFeeDue) + " pending";
        } else {
            schema.feeValue = Utils.getStringFromAmount(data.totalFeeDue);
        }
        // The red color is set only when something is delayed; otherwise the description and its
        // color stay at the schema defaults.
        if (delayedFeeAmount > 0) {
            schema.feeValueDesc = Utils.getStringFromAmount(delayedFeeAmount) + " delayed";
            schema.feeDescColor = mContext.getResources().getColor(R.color.theme_red_500);
        }

        schema.clickUri = NavigationHelper.getFeeUri("student", data.studentId, "get");
        schema.clickUri = NavigationHelper.addParam(schema.clickUri, "classId", classId);
        schema.backingData = data;
        schema.imageUri = Utils.getEntityIcon("student", data.studentImageUri);

        return schema;
    }

    /**
     * Sums the amounts of items that are unpaid (isPaid null or false) and whose due date
     * Utils.isDelayedDate reports as delayed. Example: unpaid delayed 500, paid 300, and
     * isPaid-null delayed 200 give 700. A null list gives 0.
     */
    public static Long getDelayedFeeAmount(List<FeeItemSchema> feeItemSchemaList) {
        Long delayedFee = 0L;
        if (feeItemSchemaList == null) {
            return 0L;
        }
        for (FeeItemSchema feeItemSchema : feeItemSchemaList) {
            if ((feeItemSchema.isPaid == null || !feeItemSchema.isPaid)
                    && Utils.isDelayedDate(feeItemSchema.dueDate)) {
                delayedFee += feeItemSchema.amount;
            }
        }
        return delayedFee;
    }


    /**
     * The new-bill URI reuses the loaded URI's context type, id and classId, so the create screen
     * opens for the same class.
     */
    private ViewHolderBaseSchema getFeeCreateActionItem(Uri uri) {
        String classId = NavigationHelper.getParamValue(uri, "classId");
        String ctxType = NavigationHelper.getCtxType(uri);
        String ctxId = NavigationHelper.getCtxId(uri);

        NewBillViewHolder.HolderSchema holderSchema = new NewBillViewHolder.HolderSchema();
        holderSchema.type = NewBillViewHolder.class.getSimpleName();
        holderSchema.title = "Create new bill";
        holderSchema.image = String.valueOf(R.drawable.payment_icon_solid_circle);
        holderSchema.clickUri = NavigationHelper.getFeeEntryUri(ctxType, ctxId, "fee", null, "create");
        holderSchema.clickUri = NavigationHelper.addParam(holderSchema.clickUri, "classId", classId);
        holderSchema.backgroundColor = mContext.getResources().getColor(R.color.app_white);

        return holderSchema;
    }

    /**
     * Any id other than LOAD gets a null loader. The anonymous TypeToken subclass keeps the
     * ClassFeeResponse type for the response parser.
     */
    @Override
    public Loader<Object> createLoader(int id, Uri credsUri, @Nullable Bundle bundle) {
        ResponseLoader resourceLoader = null;
        if(id == ModelQueryEnumBase.LOAD.getId()) {
            ResponseLoader.Query obj = new ResponseLoader.Query();
            obj.uri = credsUri;
            obj.classType = new TypeToken<ClassFeeResponse>(){}.getType();
            resourceLoader = new ResponseLoader(mContext, obj);
        }
        return resourceLoader;
    }
}
