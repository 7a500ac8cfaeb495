/*
 * Builds and submits the form for creating or updating a fee bill. ResponseLoader fetches a
 * FeeEntryResponse, which readDataFromLoaderObject turns into an ordered list of row schemas: a
 * recipients selector, title, bill date, due date and bill items, with a divider between each
 * pair. On a CREATE action, postDataToServer reads the edited list back into a CreateFeeItemSchema
 * through the static createFeeParams and posts it as JSON. Rows are found again by their ids
 * ("recipients", "title", "feeDate", "dueDate", "bill_items"), except channels, which are found by
 * holder type, so those ids and types must stay in step between building and reading.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_item_create;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.activities.edit_object.EditObjectModel;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.parse.UserObject;
import com.ixrevik.konnect.c1.schemas.response.Common.ParseRelationMeta;
import com.ixrevik.konnect.c1.schemas.response.Fee.CreateFeeItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Fee.FeeComponentSchema;
import com.ixrevik.konnect.c1.schemas.response.Fee.FeeEntryResponse;
import com.ixrevik.konnect.c1.schemas.response.Fee.FeeItemSchema;
import com.ixrevik.konnect.c1.ui.widget.SelectionDialog;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.BillItemsViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.FeeListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.SelectionDialogItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.ParseUser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FeeItemCreateModel extends ModelBase {
    private static final String TAG = LogUtils.makeLogTag(FeeItemCreateModel.class);
    /**
     * Stays null until readDataFromLoaderObject runs, so getData returns null before the first
     * load completes.
     */
    private MixedDataListSchema mData;
    private Uri mDataUri;
    /**
     * Taken from the loaded uri by NavigationHelper.getCtxId, not from the response body.
     */
    private String classId;

    public MixedDataListSchema getData() {
        return mData;
    }


    public String getClassId() {
        return classId;
    }

    /**
     * Package-private; the uri is kept only as a field and is not used by the methods shown, since
     * loads receive their uri through createLoader.
     */
    FeeItemCreateModel(Context context, Uri mDataUri) {
        super(context);
        this.mDataUri = mDataUri;
    }

    @Override
    public void addListener(Model.ModelEventsListener listener) {
        mListeners.add(listener);
    }

    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum query, Uri uri) {
        // The cast relies on createLoader having asked for a FeeEntryResponse; a null response
        // yields an empty list, and the method reports success in every case.
        this.mData = getMixedDataFromLoaderData((FeeEntryResponse)data, uri);
        this.classId = NavigationHelper.getCtxId(uri);
        return true;
    }

    /**
     * Rows are added in display order and each divider is its own entry. When studentList is null,
     * the first entry added is the null returned by getSelectionActionItem.
     */
    private MixedDataListSchema getMixedDataFromLoaderData(FeeEntryResponse response, Uri uri) {
        MixedDataListSchema data = new MixedDataListSchema();
        data.dataList = new ArrayList<ViewHolderBaseSchema>();

        //null data will have an empty list
        if (response == null)
            return data;
        
        //students
        data.dataList.add(getSelectionActionItem(response.studentList, response.groupBillEntityMeta));

        //spacer
        data.dataList.add(DividerItemViewHolder.getDividerData());

        //set title
        FeeItemSchema feeItem = response.feeItem;
        // feeItem may be null here; the title, date and bill-item builders each test for that
        // themselves.
        data.dataList.add(getTitleItem(feeItem));

        //spacer
        data.dataList.add(DividerItemViewHolder.getDividerData());

        //fee date
        data.dataList.add(getFeeDateItem(feeItem));

        //spacer
        data.dataList.add(DividerItemViewHolder.getDividerData());

        //due date
        data.dataList.add(getDueDateItem(feeItem));

        //spacer
        data.dataList.add(DividerItemViewHolder.getDividerData());

        //bill items
        data.dataList.add(getBillItemsViewHolder(response, uri));

        return data;
    }

    private ViewHolderBaseSchema getTitleItem(FeeItemSchema feeItem) {
        EditTextListItemViewHolder.HolderSchema schema = EditTextListItemViewHolder.getNameTemplate("Title");
        schema.id = "title";
        schema.value = feeItem != null? feeItem.description: null;
        // The title field carries a minimum length of 3 characters for the edit-text holder to
        // enforce.
        schema.minLength = 3;
        schema.backgroundColor = 0;
        return schema;
    }

    private ViewHolderBaseSchema getFeeDateItem(FeeItemSchema feeItem) {
        ViewHolderBaseSchema schema = EditTextListItemViewHolder.getDateTemplate("Bill date (DD/MM/YYYY)");
        schema.id = "feeDate";
        // A missing bill date falls back to the current date in dd/MM/yyyy, so a new bill opens
        // with today filled in.
        schema.value =  (feeItem != null && feeItem.feeDate != null)?Utils.getDateInFormat(feeItem.feeDate, "dd/MM/yyyy"):Utils.getDateInFormat("dd/MM/yyyy");
        schema.backgroundColor = 0;
        return schema;
    }
    
    private ViewHolderBaseSchema getDueDateItem(FeeItemSchema feeItem) {
        ViewHolderBaseSchema schema = EditTextListItemViewHolder.getDateTemplate("Due date (DD/MM/YYYY)");
        schema.id = "dueDate";
        // Unlike the bill date, a missing due date stays null and the field opens empty.
        schema.value = (feeItem != null && feeItem.dueDate != null)?Utils.getDateInFormat(feeItem.dueDate, "dd/MM/yyyy"): null;
        schema.backgroundColor = 0;
        return schema;
    }

    
    /**
     * Each fee component becomes a removable row holding its title and its total as text; with no
     * fee item or no components, the holder still appears with an empty option list.
     */
    private ViewHolderBaseSchema getBillItemsViewHolder(FeeEntryResponse response, Uri uri) {
        BillItemsViewHolder.HolderSchema item = new BillItemsViewHolder.HolderSchema();
        item.id = "bill_items";
        item.title = "Bill Items";
        item.optionsData = new MixedDataListSchema();
        item.optionsData.dataList = new ArrayList<>();
        
        //null data is fine Nothing to see here
        if (response == null || response.feeItem == null || response.feeItem.componentList == null)
            return item;
        
        for(FeeComponentSchema component: response.feeItem.componentList) {
            FeeListItemViewHolder.HolderSchema billItem = FeeListItemViewHolder.getDefaultTemplate();
            billItem.id = "FeeItem";
            billItem.userAction = ViewHolderBase.UserActions.REMOVE;
            billItem.descSchema.value = component.itemTitle;
            // A total of 1500 is shown as "1500" and parsed back with Long.valueOf in
            // getBillComponents, so the row value must stay plain integer text.
            billItem.valueSchema.value = String.valueOf(component.total);
            item.optionsData.dataList.add(billItem);
        }
        return item;
    }
    
    /**
     * The default selection depends on the input. With no group option and exactly one student,
     * that student is preselected and the row is locked. With two or more students and no group
     * option, nothing is selected. When a group option exists, it is listed first, marked as
     * representing the whole collection, and left unselected.
     */
    private ViewHolderBaseSchema getSelectionActionItem(List<ParseRelationMeta> studentList, ParseRelationMeta groupBillEntityMeta) {
        List<SelectionDialog.SelectionEntitySchema> selectionList = new ArrayList<>();
        List<SelectionDialog.SelectionEntitySchema> selectedList = new ArrayList<>();
        SelectionDialogItemViewHolder.HolderSchema item = new SelectionDialogItemViewHolder.HolderSchema();

        //nothing else to do if student list is null
        if (studentList == null)
            return null;

        //this is the default behaviour if there is more than one student
        boolean selectEachInDefault = false;

        //One student
        if(groupBillEntityMeta == null && studentList.size() == 1)
            selectEachInDefault = true;

        //group bill option
        if (groupBillEntityMeta != null) {
            // The group entry takes its display name and icon from its entity type rather than
            // from a stored name.
            SelectionDialog.SelectionEntitySchema schema = new SelectionDialog.SelectionEntitySchema();
            schema.entityType = groupBillEntityMeta.entityType;
            schema.entityId = groupBillEntityMeta.objectId;
            schema.entityName = Utils.getEntityTitleFromEntityType(groupBillEntityMeta.entityType);
            schema.smallImageUri = Utils.getEntityIcon(groupBillEntityMeta.entityType, groupBillEntityMeta.icon);
            schema.representsCollection = true;
            schema.isSelected = selectEachInDefault;
            item.isCollectionRepresentorSelected = selectEachInDefault;
            selectionList.add(schema);
            if (schema.isSelected)
                selectedList.add(schema);
        }

        // Students follow the group entry in the order the response lists them; each shares the
        // same default selected state.
        for (ParseRelationMeta meta : studentList) {
            SelectionDialog.SelectionEntitySchema schema = new SelectionDialog.SelectionEntitySchema();
            schema.entityType = meta.entityType;
            schema.entityId = meta.objectId;
            schema.entityName = meta.entityName;
            schema.isSelected = selectEachInDefault;
            schema.smallImageUri = Utils.getEntityIcon(meta.entityType, meta.icon);
            selectionList.add(schema);
            if (schema.isSelected)
                selectedList.add(schema);
        }

        item.type = SelectionDialogItemViewHolder.class.getSimpleName();
        item.prefixText = "Recipients";
        item.id = "recipients";
        // The visible title is derived from the preselected entries, so with nothing selected it
        // comes from an empty list.
        item.title = SelectionDialogItemViewHolder.getSelectedItemString(selectedList);
        item.selectionSet = selectionList;
        item.selectedSet = selectedList;
        // The full selection list is also kept as backing data, separate from selectedSet, which
        // holds only the chosen entries.
        item.backingData = selectionList;
        item.defaultText = "Click to select";
        // Only the single-student case disables the row, so the user cannot deselect the one
        // recipient.
        item.isDisabled = selectEachInDefault;
        return item;
    }


    @Override
    public Loader<Object> createLoader(int queryId, Uri requestUri, @Nullable Bundle data) {
        Loader loader = null;
        // Only the LOAD query id produces a loader; any other id returns null.
        if(queryId == ModelQueryEnumBase.LOAD.getId()) {
            ResponseLoader.Query loaderQuery = new ResponseLoader.Query();
            loaderQuery.uri = requestUri;
            // The anonymous TypeToken subclass captures FeeEntryResponse as a runtime Type for
            // ResponseLoader to deserialize into.
            Type type =  new TypeToken<FeeEntryResponse>() { }.getType();
            loaderQuery.classType = type;
            loader = new ResponseLoader(mContext, loaderQuery);
        } 
        
        return loader;
    }


    @Override
    public boolean requestModelUpdate(UserActionEnum action, @Nullable Object data, @Nullable Bundle params) {
        // Only CREATE triggers a post, and the method returns false whatever happens, including
        // after a post.
        if (ModelUserActionEnumBase.CREATE == action)
            postDataToServer(data, params);
        return false;
    }


    private boolean postDataToServer(@Nullable Object data, @Nullable Bundle params) {
        // params is read without a null check, so a CREATE request must come with a Bundle.
        String billId = params.getString("billId");
        MixedDataListSchema dataList = (MixedDataListSchema)data;
        ResponseLoader.Query query = new ResponseLoader.Query();
        
        // A null or empty billId selects "create" and marks the bill as new; any other value
        // updates that bill.
        String method = Utils.isNullOrEmptyForUri(billId)?"create": "update";
        boolean isNew = Utils.isNullOrEmptyForUri(billId);
        query.uri = NavigationHelper.getFeeEntryUri("bill", billId, method);
        CreateFeeItemSchema createFeeParams = createFeeParams(dataList, isNew);
        // These context values from params replace the "class" ctxType that createFeeParams sets.
        createFeeParams.ctxType = params.getString("ctxType");
        createFeeParams.ctxId = params.getString("ctxId");
        createFeeParams.classId = params.getString("classId");
        String json = Utils.toJson( createFeeParams, CreateFeeItemSchema.class);
        // The whole schema travels as a single JSON string under "createParamsJson", and the
        // outcome is reported through the CREATE action with the SUCCESS or FAILED code.
        query.params.put("createParamsJson", json);
        defaultPostToServer(query, ModelUserActionEnumBase.CREATE, ModelBase.ServerPostCodes.SUCCESS,
                ModelBase.ServerPostCodes.FAILED);
        return true;
    }
    

    /**
     * Static and public, so other screens can build the same payload from a list laid out by
     * getMixedDataFromLoaderData.
     */
    public static CreateFeeItemSchema createFeeParams(MixedDataListSchema dataList, boolean isNew) {
        CreateFeeItemSchema createFee = new CreateFeeItemSchema();
        createFee.studentMetaList = EditObjectModel.getSelectedEntityMetaLists(dataList, "recipients");
        createFee.description = EditObjectModel.getEditTextValue(dataList, "title");
        createFee.componentList = getBillComponents(dataList);
        // The cast requires a logged-in current user whose object is a UserObject; the sender
        // fields below come from it.
        UserObject user = (UserObject)ParseUser.getCurrentUser();
        createFee.channels = getSelectedChannels(dataList);
        createFee.senderId = user.getObjectId();
        createFee.senderIcon = user.getSmallImageUri();
        createFee.senderName = user.getEntityName();
        createFee.feeDate = EditObjectModel.getEditTextDateValue(dataList, "feeDate", "dd/MM/yyyy");
        createFee.dueDate = EditObjectModel.getEditTextDateValue(dataList, "dueDate", "dd/MM/yyyy");
        //creation time is only set for a new bill
        createFee.feeCreateDate = isNew?Utils.getCurrentTimestamp():null;
        createFee.feeUpdateDate = Utils.getCurrentTimestamp();
        createFee.ctxType = "class";
        return createFee;
    }

    /**
     * Each selected entity becomes the channel "entityType_entityId", joined with an underscore.
     * The row is found by holder type, not by id, and must be present.
     */
    private static List<String> getSelectedChannels(MixedDataListSchema dataList) {
        SelectionDialogItemViewHolder.HolderSchema schema = (SelectionDialogItemViewHolder.HolderSchema)
                dataList.getItemOfType(SelectionDialogItemViewHolder.class.getSimpleName());
        
        List<String> channels = new ArrayList<>();
        
        // Only selectedSet is used, so an unselected group option produces no channel.
        for (SelectionDialog.SelectionEntitySchema s: schema.selectedSet) {
            channels.add(s.entityType + "_" + s.entityId);
        }
        
        return channels;
    }

    private static List<FeeComponentSchema> getBillComponents(MixedDataListSchema dataList) {
        List<FeeComponentSchema> billTlist = new ArrayList<>();
        BillItemsViewHolder.HolderSchema billItems =((BillItemsViewHolder.HolderSchema)
                dataList.getItemValueWithHolderId("bill_items"));

        //bill items can be null
        if(billItems == null || billItems.optionsData == null)
            return billTlist;

        // Every entry in the bill-items list is cast to a fee row. Rows with a missing or empty
        // value are skipped, and text that is not an integer, such as "12.5", makes Long.valueOf
        // throw NumberFormatException.
        for (FeeListItemViewHolder.HolderSchema item: (List<FeeListItemViewHolder.HolderSchema>) billItems.optionsData.dataList) {
            FeeComponentSchema component = new FeeComponentSchema();
            if (item.valueSchema == null ||  item.valueSchema.value == null ||
                    item.valueSchema.value.isEmpty())
                continue;
            component.itemTitle = item.descSchema.value;
            component.total = Long.valueOf(item.valueSchema.value);
            billTlist.add(component);
        }
        
        return billTlist;
    }
}
