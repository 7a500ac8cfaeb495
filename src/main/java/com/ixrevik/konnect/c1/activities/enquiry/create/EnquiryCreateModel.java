/*
 * Backs the enquiry form. It loads an enquiry, turns it into a list of editable form items, and
 * posts the edited list back as a create or update request. createLoader supplies a ResponseLoader
 * for the LOAD query that parses the response as EnquiryItemSchema. readDataFromLoaderObject then
 * builds mData, which the fragment reads through getData. For CREATE, requestModelUpdate hands the
 * adapter's list to postDataToServer. That method reads the items back by the same holder ids
 * assigned while building the form, so these ids are keys that the building and posting code
 * share.
 */
package com.ixrevik.konnect.c1.activities.enquiry.create;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.edit_object.EditObjectModel;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Enquiry.EnquiryItemCreateSchema;
import com.ixrevik.konnect.c1.schemas.response.Enquiry.EnquiryItemParentMetaSchema;
import com.ixrevik.konnect.c1.schemas.response.Enquiry.EnquiryItemSchema;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditDropDownItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;

public class EnquiryCreateModel extends ModelBase {

    private static final String TAG = LogUtils.makeLogTag(EnquiryCreateModel.class);

    /**
     * Null until a LOAD result is read; each later LOAD result replaces it.
     */
    private MixedDataListSchema mData;

    public MixedDataListSchema getData() {
        return mData;
    }

    /**
     * Only the context is passed on to ModelBase.
     */
    public EnquiryCreateModel(Context context, Uri uri){
        super(context);
    }

