/*
 * Carries out the CREATE action for the franchise form. The chosen logo image is uploaded first.
 * Its URL, every edit-text row and the context ids are then put into JSON, and a franchise Parse
 * object is created asynchronously from it. The outcome reaches every registered listener as a
 * CREATE result bundle with isSuccess, statusCode and statusMsg. This model loads no data: it has
 * no queries and its loader hooks return null or false.
 */
package com.ixrevik.konnect.c1.activities.franchise.franchise_create;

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

public class FranchiseCreateModel implements Model<Object> {

    private static final String TAG = LogUtils.makeLogTag(FranchiseCreateModel.class);

    private final Context mContext;
    /**
     * Filled through addListener; each listener is told about every creation result.
     */
    private List<ModelEventsListener> mListeners;


    public FranchiseCreateModel(final Context context) {
        mContext = context;
        mListeners = new ArrayList<>();
    }

    @Override
    public void addListener(final ModelEventsListener listener) {
        mListeners.add(listener);
    }

    @Override
    public QueryEnum[] getQueries() {
        // No queries, so the loader hooks below return null and false.
        return new QueryEnum[0];
    }

    @Override
    public Loader<Object> createLoader(final int id, final Uri intentUri, final Bundle extras) {
        return null;
    }

    @Override
    public boolean readDataFromLoaderObject(final Object data, final QueryEnum query, final Uri intentUri) {
        return false;
    }

    @Override
    public boolean requestModelUpdate(final UserActionEnum action, @Nullable final Object data, @Nullable final Bundle extras) {
        // Only CREATE starts any work. The method returns false at once, and the result arrives
        // later through the listeners.
        if (ModelUserActionEnumBase.CREATE == action) {
            postDataToServer(data, extras);
        }
        return false;
    }

    private String getEditTextValue(MixedDataListSchema mixedDataListSchema, String id) {
        return EditTextListItemViewHolder.getValue(mixedDataListSchema.getItemValueWithHolderId(id));
    }

    private boolean postDataToServer(@Nullable Object data, @Nullable final Bundle extras) {
        // data has to be the MixedDataListSchema the fragment sends; any other type throws
        // ClassCastException here, outside the try block further down.
        MixedDataListSchema postData = (MixedDataListSchema) data;

        // The logo row's value is what gets uploaded.
        String selectedImageUri = getEditTextValue(postData, "smallImageUri");

        Utils.uploadImgAndCallback(mContext, selectedImageUri, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                // A failed upload or a null result gives a null URL, but the creation still goes
                // ahead.
                String imgUrl = (object != null && e == null) ? ((ParseFile) object).getUrl() : null;
                FranchiseCreateModel.this.handleFranchiseCreation(postData, extras, imgUrl);
            }
        });
        return true;
    }

    private void handleFranchiseCreation(MixedDataListSchema postData, @Nullable final Bundle extras, String imageUrl) {
        try {
            JSONObject createData = new JSONObject();
            // Only edit-text rows are collected; each row's id becomes a JSON key and its value
            // the JSON value.
            List<ViewHolderBaseSchema> createDataItems = postData.getItemsOfType(EditTextListItemViewHolder.class.getSimpleName());
            for (ViewHolderBaseSchema iter : createDataItems) {
                EditTextListItemViewHolder.HolderSchema item = (EditTextListItemViewHolder.HolderSchema) iter;
                // A row with id phone is normalized before it is stored; the rows this screen
                // builds use the ids smallImageUri, entityName and cityName.
                if (item.id.equals("phone")) {
                    createData.put(item.id, Utils.getNormalizedPhone(item.value));
                } else {
                    createData.put(item.id, item.value);
                }

            }
            // extras has to be non-null; a null extras throws a NullPointerException, which the
            // generic catch below reports as a failure.
            createData.put("ctxId", extras.getString("ctxId"));
            createData.put("ctxType", extras.getString("ctxType"));
            // Replaces the row's smallImageUri value with the uploaded URL. org.json removes a key
            // that is put with a null value, so after a failed upload the key is left out
            // entirely.
            createData.put("smallImageUri", imageUrl);
            createData.put("skipAfterSave",true);
            // Runs asynchronously; any Parse error maps to the failure message, and no error maps
            // to success.
            Utils.createParseObjectASync("franchise", createData.toString(), new FunctionCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e != null) {
                        fireCreationEvent(false, "failed", "Data couldn't be saved. Please try later");
                    } else {
                        fireCreationEvent(true, "created", "Created successfully");
                    }
                }
            });
        } catch (android.net.ParseException e) {
            fireCreationEvent(false, "failed", "Data couldn't be saved. Please try later");
        } catch (Exception e) {
            fireCreationEvent(false, "failed", "Data couldn't be saved. Please try later");
        }
    }

    /**
     * Builds the result bundle whose keys the fragment's onUserActionComplete reads.
     */
    private void fireCreationEvent(boolean isSuccess, String statusCode, String statusMsg) {
        Bundle resultData = new Bundle();
        resultData.putBoolean("isSuccess", isSuccess);
        resultData.putString("statusCode", statusCode);
        resultData.putString("statusMsg", statusMsg);

        for (ModelEventsListener modelEventsListener : mListeners) {
            // Every listener receives the same bundle for the CREATE action, with null as the
            // third argument.
            modelEventsListener.onModelUserActionFinished(ModelUserActionEnumBase.CREATE, resultData, null);
        }
    }
}
