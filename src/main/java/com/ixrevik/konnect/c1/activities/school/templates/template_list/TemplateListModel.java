/*
 * Turns the TemplateDashboardResponse from the LOAD loader into list rows and sends template
 * deletes to the server. readDataFromLoaderObject builds a MixedDataListSchema that always starts
 * with an "Add new" action row and a divider. One default row follows for each template that has
 * item data. Each template row has a settings menu with Edit and Delete. When the fragment fires
 * DELETE, requestModelUpdate posts to the object-delete Uri for the template's objectId.
 */
package com.ixrevik.konnect.c1.activities.school.templates.template_list;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Common.PersonInfo;
import com.ixrevik.konnect.c1.schemas.response.Templates.TemplateDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.Templates.TemplateItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Templates.TemplateSchema;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DefaultListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.ixrevik.konnect.c1.viewholders.ViewHolderMenuSchema;

import java.util.ArrayList;

public class TemplateListModel extends ModelBase {
    /**
     * Rebuilt on each LOAD result and read by the fragment in displayData.
     */
    private MixedDataListSchema mMixedListData;
    /**
     * Set only when a load returns at least one template, so an empty result keeps the previous
     * title.
     */
    private String mPageTitle;

    public TemplateListModel(Context context) {
        super(context);
    }

    public MixedDataListSchema getMixedListData() {
        return mMixedListData;
    }

    public String getPageTitle() {
        return mPageTitle;
    }

    @Override
    public QueryEnum[] getQueries() {
        return new QueryEnum[] {ModelQueryEnumBase.LOAD};
    }

    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum loaderEnum, Uri relatedUri) {
        // Any other query is not handled and reports false.
        if(loaderEnum == ModelQueryEnumBase.LOAD) {
            mMixedListData = getMixedDataFromLoaderData((TemplateDashboardResponse) data, relatedUri);

            return true;
        }

        return false;
    }

    private MixedDataListSchema getMixedDataFromLoaderData(TemplateDashboardResponse backingData, Uri relatedUri) {
        MixedDataListSchema mixedList = new MixedDataListSchema();
        mixedList.backingData = backingData;
        mixedList.dataList = new ArrayList<>();
        // The add row and the divider are present even when the response is null or has no
        // templates.
        mixedList.dataList.add(getAddTemplateItem(relatedUri));
        mixedList.dataList.add(DividerItemViewHolder.getDividerData());

        if(backingData != null &&
                backingData.templateList != null &&
                backingData.templateList.size() > 0) {
            mPageTitle = backingData.templateList.get(0).title;

            for (TemplateSchema item : backingData.templateList) {
                ViewHolderBaseSchema template = getTemplateHolderData(item, relatedUri);
                // Templates without item data come back null and are skipped, so the list can be
                // shorter than templateList.
                if (template != null) {
                    mixedList.dataList.add(template);
                }
            }
        }

        return mixedList;
    }

    private ViewHolderBaseSchema getAddTemplateItem(Uri relatedUri) {
        //Add an item to create a new template
        Uri clickUri = NavigationHelper.getTemplateCreateOrEditUri(NavigationHelper.getCtxId(relatedUri), NavigationHelper.getType(relatedUri),  "null");
        ActionItemViewHolder.HolderSchema schema =  ActionItemViewHolder.getActionSchema(
                "Add new",
                String.valueOf(R.drawable.add_icon_accent),
                clickUri);

        schema.titleColor = mContext.getResources().getColor(R.color.app_primary_accent);
        return schema;
    }

    public static ViewHolderBaseSchema getTemplateHolderData(TemplateSchema backingData, Uri relatedUri) {
        // Null here tells the caller to leave the template out of the list.
        if (backingData == null ||
                backingData.templateData == null ||
                backingData.templateData.itemList == null) {
            return null;
        }

        //Use default list view holders for showing templates
        DefaultListItemViewHolder.HolderSchema schema = new DefaultListItemViewHolder.HolderSchema();
        schema.type = DefaultListItemViewHolder.class.getSimpleName();
        String ctxId = NavigationHelper.getCtxId(relatedUri);

        // The template is kept on the row so postDeleteToServer can read its objectId later.
        schema.backingData = backingData;
        schema.dividerItem = true;

        //Title comes from the first template item
        TemplateItemSchema item = backingData.templateData.itemList.get(0);
        schema.title = item.value;

        //If units are specified, display quantityList units as subtitle
        if(item.units == null || item.units.isEmpty() ||
                item.quantityList == null) {

            //Use the second item as subtitle if units are not specified
            if(backingData.templateData.itemList.size() > 1) {
                schema.subTitle = backingData.templateData.itemList.get(1).value;
            }
        }
        else {
            schema.subTitle = TextUtils.join(", ", item.quantityList) + " " + item.units;
        }

        // Tapping the row opens the same create-or-edit Uri as the Edit menu item.
        schema.clickUri = NavigationHelper.getTemplateCreateOrEditUri(ctxId, backingData.templateType, backingData.objectId);

        schema.hasSettingsMenu = true;
        schema.menuItems = new ArrayList<>();

        PersonInfo.class.getSimpleName();
        ViewHolderMenuSchema item1 = new ViewHolderMenuSchema();
        item1.id = R.id.menu_edit;
        item1.action = ViewHolderBase.UserActions.EDIT;
        item1.title = "Edit";
        item1.clickUri = NavigationHelper.getTemplateCreateOrEditUri(ctxId, backingData.templateType, backingData.objectId);
        schema.menuItems.add(item1);

        ViewHolderMenuSchema item2 = new ViewHolderMenuSchema();
        // Delete has no click Uri; the fragment handles its REMOVE action and fires DELETE.
        item2.id = R.id.menu_delete;
        item2.action = ViewHolderBase.UserActions.REMOVE;
        item2.title = "Delete";
        schema.menuItems.add(item2);

        return schema;
    }


    @Override
    public Loader<Object> createLoader(int loaderTypeId, Uri loadUri, @Nullable Bundle data) {
        // Only the LOAD id gets a loader; any other id gets null.
        if(loaderTypeId == ModelQueryEnumBase.LOAD.getId()) {
            // An anonymous TypeToken subclass captures the full response type for the default
            // loader to parse into.
            return createDefaultLoader(mContext, loadUri, new TypeToken<TemplateDashboardResponse>(){}.getType());
        }
        return null;
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum action, @Nullable Object backingData, @Nullable Bundle data) {
        // Only DELETE posts anything; other actions do nothing here.
        if(ModelUserActionEnumBase.DELETE == action) {
            postDeleteToServer(backingData, data);
        }
        
        return false;
    }

    private boolean postDeleteToServer(@Nullable Object backingData, @Nullable Bundle data) {
        // backingData must be a row schema from getTemplateHolderData holding a TemplateSchema;
        // anything else throws ClassCastException.
        ViewHolderBaseSchema viewHolderData = (ViewHolderBaseSchema) backingData;
        TemplateSchema templateSchema = (TemplateSchema) viewHolderData.backingData;
        ResponseLoader.Query queryObj = new ResponseLoader.Query();
        queryObj.uri = NavigationHelper.getObjectDeleteUri("template", templateSchema.objectId);
        // The post is reported under DELETE, and the two codes mark success and failure, which end
        // up in the fragment's onUserActionComplete.
        this.defaultPostToServer(queryObj, ModelUserActionEnumBase.DELETE, ServerPostCodes.SUCCESS, ServerPostCodes.FAILED);
        return true;
    }
}