    /**
     * When there is no loader data, a blank EnquiryItemSchema is used and every field starts
     * empty. Non-null data must be an EnquiryItemSchema, or the cast fails.
     */
    private MixedDataListSchema getMixedDataFromLoaderData(Object loaderData) {
        EnquiryItemSchema itemSchema;
        if(loaderData != null){
            itemSchema = (EnquiryItemSchema) loaderData;
        } else {
            itemSchema = new EnquiryItemSchema();
        }
        // The mother, locality, apartment and child fields are not top-level fields. They live in
        // seekerMeta, a JSON string parsed into this meta schema; when seekerMeta is absent, an
        // empty meta schema is used.
        EnquiryItemParentMetaSchema parentMeta = new EnquiryItemParentMetaSchema();
        if(itemSchema.seekerMeta != null){
            parentMeta = Utils.fromJson(itemSchema.seekerMeta, EnquiryItemParentMetaSchema.class);
        }

        MixedDataListSchema items = new MixedDataListSchema();
        items.dataList = new ArrayList<>();
        // Each id set below is the key postDataToServer passes to getEditHolderValue, so renaming
        // one here requires the same change there. The father's fields come from the top-level
        // seeker values, and the remaining fields come from parentMeta.
        EditTextListItemViewHolder.HolderSchema nameItem = EditTextListItemViewHolder.getNameTemplate("Father Name");
        nameItem.id = "name";
        nameItem.minLength = 2;
        nameItem.value = itemSchema.seekerName;
        items.dataList.add(nameItem);

        EditTextListItemViewHolder.HolderSchema emailItem = EditTextListItemViewHolder.getEmailTemplate("Father Email");
        emailItem.id = "mail";
        emailItem.minLength = 3;
        emailItem.value = itemSchema.seekerEmail;
        items.dataList.add(emailItem);

        EditTextListItemViewHolder.HolderSchema phoneItem = EditTextListItemViewHolder.getPhoneTemplate("Father Mobile");
        phoneItem.id = "mobile";
        phoneItem.minLength = 3;
        phoneItem.value = itemSchema.seekerMobile;
        items.dataList.add(phoneItem);


        EditTextListItemViewHolder.HolderSchema motherNameItem = EditTextListItemViewHolder.getNameTemplate("Mother Name");
        motherNameItem.id = "mother_name";
        motherNameItem.minLength = 2;


        motherNameItem.value = parentMeta.motherName;
        items.dataList.add(motherNameItem);

        EditTextListItemViewHolder.HolderSchema motherEmailItem = EditTextListItemViewHolder.getEmailTemplate("Mother Email");
        motherEmailItem.id = "mother_mail";
        motherEmailItem.minLength = 3;
        // Mother email, mother mobile, locality and apartment are marked not required. Locality
        // and apartment also get no minLength here.
        motherEmailItem.isRequired = false;
        motherEmailItem.value = parentMeta.motherEmail;
        items.dataList.add(motherEmailItem);


        EditTextListItemViewHolder.HolderSchema motherPhoneItem = EditTextListItemViewHolder.getPhoneTemplate("Mother Mobile");
        motherPhoneItem.id = "mother_mobile";
        motherPhoneItem.minLength = 3;
        motherPhoneItem.isRequired = false;
        motherPhoneItem.value = parentMeta.motherMobile;
        items.dataList.add(motherPhoneItem);

        EditTextListItemViewHolder.HolderSchema organisationItem = EditTextListItemViewHolder.getNameTemplate("Organisation");
        organisationItem.id = "organisation";
        organisationItem.minLength = 2;
        organisationItem.value = itemSchema.seekerOrganisation;
        items.dataList.add(organisationItem);

        EditTextListItemViewHolder.HolderSchema localityItem = EditTextListItemViewHolder.getNameTemplate("Locality");
        localityItem.id = "locality";
        localityItem.isRequired = false;
        localityItem.value = parentMeta.seekerLocality;
        items.dataList.add(localityItem);

        EditTextListItemViewHolder.HolderSchema apartmentItem = EditTextListItemViewHolder.getNameTemplate("Apartment");
        apartmentItem.id = "apartment";
        apartmentItem.isRequired = false;
        apartmentItem.value = parentMeta.seekerApartment;
        items.dataList.add(apartmentItem);

        EditTextListItemViewHolder.HolderSchema childName = EditTextListItemViewHolder.getNameTemplate("Child name");
        childName.id = "childName";
        childName.minLength = 3;
        childName.value = parentMeta.childName;
        items.dataList.add(childName);

        // Both dropdowns preselect the option whose title matches the stored value.
        items.dataList.add(getAgeRangeSelectionItem(parentMeta.childAge));
        items.dataList.add(getClassSelectionItem(parentMeta.classroom));

        items.dataList.add(ActionItemViewHolder.getBlankItem());
        return items;
    }

    private ViewHolderBaseSchema getTitleActionItem(String title) {

        ActionItemViewHolder.HolderSchema item = ActionItemViewHolder.getHeaderSchema(title);
        item.titleColor = mContext.getResources().getColor(R.color.body_text_3);
        return item;
    }

    /**
     * selectedIndex stays 0, the first option, when no age is stored or no option matches.
     * Matching compares option.title with a case-sensitive equals and stops at the first hit.
     * postDataToServer saves the chosen option's title, so a saved value maps back to the same
     * index; for example, a stored value equal to the fourth option's title gives index 3.
     */
    private ViewHolderBaseSchema getAgeRangeSelectionItem(String selectedAge) {
        EditDropDownItemViewHolder.HolderSchema result = new EditDropDownItemViewHolder.HolderSchema();
        result.id = "childAge";
        result.type = EditDropDownItemViewHolder.class.getSimpleName();
        result.title = "Child Age";
        result.selectedIndex = 0;
        result.options = new ArrayList<>();
        result.options.add(new EditDropDownItemViewHolder.OptionSchema("below1year", "Below 1 year"));
        result.options.add(new EditDropDownItemViewHolder.OptionSchema("year1to2", "1-2 year"));
        result.options.add(new EditDropDownItemViewHolder.OptionSchema("year2to3", "2-3 year"));
        result.options.add(new EditDropDownItemViewHolder.OptionSchema("year3to4", "3-4 year"));
        result.options.add(new EditDropDownItemViewHolder.OptionSchema("year4to5", "4-5 year"));
        result.options.add(new EditDropDownItemViewHolder.OptionSchema("year5to6", "5-6 year"));
        result.options.add(new EditDropDownItemViewHolder.OptionSchema("year6to7", "6-7 year"));
        result.options.add(new EditDropDownItemViewHolder.OptionSchema("above7year", "above 7 year"));

        if(Utils.isNullOrEmpty(selectedAge)){
            return result;
        }
        // Counts the position of the option being compared, so it equals that option's index in
        // result.options.
        int index = 0;
        for(EditDropDownItemViewHolder.OptionSchema option : result.options){
            if(option.title.equals(selectedAge)){
                result.selectedIndex = index;
                break;
            }
            index ++;
        }

        return result;
    }

