/*
 * Backs the group-creation screen. It loads nothing (no queries and a null loader) and acts only
 * on CREATE. For CREATE, requestModelUpdate first uploads the selected logo through
 * Utils.uploadImgAndCallback. The upload callback then builds a JSON object from the form items,
 * the context type and id, and the image URL, and creates a "group" Parse object asynchronously.
 * Save success, save failure and any exception while building all end in fireCreationEvent. That
 * method sends a Bundle with isSuccess, statusCode and statusMsg to every listener added through
 * addListener.
 */
package com.ixrevik.konnect.c1.activities.group.group_create;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/***
 * Model handling the creation of a group
 */

public class GroupCreateModel implements Model<Object> {

    private static final String TAG = LogUtils.makeLogTag(GroupCreateModel.class);

    private final Context mContext;
    // Administration of listeners for the data loaded.
    private List<ModelEventsListener> mListeners;

    public GroupCreateModel(Context context){
        mContext = context;
        mListeners = new ArrayList<ModelEventsListener>();
    }

    @Override
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);
    }

    @Override
    public QueryEnum[] getQueries() {
        QueryEnum[] queries = {};
        return queries;
    }

    @Override
    public Loader<Object> createLoader(int id, Uri uri, @Nullable Bundle args) {
        // There are no queries, so this model provides no loader.
        return null;
    }

    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum query, Uri uri) {
        return false;
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum userAction, @Nullable Object additionalData, @Nullable Bundle params) {
        if(ModelUserActionEnumBase.CREATE == userAction){
            postGroupDataToServer(additionalData, params);
        }
        // The result is always false, even when creation starts, because the outcome arrives later
        // through fireCreationEvent.
        return false;
    }

    private String getEditTextValue(MixedDataListSchema additionalData, String id){
        return EditTextListItemViewHolder.getValue(additionalData.getItemValueWithHolderId(id));
    }

    private boolean postGroupDataToServer(@Nullable Object additionalData, @Nullable Bundle params) {
        // additionalData must be a MixedDataListSchema, which the fragment passes from its
        // adapter; any other type throws ClassCastException before the upload starts.
        final MixedDataListSchema postData = (MixedDataListSchema) additionalData;

        String imageUri = getEditTextValue(postData, "smallImageUri");
        Utils.uploadImgAndCallback(mContext, imageUri, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                String imageUrl = null;
                // If the upload fails or returns nothing, imageUrl stays null and the group is
                // still created, just without a logo URL.
                if(object != null && e == null){
                    imageUrl = ((ParseFile) object).getUrl();
                }
                handleGroupCreation(postData, params, imageUrl);
            }
        });
        return true;
    }

    private void handleGroupCreation(MixedDataListSchema postData, @Nullable Bundle params, String imageUrl){
        try{
            JSONObject newEntity = new JSONObject();
            // Each item of this holder type adds its id and current value; for the fragment's
            // list, that means "smallImageUri" and "entityName".
            List<ViewHolderBaseSchema> itemList = postData.getItemsOfType(EditTextListItemViewHolder.class.getSimpleName());
            for(ViewHolderBaseSchema hSchema : itemList){
                EditTextListItemViewHolder.HolderSchema holderSchema = (EditTextListItemViewHolder.HolderSchema)hSchema;
                newEntity.put(holderSchema.id, holderSchema.value);
            }

            // FK field mapping
            newEntity.put("ctxId", params.getString("ctxId"));
            // Both context values come from the Bundle the fragment filled; a null Bundle makes
            // the first lookup throw, and the generic catch turns that into a failure event.
            newEntity.put("ctxType", params.getString("ctxType"));

            // This replaces the "smallImageUri" value set in the loop with the uploaded URL; when
            // imageUrl is null, JSONObject.put removes the key instead.
            newEntity.put("smallImageUri", imageUrl);

            newEntity.put("skipAfterSave", true);

            // The object is sent as a JSON string for a "group" class; any error the callback
            // reports becomes the failure event.
            Utils.createParseObjectASync("group", newEntity.toString(), new FunctionCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    if(e != null){
                        fireCreationEvent(false, "failed", "Data couldn't be saved. Please try later");
                    }
                    else{
                        fireCreationEvent(true, "created", "Created successfully");
                    }
                }
            });
        }
        catch(android.net.ParseException e){
            // Both catches send the same failure event; JSON errors reach the generic Exception
            // catch.
            fireCreationEvent(false, "failed", "Data couldn't be saved. Please try later");
        }
        catch(Exception e){
            fireCreationEvent(false, "failed", "Data couldn't be saved. Please try later");
        }
    }

    /***
     * Trigger callback to presenter for update on UI
     * @param isCreated
     * @param status
     * @param message
     */
    private void fireCreationEvent(boolean isCreated, String status, String message){
        // These keys are the ones the fragment's onUserActionComplete reads, so renaming one would
        // break how the result is shown.
        Bundle message_data = new Bundle();
        message_data.putBoolean("isSuccess", isCreated);
        message_data.putString("statusCode", status);
        message_data.putString("statusMsg", message);

        for(ModelEventsListener listener : mListeners){
            // Each listener receives the same Bundle under the CREATE action, and the third
            // argument is always null.
            listener.onModelUserActionFinished(ModelUserActionEnumBase.CREATE, message_data, null);
        }
    }


}
