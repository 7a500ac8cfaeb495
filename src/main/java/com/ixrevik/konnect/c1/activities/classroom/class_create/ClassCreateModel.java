/*
 * Turns a submitted class form into a create request on the Parse backend and reports the outcome.
 * requestModelUpdate accepts only CREATE. handleClassCreation reads the chosen template and copies
 * every text row, the template type and the context ids into a JSON object, then sends it
 * asynchronously. Each path in handleClassCreation ends in fireCreationEvent, which sends one
 * CREATE result bundle to each listener registered through addListener. Nothing is loaded through
 * loaders.
 */
package com.ixrevik.konnect.c1.activities.classroom.class_create;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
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
import com.ixrevik.konnect.c1.viewholders.DefaultSquareItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditOptionListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ClassCreateModel implements Model<Cursor> {

	private static final String TAG = LogUtils.makeLogTag(ClassCreateModel.class);
	/**
	 * Filled by addListener; fireCreationEvent notifies these listeners in the order they were
	 * added.
	 */
	private List<ModelEventsListener> mListeners;

	private final Context mContext;

	public ClassCreateModel(Context context) {
		mContext = context;
		mListeners = new ArrayList<Model.ModelEventsListener>();
	}

	@Override
	public void addListener(ModelEventsListener listener) {
		mListeners.add(listener);
	}

	@Override
	public QueryEnum[] getQueries() {
		// Returns an empty array, matching the activity's empty query list. This is why
		// createLoader returns null and readDataFromLoaderObject returns false.
		return new QueryEnum[] {};
	}

	@Override
	public Loader<Cursor> createLoader(int loaderId, Uri uri, @Nullable Bundle args) {
		return null;
	}

	@Override
	public boolean readDataFromLoaderObject(Cursor c, QueryEnum query, Uri uri) {
		return false;
	}

	@Override
	public boolean requestModelUpdate(UserActionEnum request,
			@Nullable Object data, @Nullable Bundle requestExtras) {

		// Only CREATE starts a request; any other action is ignored.
		if (ModelUserActionEnumBase.CREATE == request) {
			postClassDataToServer(data, requestExtras);
		}

		// The outcome arrives later through the listeners; the return value here is false in every
		// case.
		return false;
	}

	/**
	 * Looks up a row by holder id in the submitted list and returns its text.
	 */
	private String getEditTextValue(MixedDataListSchema mListData, String id) {
		String returnValue = null;
		
		ViewHolderBaseSchema temp = mListData.getItemValueWithHolderId(id);
		
		returnValue = EditTextListItemViewHolder.getValue(temp);		
		
		return returnValue;
	}
	
	/**
	 * Returns the option row's selectedItem, or null if no row has that id. selectedItem itself
	 * can be null when nothing was chosen.
	 */
	private Object getEditListSelectedObjectValue(MixedDataListSchema mListData, String id) {
		Object returnValue = null;
		
		EditOptionListItemViewHolder.HolderSchema temp = (EditOptionListItemViewHolder.HolderSchema)mListData.getItemValueWithHolderId(id);
		
		if (temp == null)
			return returnValue;
		
		returnValue = temp.selectedItem;		
		
		return returnValue;
	}
	
	private boolean postClassDataToServer(@Nullable Object data, @Nullable Bundle requestExtras) {

		
		// The data is the form list that the fragment sent with its CREATE event.
		handleClassCreation((MixedDataListSchema) data, requestExtras);

		return true;

	}

	private void handleClassCreation(final MixedDataListSchema mListData, @Nullable Bundle requestExtras) {
		try {
			
			// The selected item is a template tile whose backingData is a ClassInfo.
			DefaultSquareItemViewHolder.HolderSchema templateObj = (DefaultSquareItemViewHolder.HolderSchema) getEditListSelectedObjectValue(
					mListData, "class_template");
			
			if(templateObj == null){
				// The fragment shows this message in a toast and enables saving again.
				fireCreationEvent(false, "failed", "Please Choose a Template");
				return;
			}
			
			ClassCreateFragment.ClassInfo cl = (ClassCreateFragment.ClassInfo) templateObj.backingData;

			JSONObject temp = new JSONObject();

			// Each text row becomes an entry keyed by its id. For a class named "Ducks" with the
			// Toddler template the payload holds entityName "Ducks", classType "toddler", ctxId,
			// ctxType and skipAfterSave true.
			List<ViewHolderBaseSchema> temps = mListData
					.getItemsOfType(EditTextListItemViewHolder.class
							.getSimpleName());

			EditTextListItemViewHolder.HolderSchema tempSchema;
			for (ViewHolderBaseSchema viewHolderBaseSchema : temps) {
				tempSchema = (EditTextListItemViewHolder.HolderSchema) viewHolderBaseSchema;

				temp.put(tempSchema.id, tempSchema.value);
			}
			
			temp.put("classType", cl.type);	
			// These come from the bundle the fragment built from its intent URI.
			temp.put("ctxId", requestExtras.getString("ctxId"));
			temp.put("ctxType", requestExtras.getString("ctxType"));
			temp.put("skipAfterSave", true);

			// The object is sent as a JSON string under the class name "class"; done reports
			// either an exception or the saved object.
			Utils.createParseObjectASync(
					"class",
					temp.toString(),
					(com.parse.FunctionCallback<com.parse.ParseObject>) new FunctionCallback<ParseObject>() {

						@Override
						public void done(ParseObject classObj,
								com.parse.ParseException e) {
							// A non-null exception means the save failed; otherwise success is
							// reported with "created".
							if (e != null) {
								fireCreationEvent(false,
										"failed",
										"Data couldn't be saved. Please try later");
								return;
							}
							
							fireCreationEvent(true,
									"created",
									"Created successfully");							

						}

					});
		} catch (android.net.ParseException e) {
			// Any exception while the request is being built or sent is reported as the same
			// generic failure, so the fragment gets a reply instead of the call failing.
			fireCreationEvent(false, "failed", "Data couldn't be saved. Please try later");
			return;
		} catch (Exception e) {
			fireCreationEvent(false, "failed", "Data couldn't be saved. Please try later");
			return;
		}

	}
	
	/**
	 * Packs the result under the keys that onUserActionComplete reads and sends it to each
	 * listener as a CREATE result, with null as the third argument.
	 */
	private void fireCreationEvent(boolean isSuccess, String statusCode, String statusMsg){
		Bundle returnBundle = new Bundle();
		
		returnBundle.putBoolean("isSuccess", isSuccess);
		returnBundle.putString("statusCode", statusCode);
		returnBundle.putString("statusMsg", statusMsg);
		
		for (ModelEventsListener listener : mListeners) {
			listener.onModelUserActionFinished(
					ModelUserActionEnumBase.CREATE, returnBundle,
					null);
		}
	}
}