    /**
     * Works like getAgeRangeSelectionItem, with index 0 as the default. Because it is static, it
     * needs no model instance.
     */
    public static ViewHolderBaseSchema getClassSelectionItem(String selectedClass) {
        EditDropDownItemViewHolder.HolderSchema result = new EditDropDownItemViewHolder.HolderSchema();
        result.id = "classRoomDropBox";
        result.type = EditDropDownItemViewHolder.class.getSimpleName();
        result.title = "Child Class";
        result.selectedIndex = 0;
        result.options = new ArrayList<>();
        result.options.add(new EditDropDownItemViewHolder.OptionSchema("below1year", "Day care"));
        result.options.add(new EditDropDownItemViewHolder.OptionSchema("preschool", "Preschool"));
        result.options.add(new EditDropDownItemViewHolder.OptionSchema("nursery", "Nursery"));
        result.options.add(new EditDropDownItemViewHolder.OptionSchema("lkg", "Junior KG"));
        result.options.add(new EditDropDownItemViewHolder.OptionSchema("ukg", "Senior KG"));
        result.options.add(new EditDropDownItemViewHolder.OptionSchema("class1", "Class 1"));
        result.options.add(new EditDropDownItemViewHolder.OptionSchema("class2", "Class 2"));
        result.options.add(new EditDropDownItemViewHolder.OptionSchema("class3", "Class 3"));
        result.options.add(new EditDropDownItemViewHolder.OptionSchema("class4", "Class 4"));
        result.options.add(new EditDropDownItemViewHolder.OptionSchema("class5", "Class 5"));

        if(Utils.isNullOrEmpty(selectedClass)){
            return result;
        }
        int index = 0;
        for(EditDropDownItemViewHolder.OptionSchema option : result.options){
            if(option.title.equals(selectedClass)){
                result.selectedIndex = index;
                break;
            }
            index ++;
        }

        return result;
    }

    @Override
    public Loader<Object> createLoader(int loaderId, Uri uri, @Nullable Bundle args) {
        // Only the LOAD id gets a loader; any other id returns null. The anonymous TypeToken
        // subclass captures EnquiryItemSchema as a reflective Type, which ResponseLoader receives
        // as the class to parse the response into.
        Loader<Object> result = null;

        if(loaderId == ModelQueryEnumBase.LOAD.getId()) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = uri;
            query.classType = new TypeToken<EnquiryItemSchema>() {}.getType();
            result = new ResponseLoader(mContext, query);
        }

