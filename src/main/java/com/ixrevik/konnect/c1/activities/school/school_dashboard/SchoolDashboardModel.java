/*
 * Turns the school dashboard response into an ordered list of row schemas for a mixed list: a
 * school card, a "Classes" section, a divider and a "Groups" section. `getQueries` exposes the
 * query enums, and `createLoader` builds a `ResponseLoader` for `PROFILE_ID` that yields a
 * `SchoolDashboardResponseV2`. `readDataFromLoaderObject` routes that result to
 * `handleProfileIdQueryResponse`, which stores the profile and the built list for `getProfileData`
 * and `getData`. Removing a feed goes from `requestModelUpdate` to the Parse cloud function
 * "deleteObject". On success, every registered listener receives `RELOAD`.
 */
package com.ixrevik.konnect.c1.activities.school.school_dashboard;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Group.GroupProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.School.SchoolDashboardResponseV2;
import com.ixrevik.konnect.c1.schemas.response.School.SchoolProfileResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DefaultListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.SchoolVerticalCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchoolDashboardModel
	implements Model<Object> {
	private static final String TAG = LogUtils.makeLogTag(SchoolDashboardModel.class);

	/**
	 * `PROFILE_ID` (id 2, Profile projection) is the only query that gets a loader in
	 * `createLoader` and a handler in `readDataFromLoaderObject`. `FEEDS_ALL` (id 3) carries a
	 * null projection.
	 */
	public enum ModelQueryEnum implements QueryEnum {
		PROFILE_ID(2, AppContentContract.Profile.PROJECTION),
		FEEDS_ALL(3, null);

		private int id;

		private String[] projection;

		private ModelQueryEnum(int id, String[] projection) {
			this.id = id;
			this.projection = projection;
		}

		@Override
		public int getId() {
			return id;
		}

		@Override
		public String[] getProjection() {
			return projection;
		}
	}

	;

	/**
	 * `REMOVE` is the only action `requestModelUpdate` acts on, and `RELOAD` is what listeners
	 * receive after a remove succeeds.
	 */
	public enum ModelUserActionEnum implements UserActionEnum {
		RELOAD(2),
		REMOVE(3);

		private int id;

		private ModelUserActionEnum(int id) {
			this.id = id;
		}

		@Override
		public int getId() {
			return id;
		}
	}

	;

	private final Context mContext;

	/**
	 * Receives `RELOAD` from `fireReloadEvent`; this class only ever adds to it.
	 */
	private List<ModelEventsListener> mListeners;

	/**
	 * Null until the first successful `PROFILE_ID` result, then replaced on each later one.
	 */
	private MixedDataListSchema mMixedDataListSchema;

	private SchoolProfileResponse mProfileData;

	private boolean isFeeEnabled = true;

	public SchoolDashboardModel(Context context) {
		mContext = context;
		mListeners = new ArrayList<>();
	}

	@Override
	public void addListener(ModelEventsListener listener) {
		mListeners.add(listener);
	}

	public MixedDataListSchema getData() {
		return mMixedDataListSchema;
	}

	public SchoolProfileResponse getProfileData() {
		return mProfileData;
	}

	@Override
	public boolean readDataFromLoaderObject(Object data, QueryEnum queryEnum, Uri uri) {
		// Results for any other query are not stored and report false.
		if (queryEnum == ModelQueryEnum.PROFILE_ID) {
			return handleProfileIdQueryResponse(data, queryEnum, uri);
		}
		return false;
	}

	private boolean handleProfileIdQueryResponse(Object data, QueryEnum queryEnum, Uri uri) {
		// The cast relies on the loader from `createLoader` producing a
		// `SchoolDashboardResponseV2`. A null response or a missing profile returns false and
		// leaves the previous profile and list in place.
		SchoolDashboardResponseV2 profileResponse = (SchoolDashboardResponseV2) data;
		if (profileResponse == null || profileResponse.profileResponse == null) {
			return false;
		}
		// Profile and list are replaced together, so `getProfileData` and `getData` always
		// describe the same response.
		mProfileData = profileResponse.profileResponse;
		mMixedDataListSchema = getMixedDataFromLoaderData(profileResponse, uri);
		return true;
	}

	/**
	 * Builds rows in this order: card, Classes header, add-class action (admin only), empty
	 * placeholder (non-admin with no classes), one row per class, divider, Groups header,
	 * add-group action (admin only), empty placeholder, then one row per group. Example: an admin
	 * with 2 classes and 0 groups gets card, header, add, 2 class rows, divider, header, add = 8
	 * rows. A non-admin with 0 classes and 1 group gets 6.
	 */
	MixedDataListSchema getMixedDataFromLoaderData(SchoolDashboardResponseV2 backingData, Uri uri) {
		MixedDataListSchema mixedData = new MixedDataListSchema();
		mixedData.backingData = backingData;
		mixedData.dataList = new ArrayList<>();
		// Basic card holder schema - should be at top
		ViewHolderBaseSchema basicCard = getSchoolBasicCardViewHolderSchema(backingData.profileResponse);
		if (basicCard != null) {
			mixedData.dataList.add(basicCard);
		}
		// Default UI
		// 1. Classes
		mixedData.dataList.add(getTitleActionItem("Classes"));
		// Add class action button only in admin's view
		if (backingData.isAdmin == true) {
			ViewHolderBaseSchema addClassItem = getAddClassActionItem(uri);
			mixedData.dataList.add(addClassItem);
		}
		// Empty state
		if(!backingData.isAdmin && (backingData == null
				|| backingData.classList == null
				|| backingData.classList.size() < 1
		)) {
			// Drawable resource ids are passed as their decimal string, the same form used for
			// other icons in this class.
			mixedData.dataList.add(ActionItemViewHolder.getActionSchema("No classes added yet", String.valueOf(R.drawable.dummy_class_icon_solid_circle)));
		}
		// Add all the classes
		if (backingData != null && backingData.classList != null) {
			for (ClassProfileResponse classProfile : backingData.classList) {
				ViewHolderBaseSchema classItem = getClassItemHolderSchemaFromConnection(classProfile, uri);
				if (classItem != null) {
					mixedData.dataList.add(classItem);
				}
			}
		}
		// Divider
		mixedData.dataList.add(DividerItemViewHolder.getDividerData());
		// 2. Groups
		mixedData.dataList.add(getTitleActionItem("Groups"));
		// Add group action button only in admin's view
		if (backingData.isAdmin == true) {
			ViewHolderBaseSchema addGroupItem = getAddGroupActionItem(uri);
			mixedData.dataList.add(addGroupItem);
		}
		// Empty state
		if(!backingData.isAdmin && (backingData == null
				|| backingData.groupList == null
				|| backingData.groupList.size() < 1
		)) {
			mixedData.dataList.add(ActionItemViewHolder.getActionSchema("No groups added yet", String.valueOf(R.drawable.group_icon_solid_circle)));
		}
		if (backingData != null && backingData.groupList != null) {
			for (GroupProfileResponse groupProfile : backingData.groupList) {
				ViewHolderBaseSchema groupItem = getGroupItemHolderSchemaFromConnection(groupProfile,uri);
				// Null entries in the group list are skipped because the group row builder returns
				// null for them.
				if (groupItem != null) {
					mixedData.dataList.add(groupItem);
				}
			}
		}

		return mixedData;
	}

	/**
	 * Builds a large, accent-coloured "Add <title>" row for the "classes" verb. It links to a
	 * create URI built from the context and profile parts of the source URI, with the entity type
	 * lowercased.
	 */
	private ViewHolderBaseSchema getAddClassActionItem(Uri uri) {
		String ctxType = NavigationHelper.getCtxType(uri);
		String ctxId = NavigationHelper.getCtxId(uri);
		String profileType = NavigationHelper.getType(uri);
		String profileId = NavigationHelper.getId(uri);
		String verbType = "classes";
		String loweredCaseType = Utils.getEntityTypeFromConnectionType(verbType).toLowerCase();
		String title = Utils.getEntityTitleFromEntityType(Utils.getEntityTypeFromConnectionType(verbType));
		Uri baseUri = NavigationHelper.getCreateUri(ctxType, ctxId, profileType, profileId, loweredCaseType);

		ActionItemViewHolder.HolderSchema actionItemSchema =
			ActionItemViewHolder.getActionSchema("Add " + title, String.valueOf(R.drawable.add_icon_accent), baseUri);
		actionItemSchema.viewSize = "large";
		actionItemSchema.titleColor = this.mContext.getResources().getColor(R.color.app_primary_accent);
		return actionItemSchema;
	}

	/**
	 * Same as the class action but for the "groups" verb; only the verb differs.
	 */
	private ViewHolderBaseSchema getAddGroupActionItem(Uri uri) {
		String ctxType = NavigationHelper.getCtxType(uri);
		String ctxId = NavigationHelper.getCtxId(uri);
		String profileType = NavigationHelper.getType(uri);
		String profileId = NavigationHelper.getId(uri);
		String verbType = "groups";
		String loweredCaseType = Utils.getEntityTypeFromConnectionType(verbType).toLowerCase();
		String title = Utils.getEntityTitleFromEntityType(Utils.getEntityTypeFromConnectionType(verbType));
		Uri baseUri = NavigationHelper.getCreateUri(ctxType, ctxId, profileType, profileId, loweredCaseType);

		ActionItemViewHolder.HolderSchema actionItemSchema =
			ActionItemViewHolder.getActionSchema("Add " + title, String.valueOf(R.drawable.add_icon_accent), baseUri);
		actionItemSchema.viewSize = "large";
		actionItemSchema.titleColor = this.mContext.getResources().getColor(R.color.app_primary_accent);
		return actionItemSchema;
	}

	/**
	 * Returns null for a null group; otherwise builds a row with the group name, the creator as
	 * subtitle and an icon picked from entity type and small image. A tap opens the group's
	 * dashboard relative to the source profile.
	 */
	public static ViewHolderBaseSchema getGroupItemHolderSchemaFromConnection(GroupProfileResponse backingData, Uri sourceUri) {
		if (backingData == null) {
			return null;
		}
		DefaultListItemViewHolder.HolderSchema schema = new DefaultListItemViewHolder.HolderSchema();
		schema.type = DefaultListItemViewHolder.class.getSimpleName();
		schema.title = backingData.entityName;

		schema.subTitle = backingData.createdBy;
		schema.imageUri = Utils.getEntityIcon(backingData.entityType, backingData.smallImageUri);
		schema.clickUri = NavigationHelper.getDashboardUri(NavigationHelper.getType(sourceUri),
			NavigationHelper.getId(sourceUri), backingData.entityType,
			backingData.objectId);
		schema.backingData = backingData;
		return schema;
	}

	/**
	 * Subtitle reads like "25 students". The icon is chosen by `classType`, while the dashboard
	 * link uses `entityType` and `objectId`.
	 */
	public static ViewHolderBaseSchema getClassItemHolderSchemaFromConnection(ClassProfileResponse backingData, Uri sourceUri) {
		DefaultListItemViewHolder.HolderSchema schema = new DefaultListItemViewHolder.HolderSchema();
		schema.type = DefaultListItemViewHolder.class.getSimpleName();
		String entityType = backingData.classType;
		String sourceEntityType = NavigationHelper.getType(sourceUri);
		String sourceEntityId = NavigationHelper.getId(sourceUri);
		schema.title = backingData.entityName;

		Gson gson = new Gson();
		schema.subTitle = backingData.studentsCount + " students";
		schema.clickUri = NavigationHelper.getDashboardUri(sourceEntityType, sourceEntityId,
			backingData.entityType, backingData.objectId);
		schema.backingData = backingData;
		schema.imageUri = Utils.getClassIcon(backingData.classType, backingData.smallImageUri);
		return schema;
	}
	/**
	 * Builds a "Payment" row whose tap opens the fee URI, with verb "get", for the profile type
	 * and id in `profileUri`.
	 */
	public static ViewHolderBaseSchema getPaymentActionItem(SchoolDashboardResponseV2 backingData, Uri profileUri) {
		DefaultListItemViewHolder.HolderSchema schema = new DefaultListItemViewHolder.HolderSchema();
		schema.type = DefaultListItemViewHolder.class.getSimpleName();
		schema.title = "Payment";

		schema.clickUri = NavigationHelper.getFeeUri(NavigationHelper.getType(profileUri),NavigationHelper.getId(profileUri),"get");
		schema.imageUri = String.valueOf(R.drawable.payment_icon_solid_circle);
		return schema;
	}

	/**
	 * Section headers share the body_text_3 colour so they read differently from the
	 * accent-coloured add actions.
	 */
	private ViewHolderBaseSchema getTitleActionItem(String title){
		ActionItemViewHolder.HolderSchema headerSchema = ActionItemViewHolder.getHeaderSchema(title);
		headerSchema.titleColor = this.mContext.getResources().getColor(R.color.body_text_3);
		return headerSchema;
	}

	/**
	 * Subtitle uses the first address as "locality, city", for example "Andheri, Mumbai". With no
	 * addresses it falls back to "area, cityName". The card has no click target.
	 */
	private ViewHolderBaseSchema getSchoolBasicCardViewHolderSchema(SchoolProfileResponse profileData) {
		SchoolVerticalCardViewHolder.HolderSchema schema = new SchoolVerticalCardViewHolder.HolderSchema();
		schema.type = SchoolVerticalCardViewHolder.class.getSimpleName();
		schema.title = profileData.entityName;

		if(profileData.addressList != null && profileData.addressList.size() > 0) {
			schema.subtitle = profileData.addressList.get(0).locality + ", " + profileData.addressList.get(0).city;
		} else {
			schema.subtitle = profileData.area + ", " + profileData.cityName;
		}
		schema.image = Utils.getEntityIcon(profileData.entityType, profileData.smallImageUri);
		schema.clickUri = null;
		schema.backingData = profileData;
		return schema;
	}

	@Override
	public Loader<Object> createLoader(int id, Uri uri, @Nullable Bundle args) {
		ResponseLoader loader = null;
		if (id == ModelQueryEnum.PROFILE_ID.getId()) {
			ResponseLoader.Query query = new ResponseLoader.Query();
			query.uri = uri;
			query.classType = new TypeToken<SchoolDashboardResponseV2>() {
			}.getType();
			loader = new ResponseLoader(this.mContext, query);
		}
		return loader;

	}

	@Override
	public QueryEnum[] getQueries() {
		return ModelQueryEnum.values();
	}

	@Override
	public boolean requestModelUpdate(UserActionEnum action, @Nullable Object context, @Nullable Bundle data) {
		if (action == ModelUserActionEnum.REMOVE) {
			String feedId = data.getString("feedId");
			return removeFeedObject(feedId);
		}
		return false;
	}

	/**
	 * Returns true as soon as the cloud call is queued; the outcome arrives later in the callback.
	 * On an error nothing is reported, and only success triggers a reload.
	 */
	public boolean removeFeedObject(String feedId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("entityType", "feed");
		params.put("entityId", feedId);
		ParseCloud.callFunctionInBackground("deleteObject", params, new FunctionCallback<ParseObject>() {
			@Override
			public void done(ParseObject parseObject, ParseException e) {
				if (e == null) {
					fireReloadEvent();
				}
			}
		});
		return true;
	}

	/**
	 * Each listener gets `RELOAD` with an empty Bundle and a null third argument.
	 */
	private void fireReloadEvent() {
		Bundle data = new Bundle();
		for (ModelEventsListener listener : mListeners) {
			listener.onModelUserActionFinished(ModelUserActionEnum.RELOAD,
				data, null);
		}
	}
}
