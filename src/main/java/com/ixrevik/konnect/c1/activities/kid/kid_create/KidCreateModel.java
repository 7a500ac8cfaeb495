/*
 * Handles the CREATE user action by uploading the image named by the "smallImageUri" form item
 * and, once that upload's callback runs, creating a "student" record from the form data.
 * requestModelUpdate hands the form list and bundle to postCreateDataToServer, whose callback
 * passes the upload result to postCreateDataToServerImpl. That method builds a JSON object and
 * requests an asynchronous save. Outcomes reach every registered listener through
 * fireCreationEvent. No loader queries are declared, createLoader returns null and
 * readDataFromLoaderObject returns false.
 */
package com.ixrevik.konnect.c1.activities.kid.kid_create;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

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

public class KidCreateModel implements Model<Cursor> {
	private final static String TAG = LogUtils.makeLogTag(KidCreateModel.class );
	private final Context mContext;
	/**
	 * Filled by addListener and walked in fireCreationEvent, so every listener added before a save
	 * finishes hears its outcome.
	 */
	private List<ModelEventsListener> mListeners;
	
	public KidCreateModel(Context context) {
		mContext = context;
		mListeners = new ArrayList<ModelEventsListener>();
	}
	

	@Override
	public void addListener(ModelEventsListener listener) {
		mListeners.add(listener);
	}

	
	/**
	 * Public and non-final, so a test subclass can override it to supply its own loader.
	 */
	@VisibleForTesting
	public CursorLoader getCursorLoaderInstance(Context context, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		return new CursorLoader(context, uri, projection, selection, selectionArgs, sortOrder);
	}

	
	@Override
	public QueryEnum[] getQueries() {
		return new QueryEnum[]{};
	}

	/**
	 * Request for an action to be performed on the model data.
	 * the results can be notified to the listeners
	 */
	@Override
	public boolean requestModelUpdate(UserActionEnum userAction, @Nullable Object data, @Nullable Bundle bundle) {
		// Only CREATE does anything; every other action is ignored.
		if(ModelUserActionEnumBase.CREATE == userAction) {
			postCreateDataToServer(data, bundle);
		}
		// Returns false even when CREATE was started, because the result comes later through the
		// listeners.
		return false;
	}


	/**
	 * Uploads the image first, then creates the record with the resulting image url.
	 */
	private boolean postCreateDataToServer(@Nullable Object data, @Nullable Bundle bundle) {
		// The data must be a MixedDataListSchema; any other type throws ClassCastException here.
		MixedDataListSchema dataList = ( MixedDataListSchema ) data;
		final String smallImageUri = getEditTextValue( dataList, "smallImageUri");
		Utils.uploadImgAndCallback(mContext, smallImageUri, new FunctionCallback<Object>(){
			@Override
			public void done(Object url, ParseException e) {
				String finishedImgUrl = null;
				// If the upload fails or yields nothing, finishedImgUrl stays null and the record
				// is still created, without an image URL.
				if(url != null && e == null ) {
					ParseFile imgUrl = (ParseFile) url;
					finishedImgUrl = imgUrl.getUrl();
				}
				// Runs inside the upload callback, so the record is only built after the upload
				// finishes.
				postCreateDataToServerImpl(data, bundle, finishedImgUrl);
				
			}
		});
		return true;
	}
	   

	private boolean postCreateDataToServerImpl(@Nullable Object data, @Nullable Bundle bundle, String smallImageUri) {
		MixedDataListSchema dataList = ( MixedDataListSchema ) data;
		JSONObject obj = new JSONObject();


		// Only edit-text items are read; each item's id becomes a JSON key, and a repeated id
		// keeps the last value, because put replaces the mapping.
		List<ViewHolderBaseSchema> itemsOfType = dataList.getItemsOfType(EditTextListItemViewHolder.class.getSimpleName());
		try {
			for(ViewHolderBaseSchema item : itemsOfType) {
				EditTextListItemViewHolder.HolderSchema viewheldData = (EditTextListItemViewHolder.HolderSchema) item;
				// Phone values go through Utils.getNormalizedPhone; every other field is stored as
				// typed.
				if(viewheldData.id.equals("phone")) {
					obj.put(viewheldData.id, Utils.getNormalizedPhone(viewheldData.value));
				}else {
					obj.put(viewheldData.id, viewheldData.value);
				}
			}	
			
			// The bundle must be non-null: a null bundle throws NullPointerException, which the
			// catch below reports as a failed save.
			obj.put("ctxId", bundle.getString("ctxId"));
			obj.put("ctxType", bundle.getString("ctxType"));
			obj.put("skipAfterSave", true);
			// This overwrites any "smallImageUri" form value with the uploaded URL; with org.json,
			// putting null removes the key, so a failed upload leaves no image field at all.
			obj.put("smallImageUri", smallImageUri);
		}catch(Exception ex) {
			// A failure while building the JSON stops the save and is reported to listeners right
			// away.
			fireCreationEvent( false, "failed", "Data couldn't be saved. Please try later");
			return false;
		}
		
		// Sends the JSON as a string; the callback turns a ParseException into a failed event and
		// anything else into success.
		Utils.createParseObjectASync("student", obj.toString(), new FunctionCallback<ParseObject>() {
			@Override
			public void done(ParseObject object, ParseException e) {
				if( e != null ) {
					fireCreationEvent( false, "failed", "Data couldn't be saved. Please try later");
				}else {
					fireCreationEvent( true, "created", "Created successfully" );
				}
			}
		});
		return true;
	}
	
	
	private String getEditTextValue(MixedDataListSchema dataList, String id) {
		return EditTextListItemViewHolder.getValue(dataList.getItemValueWithHolderId(id)) ;
	}
	
	   
    /**
     * Listeners receive isSuccess, statusCode ("created" or "failed") and a user-facing statusMsg,
     * always tagged with CREATE.
     */
    private void fireCreationEvent( boolean isSuccess, String status, String msg ) {
		Bundle b = new Bundle();
		b.putBoolean("isSuccess", isSuccess);
		b.putString("statusCode", status);
		b.putString("statusMsg", msg);
		for(ModelEventsListener listener : mListeners) {
			listener.onModelUserActionFinished(ModelUserActionEnumBase.CREATE, b, null);
		}
    }


	@Override
	public Loader<Cursor> createLoader(int queryEnumOrdinal, Uri uri, @Nullable Bundle optionalArgs) {
		return null;
	}


	@Override
	public boolean readDataFromLoaderObject(Cursor cursor,
			QueryEnum qeName, Uri queryUri) {
		return false;
	}

}
