/*
 * Creates a school record from a form. On a CREATE request it reads the image path from the form's
 * edit-text items and uploads that image. It then builds a JSON object from every edit-text value,
 * the context ids and the uploaded image URL, and asks the server to create a "school" object. The
 * result, success or failure, goes to every registered listener as a CREATE action result carrying
 * isSuccess, statusCode and statusMsg. It declares no queries and builds no loader, and the upload
 * and the creation both run asynchronously, so requestModelUpdate returns before either finishes.
 */
package com.ixrevik.konnect.c1.activities.school.school_create;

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

public class SchoolCreateModel implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(SchoolCreateModel.class);

    /**
     * Listeners that receive the creation result, in the order they were added; nothing here
     * removes them.
     */
    private List<ModelEventsListener> mListeners;
    private final Context mContext;

    public SchoolCreateModel(Context context) {
        mContext = context;
        mListeners = new ArrayList<>();
    }

    @Override
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);
    }

    @Override
    public Loader<Object> createLoader(int queryId, Uri modelData, @Nullable Bundle searchParams) {
        return null;
    }

    @Override
    public QueryEnum[] getQueries() {
        // An empty query list means the presenter has nothing to load, which is why createLoader
        // returns null and readDataFromLoaderObject reports nothing read.
        return new QueryEnum[] {
        };
    }

    @Override
    public boolean readDataFromLoaderObject(Object loaderResult, QueryEnum query, Uri uri) {
        return false;
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum action, @Nullable Object modelData, @Nullable Bundle searchParams) {
        // Only CREATE starts any work and every other action is ignored; the return value is false
        // either way, and the real outcome arrives later through fireCreationEvent.
        if(ModelUserActionEnumBase.CREATE==action){
           postSchoolDataToServer(modelData, searchParams);
        }
        return false;
    }

    /**
     * Finds the form item whose holder id matches and reads its text through the edit-text view
     * holder.
     */
    private String  getEditTextValue(MixedDataListSchema schema, String id){
        ViewHolderBaseSchema item = schema.getItemValueWithHolderId(id);
        return EditTextListItemViewHolder.getValue(item);
    }

    private boolean postSchoolDataToServer(@Nullable final Object modelData, final Bundle searchParams){
        // modelData must be a MixedDataListSchema; any other type throws ClassCastException here,
        // before any upload or listener event.
        final MixedDataListSchema postData = (MixedDataListSchema)modelData;
        String imageUrl =  getEditTextValue(postData, "smallImageUri");

        Utils.uploadImgAndCallback(mContext, imageUrl, new FunctionCallback<Object>()   {
                      @Override
                      public void done(Object result, ParseException e) {
                          // If the upload fails or returns no file, the URL stays null and the
                          // school is still created without an image.
                          String newlyCreatedImgUrl =null;
                          if(result!=null && e==null){
                              ParseFile parseFile = (ParseFile)result;
                              newlyCreatedImgUrl= parseFile.getUrl();
                          }
                          handleSchoolCreation(postData, searchParams, newlyCreatedImgUrl);
                      }
                  });
        return true;
    }

    private void handleSchoolCreation(Object modelData,  Bundle searchParams, String newlyCreatedImgUrl){
        JSONObject params;
        try {
            params = new JSONObject();
            final MixedDataListSchema postData = (MixedDataListSchema)modelData;
            // Each edit-text item becomes one JSON key (its id) and value; if two items share an
            // id, the later one overwrites the earlier.
            List<ViewHolderBaseSchema> eds = postData.getItemsOfType(EditTextListItemViewHolder.class.getSimpleName());
            EditTextListItemViewHolder.HolderSchema hss;
            for (ViewHolderBaseSchema ed : eds) {
                hss = (EditTextListItemViewHolder.HolderSchema) ed;
                // Only the item with id "phone" is normalized through Utils.getNormalizedPhone
                // before it is stored; every other value is sent as typed.
                if(hss.id.equals("phone")){
                    String phone = Utils.getNormalizedPhone(hss.value);
                    params.put(hss.id, phone );
                }else{
                    params.put(hss.id, hss.value);
                }

            }
            // searchParams must be non-null; a null bundle throws here and is reported through the
            // generic catch as a failed save.
            params.put("ctxId", searchParams.getString("ctxId"));
            params.put("ctxType", searchParams.getString("ctxType"));
            // Overwrites any value the loop stored under this key with the uploaded URL; with
            // org.json, putting null removes the key altogether.
            params.put("smallImageUri", newlyCreatedImgUrl);
            params.put("skipAfterSave", true);

            // The server call is asynchronous: an error in the callback reports "failed",
            // otherwise "created".
            Utils.createParseObjectASync("school", params.toString(), new FunctionCallback<ParseObject> (){
                @Override
                public void done(ParseObject schoolProfile, ParseException e) {
                    if(e!=null){
                        String msg = "Data couldn't be saved. Please try later";
                        fireCreationEvent(false, "failed", msg);
                    }else{
                        fireCreationEvent(true, "created", "Created successfully");
                    }
                }
            });
        } catch (android.net.ParseException e1) {
            fireCreationEvent(false, "failed", "Data couldn't be saved. Please try later");
        } catch (Exception e1) {
            // Any exception raised while building or sending the request gets the same failure
            // event as a server error, so listeners see one failure shape.
            fireCreationEvent(false, "failed", "Data couldn't be saved. Please try later");
        }
    }

    /**
     * Reuses the CREATE action as the event, so listeners tell success from failure only by the
     * isSuccess and statusCode values in the bundle.
     */
    private void fireCreationEvent(boolean isSuccess, String status, String statusMsg){
        Bundle outData = new Bundle();
        outData.putBoolean("isSuccess", isSuccess);
        outData.putString("statusCode", status);
        outData.putString("statusMsg", statusMsg);
        for (ModelEventsListener listener : mListeners) {
            //same event as save/create. just send the status as successs/failed
            listener.onModelUserActionFinished(ModelUserActionEnumBase.CREATE, outData, null);
        }
    }
}
