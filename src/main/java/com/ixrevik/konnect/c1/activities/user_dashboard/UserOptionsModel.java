/*
 * Loads and holds the profile shown on the user options screen. createLoader builds a
 * ResponseLoader for the profile query, readDataFromLoaderObject unpacks the resulting
 * UserDashboardResponse into mProfileData, and getProfileData hands that to the fragment.
 * PROFILE_ID is the only query this model declares and handles.
 */
package com.ixrevik.konnect.c1.activities.user_dashboard;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.User.UserDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.User.UserProfileResponse;
import com.ixrevik.konnect.c1.util.LogUtils;

import java.lang.reflect.Type;

public class UserOptionsModel implements Model<Object> {

	private static final String TAG = LogUtils.makeLogTag(UserOptionsModel.class);

	private final Context mContext;
	/**
	 * Stays null until a non-null response has been read.
	 */
	private UserProfileResponse mProfileData;

	public UserOptionsModel (Context context) {
		mContext = context;
	}

	public UserProfileResponse getProfileData() {
		return mProfileData;
	}

	@Override
	public boolean readDataFromLoaderObject(Object obj, QueryEnum queryE, Uri queryUri) {
		if (queryE == ModelQueryEnum.PROFILE_ID) {
			return handleProfileIdQueryReponse(obj, queryE);
		}

		return false;
	}

	private boolean handleProfileIdQueryReponse(Object obj, QueryEnum queryE) {
		// A null result leaves any earlier profile data untouched and reports false.
		UserDashboardResponse responseData = (UserDashboardResponse) obj;
		if (responseData == null) {
			return false;
		}

		mProfileData = responseData.profileResponse;
		return true;
	}

	@Override
	public Loader<Object> createLoader(int id, Uri queryUri, @Nullable Bundle args) {

		Loader<Object> loader = null;

		// Matches on the enum's id (2); any other id gets a null loader.
		if (id == ModelQueryEnum.PROFILE_ID.getId()) {
			ResponseLoader.Query query = new ResponseLoader.Query();
			query.uri = queryUri;
			// The anonymous TypeToken subclass captures UserDashboardResponse as a reflective Type
			// that the loader parses into.
			Type type = new TypeToken<UserDashboardResponse>() { }.getType();
			query.classType = type;
			loader = new ResponseLoader(mContext, query);
		}

		return loader;

	}

	@Override
	public QueryEnum[] getQueries() {
		return ModelQueryEnum.values();
	}

	@Override
	public void addListener(ModelEventsListener listener) {

	}

	@Override
	public boolean requestModelUpdate(UserActionEnum action, @Nullable Object extras, @Nullable
			Bundle args) {
		return true;
	}

	public enum ModelUserActionEnum  implements UserActionEnum {
		RELOAD(2);

		private ModelUserActionEnum(int id) { this.id = id; }
		private int id;

		@Override
		public int getId() {
			return id;
		}
	}

	public enum ModelQueryEnum implements QueryEnum {

		/**
		 * Its id is the one createLoader matches, and the projection is exposed through
		 * getProjection.
		 */
		PROFILE_ID(2, AppContentContract.Profile
				.PROJECTION);

		private ModelQueryEnum (int id, String[] proj) {
			this.id = id;
			this.projection = proj;
		}

		private int id;
		private String[] projection;

		@Override
		public int getId() {
			return id;
		}

		@Override
		public String[] getProjection() {
			return projection;
		}
	}

}
