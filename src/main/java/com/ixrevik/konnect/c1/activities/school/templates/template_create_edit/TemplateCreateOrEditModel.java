/*
 * Turns a template createmeta response into editable list rows, and turns the edited rows back
 * into template data for saving. A LOAD result passes through getMixedDataFromLoaderData and
 * getDiaryEntryEditOrCreateItems, which pair each item meta with its existing value through
 * getItemData and build a row with getDefaultEditItemViewHolder. The list keeps the whole response
 * as backingData, and each row keeps its item meta; createTemplateParams depends on both. A SAVE
 * request serialises those rows to JSON and posts it to the create or update address for the
 * template.
 */
package com.ixrevik.konnect.c1.activities.school.templates.template_create_edit;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.activities.edit_object.EditObjectModel;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Templates.TemplateCreateMetaResponse;
import com.ixrevik.konnect.c1.schemas.response.Templates.TemplateDataSchema;
import com.ixrevik.konnect.c1.schemas.response.Templates.TemplateItemMetaSchema;
import com.ixrevik.konnect.c1.schemas.response.Templates.TemplateItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Templates.TemplateMetaSchema;
import com.ixrevik.konnect.c1.schemas.response.Templates.TemplateSchema;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TemplateCreateOrEditModel extends ModelBase {
    /**
     * Null until a LOAD result has been read.
     */
    private MixedDataListSchema mMixedListData;

    public MixedDataListSchema getMixedListData() {
        return mMixedListData;
    }

    @Override
    public QueryEnum[] getQueries() {
        return new QueryEnum[] {
            ModelQueryEnumBase.LOAD,
        };
    }

    @Override
    public boolean readDataFromLoaderObject(Object retObj, QueryEnum type, Uri uri) {
        // A null loader result reports failure without touching the current list.
        if (retObj == null)
            return false;
        if (type == ModelQueryEnumBase.LOAD) {
            mMixedListData = getMixedDataFromLoaderData((TemplateCreateMetaResponse) retObj, uri) ;
            return true;
        }
        return false;
    }

    private MixedDataListSchema getMixedDataFromLoaderData(TemplateCreateMetaResponse obj, Uri uri) {
        String type = NavigationHelper.getType(uri);

        MixedDataListSchema mixedDataList = new MixedDataListSchema();
        // The response is kept so that createTemplateParams can read templateMeta again at save
        // time.
        mixedDataList.backingData = obj;
        mixedDataList.dataList = new ArrayList<>();
        List<ViewHolderBaseSchema> createTemplateItems = getDiaryEntryEditOrCreateItems(
                obj.templateMeta, obj.template);
        mixedDataList.dataList.addAll(createTemplateItems);

        return mixedDataList;
    }

    List<ViewHolderBaseSchema> getDiaryEntryEditOrCreateItems(TemplateMetaSchema templateMetadata, TemplateSchema templateData) {
        List<ViewHolderBaseSchema> items = new ArrayList<>();
        // Missing or empty item metadata produces an empty form.
        if (templateMetadata == null 
                || templateMetadata.itemMetaList == null
                || templateMetadata.itemMetaList.size() < 1)
            return items;

        // Rows follow the order of itemMetaList, not the order of the stored items.
        for (TemplateItemMetaSchema itemMeta : templateMetadata.itemMetaList) {
            TemplateItemSchema data = getItemData(templateData, itemMeta);
            List<ViewHolderBaseSchema> itemViewHolders = getEditItemsViewHolder(
                    templateMetadata.type, itemMeta, data);
            if (itemViewHolders != null)
                items.addAll(itemViewHolders);
        }
        return items;
    }

    /**
     * Returns the first meta whose id equals itemId, or null when the metadata is empty or nothing
     * matches.
     */
    public static TemplateItemMetaSchema getItemMeta(TemplateMetaSchema templateMetadata, String itemId) {
       if (templateMetadata == null || templateMetadata.itemMetaList == null
               || templateMetadata.itemMetaList.size() < 1)
           return null;
       for (TemplateItemMetaSchema itemMeta : templateMetadata.itemMetaList) {
           if (!itemMeta.id.equals(itemId))
               continue;
           return itemMeta;
       }
       return null;
    }


    public static TemplateItemSchema getItemData(TemplateSchema templateData,
                                            TemplateItemMetaSchema itemMeta) {
        if (itemMeta == null || templateData == null
                || templateData.templateData == null
                || templateData.templateData.itemList == null
                || templateData.templateData.itemList.size() < 1)
            return null;
        // A stored item matches a meta when its name equals the meta id; items without a name are
        // skipped.
        for (TemplateItemSchema item : templateData.templateData.itemList) {

            if (item.name == null || !item.name.equals(itemMeta.id))
                continue;
            return item;
        }

        // Food templates keep title, units and quantities in a single item
        if (templateData.templateType.equals("diary_food")) {
            // A separate item is built for each food meta id, so every field of the single stored
            // item gets its own row.
            TemplateItemSchema item = new TemplateItemSchema();
            item.type = itemMeta.type;
            item.name = itemMeta.id;
            // For example, if the first item's quantityList is [100, 200], the diary_food_quantity
            // row gets the value "100,200".
            TemplateItemSchema origItem = templateData.templateData.itemList.get(0);
            if (itemMeta.id.equals("diary_food_title"))
                item.value = origItem.value;
            else if (itemMeta.id.equals("diary_food_units"))
                item.value = origItem.units;
            else if (itemMeta.id.equals("diary_food_quantity"))
                item.value = TextUtils.join(",", origItem.quantityList);
            // For any other meta id, the built item keeps a null value.
            return item;
        }

        // When a template is not a food template and has no item with a matching name, the result
        // is null and the field starts empty.
        return null;
    }

    List<ViewHolderBaseSchema> getEditItemsViewHolder(String templateType,
                                                 TemplateItemMetaSchema itemMeta,
                                                 TemplateItemSchema itemData) {
        List<ViewHolderBaseSchema> vhList = new ArrayList<>();
        // Each meta item gives exactly one row.
        vhList.add(getDefaultEditItemViewHolder(itemMeta, itemData));
        return vhList;
    }

    ViewHolderBaseSchema getDefaultEditItemViewHolder(TemplateItemMetaSchema itemMeta,
                                       TemplateItemSchema itemData) {
        EditTextListItemViewHolder.HolderSchema item = null;
        // title and text become single-line fields, message and notes become flexible-line fields,
        // and multi_value_comma_separated becomes a single-line field marked multi-value with a
        // minimum length of 1; any other type yields null.
        if (itemMeta.type.equals("title") || itemMeta.type.equals("text")) {
            String existingValue = itemData != null ? itemData.value : null;
            item = EditTextListItemViewHolder.getTextTemplate(itemMeta.title);
            item.value = existingValue;
        }
        else if (itemMeta.type.equals("message") || itemMeta.type.equals("notes")) {
            String existingValue = itemData != null ? itemData.value : null;
            item = EditTextListItemViewHolder.getFlexiLineTextTemplate(itemMeta.title, 1);
            item.value = existingValue;
        }
        else if (itemMeta.type.equals("multi_value_comma_separated")) {
            String existingValue = itemData != null ? itemData.value : null;
            item = EditTextListItemViewHolder.getTextTemplate(itemMeta.title);
            item.minLength = 1;
            item.isMultiValue = true;
            item.value = existingValue;
        }

        if (item != null) {
            // The row id is the key that EditObjectModel.getEditTextValue looks up, and
            // backingData is read back in createTemplateParams.
            item.id = itemMeta.id;
            item.backingData = itemMeta;
            return item;
        }
        return null;
    }

    /********************************
     MvpLoader
     ********************************/
    @Override
    public Loader<Object> createLoader(final int id, Uri uri, @Nullable Bundle args) {
        // Only the LOAD query gets a loader; any other id returns null.
        if (id != ModelQueryEnumBase.LOAD.getId())
            return null;

        // The anonymous TypeToken subclass captures the full type, so the loader parses the
        // response as a TemplateCreateMetaResponse.
        Type type = new TypeToken<TemplateCreateMetaResponse>() {
        }.getType();
        return createDefaultLoader(mContext, uri, type);
    }

    public TemplateCreateOrEditModel(Context context) {
        super(context);
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum uae,
                                      @Nullable Object viewRequestObject,
                                      @Nullable Bundle extras) {
        // Only SAVE triggers network work here; RELOAD and other actions do nothing in this
        // method.
        if (ModelUserActionEnumBase.SAVE == uae)
            postDataToServer(viewRequestObject, extras);

        return false;
    }

    private boolean postDataToServer(@Nullable Object viewRequestObject,
                                     @Nullable Bundle extras) {
        boolean ret = true;
        // extras must be non-null and carry the keys set by the fragment's
        // fireCreateOrUpdateEvent.
        String schoolId = extras.getString("schoolId");
        String templateType = extras.getString("templateType");
        String templateId = extras.getString("templateId");
        MixedDataListSchema mixedDataListSchema = (MixedDataListSchema)viewRequestObject;

        ResponseLoader.Query query = new ResponseLoader.Query();
        // An empty template id selects "create" and any other id selects "update"; the same type
        // and id go into the URI either way.
        String templateMethod = (Utils.isNullOrEmptyForUri(templateId) ? "create" : "update") ;
        String templateParamsJson;
        boolean isSchool = Utils.isNullOrEmptyForUri(schoolId);
        query.uri = NavigationHelper.getTemplateUri("school",
                schoolId, templateType, templateId,  templateMethod);
        TemplateDataSchema templateData = createTemplateParams(mixedDataListSchema, isSchool);
        templateParamsJson = Utils.toJson(templateData, TemplateDataSchema.class);
        // Both create and update send the whole template as JSON under the createParamsJson
        // parameter.
        query.params.put("createParamsJson", templateParamsJson);

        // The post is tagged with SAVE and the two status codes, so the base class can report the
        // outcome to the fragment.
        defaultPostToServer(query, ModelUserActionEnumBase.SAVE,
                ServerPostCodes.SUCCESS, ServerPostCodes.FAILED);
        return ret;
    }

    public static TemplateDataSchema createTemplateParams(
            MixedDataListSchema mdl,
            boolean isSchool) {
        TemplateCreateMetaResponse templateMetaResponse = (TemplateCreateMetaResponse)mdl.backingData;
        // Food templates are folded back into the single-item form that getItemData splits apart.
        if (templateMetaResponse.templateMeta.id.equals("diary_food"))
            return createFoodTemplateParams(mdl, isSchool);
        TemplateDataSchema data = new TemplateDataSchema();
        data.itemList = new ArrayList<>();
        data.meta = templateMetaResponse.templateMeta;
        // Each row becomes one item: a row with id notes and value "Bring lunch" becomes name
        // notes, the meta's type, and value "Bring lunch".
        for (ViewHolderBaseSchema baseSchema : (List<ViewHolderBaseSchema>) mdl.dataList) {
            TemplateItemMetaSchema itemMetaSchema = (TemplateItemMetaSchema) baseSchema.backingData;
            TemplateItemSchema item = new TemplateItemSchema();
            item.name = itemMetaSchema.id;
            item.type = itemMetaSchema.type;
            item.value = baseSchema.value;
            data.itemList.add(item);
        }
        return data;
    }


    public static TemplateDataSchema createFoodTemplateParams(
            MixedDataListSchema mdl,
            boolean isSchool) {
        TemplateDataSchema data = new TemplateDataSchema();
        data.itemList = new ArrayList<>();
        TemplateCreateMetaResponse templateMetaResponse = (TemplateCreateMetaResponse)mdl.backingData;
        data.meta = templateMetaResponse.templateMeta;
        // The values are looked up by the row ids that getDefaultEditItemViewHolder assigned from
        // the food meta ids.
        String foodTitle = EditObjectModel.getEditTextValue(mdl, "diary_food_title");
        String units = EditObjectModel.getEditTextValue(mdl, "diary_food_units");
        String quantity = EditObjectModel.getEditTextValue(mdl, "diary_food_quantity");

        TemplateItemSchema item = new TemplateItemSchema();
        // The single item takes the template meta's id and type, not those of any row.
        item.name = templateMetaResponse.templateMeta.id;
        item.type = templateMetaResponse.templateMeta.type;
        item.value = foodTitle;
        item.units = units;
        // Splitting reverses the join in getItemData, so "100,200" becomes ["100", "200"]; no
        // spaces are trimmed, so "100, 200" gives " 200" as the second entry.
        item.quantityList = Arrays.asList(quantity.split(","));
        data.itemList.add(item);

        return data;
    }

}
