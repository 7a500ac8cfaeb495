/*
 * Builds the row list for a web-section screen from a server response. createLoader gives a
 * ResponseLoader that parses into WebSectionResponseSchema, and readDataFromLoaderObject takes the
 * result. It walks the property metadata list and looks up each property's value in the section
 * JSON object by name. It then hands the pair to a type-specific builder that returns one header
 * row, sometimes with a sub-list of items. Every builder reads the context type and id from the
 * request Uri and asks NavigationHelper for edit or view Uris, keyed by the property name and path
 * plus a bracketed index suffix. The built list and the page title are kept in fields that each
 * load replaces.
 */
package com.ixrevik.konnect.c1.activities.website.web_section_view;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Common.Address;
import com.ixrevik.konnect.c1.schemas.response.Common.BasicObjectInfo;
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.WebImageSchema;
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.WebSectionPropertyMeta;
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.WebSectionResponseSchema;
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.WebSectionSchema;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.util.WebSectionUtils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.AddressItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ThumbnailViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.ixrevik.konnect.c1.viewholders.WebSectionImageItemViewHolder;

import java.util.ArrayList;

public class WebSectionViewModel extends ModelBase {
    private static final String TAG = LogUtils.makeLogTag(WebSectionViewModel.class);

    /**
     * Replaced by every non-null loader result and null until the first one; getData hands out
     * this same object, not a copy.
     */
    private MixedDataListSchema mData;
    /**
     * Set only when the response has at least one property meta; otherwise the title from an
     * earlier load stays.
     */
    private String mPageTitle;

    public WebSectionViewModel(Context context) {
        super(context);
    }

    public MixedDataListSchema getData() {
        return mData;
    }