        return result;
    }

    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum loaderQueryEnum, Uri uri) {
        // Returns true only for LOAD. Other queries leave mData untouched.
        boolean result = false;
        if (loaderQueryEnum == ModelQueryEnumBase.LOAD) {
            mData = getMixedDataFromLoaderData(data);
            result = true;
        }
        return result;
    }

    @Override
    public boolean requestModelUpdate(
            UserActionEnum actionRequested, @Nullable Object data, @Nullable Bundle params) {

        // Only CREATE posts anything. The method returns false in every case, and
        // postDataToServer's result is ignored.
        if(ModelUserActionEnumBase.CREATE == actionRequested) {
            postDataToServer(actionRequested, data, params);
        }
        return false;
    }

    private boolean postDataToServer(UserActionEnum action,
                                     @Nullable Object data, @Nullable Bundle params) {

        // data must be the form's MixedDataListSchema, and params must be non-null, because its
        // ctxId, ctxType and enquiryId are read without checks.
        MixedDataListSchema ns = (MixedDataListSchema) data;

        // Both lookups use the ids given in the two selection-item builders. If an item is
        // missing, the lookup gives null, and the matching meta field is saved as null.
        EditDropDownItemViewHolder.HolderSchema classRoomItem = (EditDropDownItemViewHolder.HolderSchema)
                ns.getItemValueWithHolderId("classRoomDropBox");

        EditDropDownItemViewHolder.HolderSchema childAgeItem = (EditDropDownItemViewHolder.HolderSchema)
                ns.getItemValueWithHolderId("childAge");

        ResponseLoader.Query query = new ResponseLoader.Query();
        EnquiryItemCreateSchema schema = new EnquiryItemCreateSchema();
        EnquiryItemParentMetaSchema parentSchema = new EnquiryItemParentMetaSchema();
        schema.ctxId = params.getString("ctxId");
        schema.ctxType = params.getString("ctxType");
        // The seeker type is always "parent", and the timestamp is taken at the moment of saving.
        schema.seekerType = "parent";

        schema.timestamp = Utils.getCurrentTimestamp();
        schema.seekerName = EditObjectModel.getEditHolderValue(ns, "name");
        schema.seekerEmail = EditObjectModel.getEditHolderValue(ns, "mail");
        schema.seekerMobile = EditObjectModel.getEditHolderValue(ns, "mobile");
        schema.seekerOrganisation = EditObjectModel.getEditHolderValue(ns, "organisation");
        parentSchema.childName = EditObjectModel.getEditHolderValue(ns, "childName");
        // The title of the selected option is saved, not its index; for example, selectedIndex 2
        // saves the third option's title. This is the value that getAgeRangeSelectionItem and
        // getClassSelectionItem match against when the form is loaded again.
        parentSchema.childAge = (childAgeItem != null) ? childAgeItem.options.get(childAgeItem.selectedIndex).title : null;
        parentSchema.classroom = (classRoomItem != null) ? classRoomItem.options.get(classRoomItem.selectedIndex).title : null;
        parentSchema.motherName = EditObjectModel.getEditHolderValue(ns, "mother_name");
        parentSchema.motherEmail = EditObjectModel.getEditHolderValue(ns, "mother_mail");
        parentSchema.motherMobile = EditObjectModel.getEditHolderValue(ns, "mother_mobile");
        parentSchema.seekerLocality = EditObjectModel.getEditHolderValue(ns, "locality");
        parentSchema.seekerApartment = EditObjectModel.getEditHolderValue(ns, "apartment");
        // The meta schema is serialized to a JSON string inside the outer schema, and the whole
        // schema is then serialized again. This nesting matches how getMixedDataFromLoaderData
        // parses seekerMeta on load.
        schema.seekerMeta = Utils.toJson(parentSchema, EnquiryItemParentMetaSchema.class);

        String createParamsStr =
                Utils.toJson(schema, EnquiryItemCreateSchema.class);

        // A null or empty enquiryId posts to the create URI. Otherwise the update URI carrying
        // that id is used, which is the case when the screen was opened with an id in its intent
        // URI.
        String id = params.getString("enquiryId");
        if(Utils.isNullOrEmpty(id)) {
            query.uri = NavigationHelper.getEnquiryCreateUri(schema.ctxType, schema.ctxId, "create");
        } else {
            query.uri = NavigationHelper.getEnquiryUpdateUri(
                    schema.ctxType, schema.ctxId, id, "update");
        }
        // Both create and update send the same serialized schema under the createParamsJson key.
        query.params.put("createParamsJson", createParamsStr);

        defaultPostToServer(query, action);
        return true;
    }
}