    public String getPageTitle() {
        return mPageTitle;
    }

    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum queryId, Uri uri) {
        // A null result leaves the previous list in place and reports false to the caller.
        if (data == null) return false;
        // The request Uri is passed down so each row builder can derive the context type and id
        // for its navigation Uris.
        mData = getMixedDataFromLoaderData(data, uri);
        return true;
    }

    private MixedDataListSchema getMixedDataFromLoaderData(Object data, Uri uri) {
        // The cast relies on createLoader having asked ResponseLoader for
        // WebSectionResponseSchema; any other type throws ClassCastException.
        WebSectionResponseSchema tData = (WebSectionResponseSchema) data;
        MixedDataListSchema retData = new MixedDataListSchema();

        retData.dataList = new ArrayList<>();
        // A null or empty property list still yields an empty, non-null dataList, so callers can
        // iterate without a null check.
        if (tData.propertyMetaList != null && tData.propertyMetaList.size() > 0) {
            mPageTitle = tData.sectionMeta.title;
            // When the section object is null, every property gets a null element, and builders
            // still emit their header rows with no value.
            JsonObject dataObject = tData.sectionObject;

            for (WebSectionPropertyMeta propMeta : tData.propertyMetaList) {
                JsonElement element = null;
                if (dataObject != null) {
                    // A key missing from the section object gives null here, the same as having no
                    // section object at all.
                    element = dataObject.get(propMeta.name);
                }
                ViewHolderBaseSchema viewHolder = getWebSectionPropertyViewHolder(uri, propMeta, tData.webSectionId, element);
                // Builders return null only for a missing meta, and such properties are simply
                // dropped, so the row order follows the metadata order.
                if (viewHolder != null) {
                    retData.dataList.add(viewHolder);
                }
            }
        }


        return retData;
    }

    /**
     * Returns null when the object or the key is absent; a value that is not a JSON primitive
     * makes Gson's getAsString throw.
     */
    private static String getJsonStringPropValue(JsonObject jsonObject, String propName) {
        if (jsonObject == null) return null;
        JsonElement element = jsonObject.get(propName);
        if (element == null)  return null;
        return element.getAsString();
    }

    /**
     * This overload is chosen when the static type is JsonElement; getAsJsonObject throws
     * IllegalStateException if the element is not an object.
     */
    private static String getJsonStringPropValue(JsonElement jsonObject, String propName) {
        if (jsonObject == null) return null;
        return getJsonStringPropValue(jsonObject.getAsJsonObject(), propName);
    }

    private ViewHolderBaseSchema getWebSectionPropertyViewHolder(Uri uri, WebSectionPropertyMeta propMeta,
                                                                 String webSectionId, JsonElement element) {
        // A property with no type gets no row at all, not even the default one.
        if (propMeta == null || propMeta.type == null) return null;

        // The first matching branch wins, so order matters. "AgeSchema" without typeMeta, or
        // "EntityInfo" with any option type other than "SingleEntitySelect", falls through to the
        // later checks. A "list" whose listObjectType is "text" uses the text-list builder even if
        // listObjectMeta is set. A "list" of another object type with no listObjectMeta ends in
        // the default object builder.
        ViewHolderBaseSchema viewHolder = null;
        if (propMeta.type.equals("text")) {
            viewHolder = getTextPropertyViewHolder(uri, propMeta, webSectionId, element);
        } else if (propMeta.type.equals("image")) {
            viewHolder = getImagePropertyViewHolder(uri, propMeta, webSectionId, element);
        }  else if (propMeta.type.equals("ImageGroup")) {
            viewHolder = getImageGroupPropertyViewHolder(uri, propMeta, webSectionId, element);
        } else if (propMeta.type.equals("AgeSchema") && propMeta.typeMeta != null) {
            viewHolder = getAgeSchemaPropertyViewHolder(uri, propMeta, webSectionId, element);
        } else if (propMeta.type.equals("EntityInfo") && propMeta.optionType != null
                && propMeta.optionType.equals("SingleEntitySelect")) {
            viewHolder = getDefaultObjectPropertyViewHolder(uri, propMeta, webSectionId, element);
        } else if (propMeta.type.equals("list") && propMeta.listObjectType.equals("text")) {
            viewHolder = getTextListPropertyViewHolder(uri, propMeta, webSectionId, element);
        }  else if (propMeta.type.equals("list") && propMeta.listObjectType.equals("AddressSchema")) {
            viewHolder = getAddressListPropertyViewHolder(uri, propMeta, webSectionId, element);
        }  else if (propMeta.type.equals("list") && propMeta.listObjectMeta != null) {
            viewHolder = getDefaultListPropertyViewHolder(uri, propMeta, webSectionId, element);
        } else {
            viewHolder = getDefaultObjectPropertyViewHolder(uri, propMeta, webSectionId, element);
        }

        return viewHolder;
    }

    private EditActionItemViewHolder.HolderSchema getWebSectionBasicPropertyViewHolder(Uri uri, WebSectionPropertyMeta propMeta,
                                                                String webSectionId, JsonElement element) {
        if (propMeta == null) return null;
        // This is the shared header row every builder starts from, and each caller then fills in
        // value, editUri, clickUri or subListData.
        EditActionItemViewHolder.HolderSchema editActionItem = new EditActionItemViewHolder.HolderSchema();
        editActionItem.type = EditActionItemViewHolder.class.getSimpleName();
        editActionItem.dividerItem = true;
        editActionItem.viewSize = "large";
        // The title is shown upper-cased, and the description becomes the subtitle.
        editActionItem.title = propMeta.title.toUpperCase();
        editActionItem.subTitle = propMeta.description;

        return editActionItem;
    }

    /**
     * Text lists are keyed by position. Each array entry becomes a small action item that links to
     * the edit Uri for name[i] and path[i], and the header's add link uses index -1.
     */
    private ViewHolderBaseSchema getTextListPropertyViewHolder(Uri uri, WebSectionPropertyMeta propMeta,
                                                               String webSectionId, JsonElement element) {
        if (propMeta == null) return null;
        String ctxType  = NavigationHelper.getCtxType(uri);
        String ctxId = NavigationHelper.getCtxId(uri);

        EditActionItemViewHolder.HolderSchema editActionItem = getWebSectionBasicPropertyViewHolder(uri, propMeta,
                webSectionId, element);

        // Index -1 marks the add case, for example name "tags" gives "tags[-1]".
        String addFieldName = propMeta.name + "[-1]";
        String addFieldPath = propMeta.path + "[-1]";
        Uri addEditUri = NavigationHelper.getWebSectionEditUri(ctxType, ctxId, webSectionId, addFieldPath, addFieldName);

        if (element != null) {
            MixedDataListSchema listData = new MixedDataListSchema();
            listData.dataList = new ArrayList<>();
            JsonArray jsonArr = element.getAsJsonArray();
            int i = 0;
            for (JsonElement curElement : jsonArr) {
                // Each entry must be a JSON primitive, because getAsString is called on it
                // directly.
                String curStrVal = curElement.getAsString();

                // Position-based keys: with name "tags" and path "/tags", the third entry becomes
                // "tags[2]" and "/tags[2]".
                String itemName = propMeta.name + "[" + i + "]";
                String itemPath = propMeta.path + "[" + i + "]";

                String imageUri = null;
                if (propMeta.listObjectMeta != null) {
                    // The icon depends only on the list's input meta, so every item in the list
                    // gets the same icon.
                    imageUri = Utils.getImageUriForTextType(propMeta.listObjectMeta.input);
                }

                ActionItemViewHolder.HolderSchema schema = ActionItemViewHolder.getActionSchema(curStrVal, imageUri);
                schema.clickUri = NavigationHelper.getWebSectionEditUri(ctxType, ctxId, webSectionId, itemPath, itemName);
                schema.editUri = schema.clickUri;
                schema.viewSize = "small";
                listData.dataList.add(schema);
                i++;
            }

            editActionItem.subListData = listData;
        }

        // The add link is set even when the element is null, so an empty list still offers adding
        // the first entry.
        editActionItem.editUri = addEditUri;
        editActionItem.isAddScenario = true;

        return editActionItem;
    }

    /**
     * Address lists are keyed by each address's idxKey instead of its position, so an item keeps
     * its link when others are removed.
     */
    private ViewHolderBaseSchema getAddressListPropertyViewHolder(Uri uri, WebSectionPropertyMeta propMeta,
                                                                  String webSectionId, JsonElement element) {
        if (propMeta == null) return null;
        String ctxType  = NavigationHelper.getCtxType(uri);
        String ctxId = NavigationHelper.getCtxId(uri);

        EditActionItemViewHolder.HolderSchema editActionItem = getWebSectionBasicPropertyViewHolder(uri, propMeta,
                webSectionId, element);

        // idxKey=-1 marks the add case, for example "addresses[idxKey=-1]".
        String addFieldName = propMeta.name + "[idxKey=-1]";
        String addFieldPath = propMeta.path + "[idxKey=-1]";
        Uri addEditUri = NavigationHelper.getWebSectionEditUri(ctxType, ctxId, webSectionId, addFieldPath, addFieldName);
        editActionItem.editUri = addEditUri;
        editActionItem.isAddScenario = true;

        if (element != null) {
            MixedDataListSchema listData = new MixedDataListSchema();
            listData.dataList = new ArrayList<>();
            JsonArray jsonArr = element.getAsJsonArray();

            for (JsonElement curElement : jsonArr) {
                // Each entry is turned back into a JSON string and parsed into Address through
                // Utils.fromJson.
                Address address = Utils.fromJson(curElement.toString(), Address.class);

                // With name "addresses" and idxKey 7, the item name is "addresses[idxKey=7]".
                String itemName = propMeta.name + "[idxKey=" + address.idxKey + "]";

                ViewHolderBaseSchema schema = getAddressItem(address);
                // The item path is "/" plus the item name, for example "/addresses[idxKey=7]", and
                // not propMeta.path.
                schema.clickUri = NavigationHelper.getWebSectionEditUri(ctxType, ctxId, webSectionId, "/" +itemName, itemName);
                schema.editUri = schema.clickUri;
                listData.dataList.add(schema);
            }

            editActionItem.subListData = listData;
        }

        return editActionItem;
    }

    /**
     * Lists of other object types also key items by idxKey. listObjectMeta.isComplex decides
     * whether links go to the edit Uri (simple items) or the view Uri (complex items).
     */
    private ViewHolderBaseSchema getDefaultListPropertyViewHolder(Uri uri, WebSectionPropertyMeta propMeta,
                                                                  String webSectionId, JsonElement element) {
        if (propMeta == null || propMeta.listObjectMeta == null) return null;
        boolean isSimpleListObject = propMeta.listObjectMeta.isComplex == false;
        String ctxType  = NavigationHelper.getCtxType(uri);
        String ctxId = NavigationHelper.getCtxId(uri);

        EditActionItemViewHolder.HolderSchema editActionItem = getWebSectionBasicPropertyViewHolder(uri, propMeta,
                webSectionId, element);
        // The add key is the current timestamp, so a new item gets a numeric idxKey at the moment
        // the screen is built; timestamp T gives "items[idxKey=T]".
        String timestamp = String.valueOf(Utils.getCurrentTimestamp());
        String idxKeyPart = "[idxKey=" + timestamp + "]";
        String addFieldName = propMeta.name + idxKeyPart;
        String addFieldPath = propMeta.path + idxKeyPart;

        // The header's add link follows the same simple/complex split as the item links below.
        if (isSimpleListObject) {
            editActionItem.editUri = NavigationHelper.getWebSectionEditUri(ctxType, ctxId, webSectionId, addFieldPath, addFieldName);
        } else {
            editActionItem.editUri = NavigationHelper.getWebSectionViewUri(ctxType, ctxId, webSectionId, addFieldPath, addFieldName);
        }
        editActionItem.isAddScenario = true;

        // Only this builder also skips a JSON null value; getAsJsonArray would throw on one.
        if (element != null && !element.isJsonNull() ) {
            MixedDataListSchema listData = new MixedDataListSchema();
            listData.dataList = new ArrayList<>();
            JsonArray jsonArr = element.getAsJsonArray();

            for (JsonElement curElement : jsonArr) {
                // Row text and icon come from the shared fallback chain in
                // tryGetBasicInfoFromJson, so items of many shapes can show a title and thumbnail.
                BasicObjectInfo objectInfo = tryGetBasicInfoFromJson(curElement);
                String body = (objectInfo != null) ? objectInfo.title: null;
                String imageUri = (objectInfo != null) ? objectInfo.smallImageUri: null;

                // The item key is read from the entry's own idxKey property, which makes the entry
                // have to be a JSON object.
                String curIdxKey = getJsonStringPropValue(curElement, "idxKey");
                // idxKeyPart is reassigned for each item after its earlier use for the add link.
                idxKeyPart = "[idxKey=" + curIdxKey + "]";
                String itemName = propMeta.name + idxKeyPart;
                String itemPath = propMeta.path + idxKeyPart;

                ViewHolderBaseSchema schema = ActionItemViewHolder.getActivityItemSchema(body, imageUri);

                if (isSimpleListObject) {
                    schema.clickUri = NavigationHelper.getWebSectionEditUri(ctxType, ctxId, webSectionId, itemPath, itemName);
                } else {
                    schema.clickUri = NavigationHelper.getWebSectionViewUri(ctxType, ctxId, webSectionId, itemPath, itemName);
                }
                schema.editUri = schema.clickUri;
                listData.dataList.add(schema);
            }

            editActionItem.subListData = listData;
        }

        return editActionItem;
    }

    /**
     * Builds a display title and thumbnail from a JSON object by trying fields in a fixed order.
     * The title is basicInfo.title or a top-level title, then body if still empty, then a "start
     * to end, " prefix when both times exist, then name if still null. The image is
     * basicInfo.smallImageUri, then imageInfo, then the first image of imageGroup, then a YouTube
     * thumbnail from videoLink. It returns null only for a null element.
     */
    private BasicObjectInfo tryGetBasicInfoFromJson(JsonElement element) {
        if (element == null) return null;
        BasicObjectInfo objectInfo = new BasicObjectInfo();
        // The element must be a JSON object; a primitive or array makes getAsJsonObject throw.
        JsonObject curObject = element.getAsJsonObject();
        JsonElement basinInfoElement = curObject.get("basicInfo");
        if (basinInfoElement != null) {
            objectInfo.title = getJsonStringPropValue(basinInfoElement, "title");
            objectInfo.smallImageUri = getJsonStringPropValue(basinInfoElement, "smallImageUri");
        } else {
            objectInfo.title = getJsonStringPropValue(curObject, "title");
        }

        String bodyVal = getJsonStringPropValue(curObject, "body");
        // body replaces the title only when the title is null or empty, so basicInfo.title or
        // title takes precedence.
        if (Utils.isNullOrEmpty(objectInfo.title) && Utils.isNullOrEmpty(bodyVal) == false) {
           objectInfo.title = bodyVal;
        }

        String startTimeVal = getJsonStringPropValue(curObject, "startTime");
        String endTimeVal = getJsonStringPropValue(curObject, "endTime");
        // Both times must be present. For example startTime "10:00", endTime "11:00" and title
        // "Yoga" give "10:00 to 11:00, Yoga".
        if (Utils.isNullOrEmpty(startTimeVal) == false && Utils.isNullOrEmpty(endTimeVal) == false) {
            String str = startTimeVal + " to " + endTimeVal;
            objectInfo.title = (Utils.isNullOrEmpty(str)) ? objectInfo.title: str + ", " + objectInfo.title;
        }

        String nameVal = getJsonStringPropValue(curObject, "name");
        // Only a null title is checked, so an empty title left by the earlier steps keeps name
        // from being used.
        if (objectInfo.title == null && Utils.isNullOrEmpty(nameVal) == false) {
            objectInfo.title = nameVal;
        }

        JsonElement imageInfoElem = curObject.get("imageInfo");
        // Each image fallback runs only while no image has been found, which gives basicInfo, then
        // imageInfo, then imageGroup, then the video link.
        if (objectInfo.smallImageUri == null && imageInfoElem != null) {
            WebImageSchema webImage = Utils.fromJson(imageInfoElem.toString(), WebImageSchema.class);
            objectInfo.smallImageUri = webImage != null ? webImage.imageUri: null;
        }

        JsonElement imageGroupElem = curObject.get("imageGroup");
        if (objectInfo.smallImageUri == null && imageGroupElem != null) {
            WebSectionSchema.ImageGroup webImageGroup = Utils.fromJson(imageGroupElem.toString(), WebSectionSchema.ImageGroup.class);
            if (webImageGroup != null && webImageGroup.imageList != null && webImageGroup.imageList.size() > 0) {
                objectInfo.smallImageUri = webImageGroup.imageList.get(0).imageUri;
            }
        }

        String videoLinkVal = getJsonStringPropValue(curObject, "videoLink");
        if (objectInfo.smallImageUri == null && Utils.isNullOrEmpty(videoLinkVal) == false) {
            objectInfo.smallImageUri = Utils.getYouTubeVideoThumbUrl(videoLinkVal);
        }

        return objectInfo;
    }

    /**
     * Shows an age range as one text line and makes both the click and edit links open the edit
     * Uri for the whole property.
     */
    private ViewHolderBaseSchema getAgeSchemaPropertyViewHolder(Uri uri, WebSectionPropertyMeta propMeta,
                                                                String webSectionId, JsonElement element) {
        if (propMeta == null) return null;
        String ctxType  = NavigationHelper.getCtxType(uri);
        String ctxId = NavigationHelper.getCtxId(uri);

        EditActionItemViewHolder.HolderSchema editActionItem = getWebSectionBasicPropertyViewHolder(uri, propMeta,
                webSectionId, element);

        WebSectionSchema.AgeSchema ageSchema = null;

        if (element != null) {
            // The JSON text is parsed into AgeSchema; with no element the row shows no value.
            ageSchema = Utils.fromJson(element.toString(), WebSectionSchema.AgeSchema.class);
        }

        if (ageSchema != null) {
            // For example min 2 years 6 months and max 5 years 0 months give "From 2 year and 6
            // months to 5 year and 0 months".
            String detail = "From " + ageSchema.minAgeYears + " year and " + ageSchema.minAgeMonths+ " months to " +
                    ageSchema.maxAgeYears + " year and " + ageSchema.maxAgeMonths+ " months";
            editActionItem.value = detail;
        }

        editActionItem.editUri = NavigationHelper.getWebSectionEditUri(ctxType, ctxId, webSectionId, propMeta.path, propMeta.name);
        editActionItem.clickUri = editActionItem.editUri;

        return editActionItem;
    }

    /**
     * Fallback for object-typed properties, and for SingleEntitySelect entities: shows the
     * object's title and icon, and opens the edit Uri for simple objects or the view Uri for
     * complex ones.
     */
    private ViewHolderBaseSchema getDefaultObjectPropertyViewHolder(Uri uri, WebSectionPropertyMeta propMeta,
                                                                    String webSectionId, JsonElement element) {
        if (propMeta == null) return null;
        boolean isSimpleObject = false;
        // typeMeta's isComplex wins when typeMeta exists; only otherwise is the property's own
        // isComplex used.
        if (propMeta.typeMeta != null) {
            isSimpleObject = propMeta.typeMeta.isComplex == false;
        } else {
            isSimpleObject = propMeta.isComplex == false;
        }

        String ctxType  = NavigationHelper.getCtxType(uri);
        String ctxId = NavigationHelper.getCtxId(uri);

        EditActionItemViewHolder.HolderSchema editActionItem = getWebSectionBasicPropertyViewHolder(uri, propMeta,
                webSectionId, element);

        // A null element gives null here, which leaves the value and icon unset; any non-object
        // element throws inside the helper.
        BasicObjectInfo basicObjectInfo = tryGetBasicInfoFromJson(element);
        if (basicObjectInfo != null) {
            editActionItem.value = basicObjectInfo.title;
            editActionItem.iconUri = basicObjectInfo.smallImageUri;
        }

        if (isSimpleObject) {
            editActionItem.editUri = NavigationHelper.getWebSectionEditUri(ctxType, ctxId, webSectionId, propMeta.path, propMeta.name);
        } else {
            editActionItem.editUri = NavigationHelper.getWebSectionViewUri(ctxType, ctxId, webSectionId, propMeta.path, propMeta.name);
        }
        editActionItem.clickUri = editActionItem.editUri;


        return editActionItem;
    }

    /**
     * Shows up to six thumbnails of an image group under the header, and the edit link targets the
     * whole group, not single images.
     */
    private ViewHolderBaseSchema getImageGroupPropertyViewHolder(Uri uri, WebSectionPropertyMeta propMeta,
                                                                 String webSectionId, JsonElement element) {
        if (propMeta == null) return null;
        EditActionItemViewHolder.HolderSchema editActionItem = getWebSectionBasicPropertyViewHolder(uri, propMeta,
                webSectionId, element);

        WebSectionSchema.ImageGroup imageGroup = null;
        if (element != null) {
            // Parsed from JSON text into ImageGroup; a null element or an empty image list leaves
            // no sub-list.
            imageGroup = Utils.fromJson(element.toString(), WebSectionSchema.ImageGroup.class);
        }

        if (imageGroup != null && imageGroup.imageList != null && imageGroup.imageList.size() > 0) {
            MixedDataListSchema listData = new MixedDataListSchema();
            listData.dataList = new ArrayList<>();
            int i = 0;
            for (WebImageSchema image: imageGroup.imageList) {
                listData.dataList.add(getThumbnailHolderSchema(image));
                // The check runs after the add, so the sixth image (i == 5) is added and then the
                // loop stops; ten images give six thumbnails.
                if (i >= 5) {   // Show at most 6 thumbnails
                    break;
                }
                i++;
            }

            editActionItem.subListData = listData;
        }

        editActionItem.editUri = NavigationHelper.getWebSectionEditUri(NavigationHelper.getCtxType(uri),
                NavigationHelper.getCtxId(uri), webSectionId, propMeta.path, propMeta.name);
        return editActionItem;
    }

    /**
     * Plain text property: the raw value becomes the row value and the row gets an edit link;
     * unlike the age and object rows it sets no clickUri.
     */
    private ViewHolderBaseSchema getTextPropertyViewHolder(Uri uri, WebSectionPropertyMeta propMeta,
                                                           String webSectionId, JsonElement element) {
        if (propMeta == null) return null;
        String ctxType  = NavigationHelper.getCtxType(uri);
        String ctxId = NavigationHelper.getCtxId(uri);

        EditActionItemViewHolder.HolderSchema editActionItem = getWebSectionBasicPropertyViewHolder(uri, propMeta,
                webSectionId, element);
        // The value must be a JSON primitive for getAsString.
        editActionItem.value = element != null ? element.getAsString(): null;
        editActionItem.editUri = NavigationHelper.getWebSectionEditUri(ctxType, ctxId, webSectionId, propMeta.path, propMeta.name);

        return editActionItem;
    }

    /**
     * A single image property is shown as one image item in a sub-list, and the edit link targets
     * the property path.
     */
    private ViewHolderBaseSchema getImagePropertyViewHolder(Uri uri, WebSectionPropertyMeta propMeta,
                                                            String webSectionId, JsonElement element) {
        if (propMeta == null) return null;
        String ctxType  = NavigationHelper.getCtxType(uri);
        String ctxId = NavigationHelper.getCtxId(uri);

        EditActionItemViewHolder.HolderSchema editActionItem = getWebSectionBasicPropertyViewHolder(uri, propMeta,
                webSectionId, element);
        WebImageSchema webImage = null;
        if (element != null) {
            // The element is re-parsed as WebImageSchema so its uri and its w and h values can be
            // passed to the image item.
            webImage = Utils.fromJson(element.toString(), WebImageSchema.class);
        }

        if (webImage != null) {
            MixedDataListSchema listData = new MixedDataListSchema();
            listData.dataList = new ArrayList<>();

            WebSectionImageItemViewHolder.HolderSchema editImageItem =
                    WebSectionUtils.getEditImageItem(propMeta, "thumb_image",
                            webImage.imageUri, webImage.w, webImage.h);
            // The popup flag is turned off for this item on this screen.
            editImageItem.showEditPopup = false;
            listData.dataList.add(editImageItem);
            editActionItem.subListData = listData;
        }

        editActionItem.editUri = NavigationHelper.getWebSectionEditUri(ctxType, ctxId, webSectionId, propMeta.path, propMeta.name);

        return editActionItem;
    }

    /**
     * Address rows use four text lines; the third is landmark then locality, and the fourth is
     * city, pincode and country.
     */
    private ViewHolderBaseSchema getAddressItem(Address address) {
        AddressItemViewHolder.HolderSchema schema = new AddressItemViewHolder.HolderSchema();
        schema.type = AddressItemViewHolder.class.getSimpleName();
        schema.title = address.addressType;
        schema.firstLineText = address.firstLine;
        schema.secondLineText = address.secondLine;
        schema.thirdLineText = address.landmark + ", " + address.locality;
        // For example city "Springfield", pincode "12345" and country "Exampleland" give
        // "Springfield - 12345, Exampleland".
        schema.fourthLineText = address.city + " - " + address.pincode + ", " + address.country;
        return schema;
    }

    /**
     * The same imageUri serves as both full image and thumbnail; selection is switched off, and
     * the source image is kept as backingData.
     */
    private ThumbnailViewHolder.HolderSchema getThumbnailHolderSchema(WebImageSchema backingData) {
        ThumbnailViewHolder.HolderSchema schema = new ThumbnailViewHolder.HolderSchema();
        schema.type = ThumbnailViewHolder.class.getSimpleName();
        schema.imageUri = backingData.imageUri;
        schema.thumbUri = backingData.imageUri;
        schema.orientation = backingData.o;
        schema.backingData = backingData;
        schema.isSelectionSupported = false;
        return schema;
    }

    @Override
    public Loader<Object> createLoader(int id, Uri uri, @Nullable Bundle args) {
        Loader<Object> loader = null;
        if (id == ModelQueryEnumBase.PROFILE_ID.getId()) {
            ResponseLoader.Query loaderQuery = new ResponseLoader.Query();
            loaderQuery.uri = uri;
            // The anonymous TypeToken subclass captures the full type for ResponseLoader, which
            // parses the response into it.
            loaderQuery.classType = new TypeToken<WebSectionResponseSchema>(){}.getType();
            loader = new ResponseLoader(mContext, loaderQuery);
        }

        return loader;
    }

    /**
     * No user action changes this model: every action returns false, and the data only changes
     * through a new load.
     */
    @Override
    public boolean requestModelUpdate(UserActionEnum action, @Nullable Object data, @Nullable Bundle savedInstanceState) {
        return false;
    }
}
