/*
 * Builds the user options screen as one mixed RecyclerView list. When the profile query returns,
 * displayData stores the profile and assembles a profile row, a Favorites section and a Settings
 * section from view-holder schemas, then hands them to a new MixedListAdapter. getDataUri reads
 * the context and profile type/id from the intent URI into fields, and the item builders reuse
 * those fields to form their navigation URIs. Separately, a Facebook CallbackManager is created
 * with the view and fed by onActivityResult, and a successful login stores the share token on the
 * current Parse user.
 */
package com.ixrevik.konnect.c1.activities.user_dashboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.common.AppApplication;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.schemas.parse.UserObject;
import com.ixrevik.konnect.c1.schemas.response.User.UserProfileResponse;
import com.ixrevik.konnect.c1.ui.widget.ConnectUsingCodeDialog;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DefaultListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.FacebookFeedShareOptionsViewHolder;
import com.ixrevik.konnect.c1.viewholders.ToggleSwitchActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserOptionsFragment extends FragmentBase<UserOptionsModel> {

	private static final String TAG = LogUtils.makeLogTag(UserOptionsFragment.class);

	private RecyclerView mListView;
	private LinearLayoutManager mListLayoutManager;
	private RecyclerView.Adapter mListAdapter;
	private MixedDataListSchema mListData;
	/**
	 * Profile set by displayData; while it is still null, getProfileItem returns null.
	 */
	private UserProfileResponse mDashboardData;
	/**
	 * These four identifiers are filled by getDataUri from the intent URI and read by the item
	 * builders, so built items carry whatever values were set at that point.
	 */
	private String mCtxType;
	private String mCtxId;
	private String mProfileId;
	private String mProfileType;
	/**
	 * Created in onCreateView and fed by onActivityResult; it routes Facebook login results to the
	 * callback registered in registerFacebookLoginCallbacks.
	 */
	CallbackManager callbackManager;
	List<String> permissionList = Arrays.asList("manage_pages","publish_pages");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.simple_list_frag, container, false);
		getActivity();
		mListView = (RecyclerView) layout.findViewById(R.id.list);
		// set the layout manager
		mListLayoutManager = new LinearLayoutManager(getContext());
		mListView.setLayoutManager(mListLayoutManager);

		// The manager must exist before registration, because the login callback is bound to this
		// instance.
		callbackManager = CallbackManager.Factory.create();
		registerFacebookLoginCallbacks();

		return layout;

	}

	/**
	 * Returns null when no profile has arrived, and the caller then skips both the profile row and
	 * its divider. Otherwise a tap opens the profile's about page, and the edit URI limits editing
	 * to the image and name fields.
	 */
	private DefaultListItemViewHolder.HolderSchema getProfileItem() {
		if (mDashboardData == null) {
			return null;
		}

		DefaultListItemViewHolder.HolderSchema schema = new DefaultListItemViewHolder.HolderSchema();
		schema.type = DefaultListItemViewHolder.class.getSimpleName();
		schema.title = mDashboardData.entityName;
		schema.imageUri = Utils.getEntityIcon(mDashboardData.entityType,
				mDashboardData.smallImageUri);
		schema.subTitle = "View profile info";
		schema.backingData = mDashboardData;
		schema.clickUri = NavigationHelper.getDashboardUri(mCtxType, mCtxId,
				mProfileType, mProfileId, "about");

		List<String> editParamList = new ArrayList<>();
		editParamList.add("smallImageUri");
		editParamList.add("entityName");
		Uri editUri = NavigationHelper.getItemEditActivityUri(mProfileType, mProfileId
				, false, editParamList);

		schema.editUri = editUri;

		return schema;


	}

	private ViewHolderBaseSchema getGroupActionItem() {
		Uri actionUri = NavigationHelper.getConnectionUri(mCtxType, mCtxId, mProfileType, mProfileId,
				"groups");
		ViewHolderBaseSchema schema = ActionItemViewHolder.getActionSchema(
				"Groups", String.valueOf(R.drawable.group_icon_solid_circle), actionUri);

		return schema;
	}

	private ViewHolderBaseSchema getEventActionItem() {
		Uri actionUri = NavigationHelper.getDashboardUri(mCtxType, mCtxId, mProfileType, mProfileId);
		ViewHolderBaseSchema schema = ActionItemViewHolder.getActionSchema(
				"Events", String.valueOf(R.drawable.event_icon_solid_circle), actionUri);

		return schema;
	}

	private ViewHolderBaseSchema getCreateFranchiseActionItem() {
		Uri actionUri = NavigationHelper.getCreateUri(null, null, mCtxType, mCtxId,
				"franchise");

		ViewHolderBaseSchema schema = ActionItemViewHolder.getActionSchema(
				"Create Franchiser", String.valueOf(R.drawable.franchise_create_icon_solid_circle), actionUri);

		return schema;
	}

	/**
	 * Unlike the other actions, this item carries a click callback instead of a URI, so a tap
	 * opens a ConnectUsingCodeDialog in place.
	 */
	private ViewHolderBaseSchema getEnterCodeActionItem() {

		OnItemClickListener actionCb = new OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position, Object obj, ViewHolderBase.UserActions action) {
				ConnectUsingCodeDialog dialog = new ConnectUsingCodeDialog(getContext());
				dialog.show();
			}
		};
		ViewHolderBaseSchema schema = ActionItemViewHolder.getActionSchema(
				"Connect with code", String.valueOf(R.drawable.connection_code_icon_solid_circle), actionCb);

		return schema;
	}

  private ViewHolderBaseSchema getEmailOptInActionItem() {

    // The toggle starts from the current Parse user's stored opt-in flag; the string key is passed
    // to the view holder as given.
    UserObject currentUser = (UserObject) ParseUser.getCurrentUser();
    boolean optInVal  = currentUser.optedInForEmails();

    ViewHolderBaseSchema schema = ToggleSwitchActionItemViewHolder.getActionSchema(
        "Opt-in for email updates",
        String.valueOf(R.drawable.email_optin_icon_solid_circle),
        optInVal,
        "email_updates_subscription");

    return schema;
  }

    private ViewHolderBaseSchema getSocialFeedsToggleButton() {

        ViewHolderBaseSchema schema = new FacebookFeedShareOptionsViewHolder.HolderSchema();
        // The type is set to the view holder's simple class name, the same form getProfileItem
        // uses.
        schema.type = FacebookFeedShareOptionsViewHolder.class.getSimpleName();

        schema.clickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, Object obj, ViewHolderBase.UserActions action) {

            }
        };
        return schema;
    }

  private ViewHolderBaseSchema getLogoutActionItem() {

    // Logout is expressed as a command URI, not a screen URI.
    Uri actionUri = NavigationHelper.getCommandUri(
        "logout");

    ViewHolderBaseSchema schema = ActionItemViewHolder.getActionSchema(
        "Logout", String.valueOf(R.drawable.logout_icon_solid_circle), actionUri);

    return schema;
  }

  private ViewHolderBaseSchema getChangePasswordActionItem() {

    // Opens a list-item edit screen for the profile's password field.
    Uri actionUri = NavigationHelper.getListItemEditActivityUri(mProfileType, mProfileId, false,
        "password",
        "password", null);

    ViewHolderBaseSchema schema = ActionItemViewHolder.getActionSchema(
        "Change Password", String.valueOf(R.drawable.lock_icon_solid_circle), actionUri);

    return schema;
  }

	/**
	 * Section header whose title is drawn in the body_text_3 colour.
	 */
	private ViewHolderBaseSchema getTitleActionItem(String title) {
		ActionItemViewHolder.HolderSchema schema = ActionItemViewHolder.getHeaderSchema(title);
		schema.titleColor = getResources().getColor(R.color.body_text_3);
		return schema;
	}

	@SuppressWarnings("Convert2streamapi")
	private List<ViewHolderBaseSchema> getFavoriteItems() {

	    ViewHolderBaseSchema events = getEventActionItem();
		List<ViewHolderBaseSchema> favoriteItems = new ArrayList<>();

		favoriteItems.add(getTitleActionItem(
				"Favorites"));
		favoriteItems.add(getGroupActionItem());
		UserObject currentUser = (UserObject) ParseUser.getCurrentUser();
		// Create Franchiser appears only for super admins. Favorites then has 5 rows (header,
		// Groups, Create Franchiser, Connect with code, divider), and otherwise 4.
		boolean showCreateFranchiseOption = currentUser.isSuperAdmin();
		if (showCreateFranchiseOption) {
			favoriteItems.add(getCreateFranchiseActionItem());
		}
		favoriteItems.add(getEnterCodeActionItem());
		favoriteItems.add(DividerItemViewHolder.getDividerData());

		return favoriteItems;
	}

	private List<ViewHolderBaseSchema> getSettingsItems() {

		List<ViewHolderBaseSchema> settingsItems = new ArrayList<>();

		settingsItems.add(getTitleActionItem(
				"Settings"));
        // Change Password is offered only when the profile's loginType is null; any set value
        // hides it. This reads the profile stored by displayData.
        if (mDashboardData.loginType == null) {
            settingsItems.add(getChangePasswordActionItem());
        }
		settingsItems.add(getEmailOptInActionItem());
		settingsItems.add(getLogoutActionItem());
		settingsItems.add(DividerItemViewHolder.getDividerData());


		return settingsItems;
	}

	@SuppressWarnings("ConstantConditions")
	private MixedDataListSchema getMixedDataFromLoaderData() {

		MixedDataListSchema mixedData = new MixedDataListSchema();
		mixedData.dataList = new ArrayList<>();

		// Get the profile and show it
		DefaultListItemViewHolder.HolderSchema profileItem = getProfileItem();
		if (profileItem != null) {
			mixedData.dataList.add(profileItem);
			mixedData.dataList.add(DividerItemViewHolder.getDividerData());
		}

		List<ViewHolderBaseSchema> favoritesItems = getFavoriteItems();
		mixedData.dataList.addAll(favoritesItems);

        List<ViewHolderBaseSchema> settingsItems = getSettingsItems();
        mixedData.dataList.addAll(settingsItems);

		return mixedData;
	}

	private void registerFacebookLoginCallbacks() {
		// Binds the login callback to callbackManager; results arrive only once onActivityResult
		// forwards them.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult loginResult) {
							Log.d(TAG, "Login successful");
							AccessToken accessToken = loginResult.getAccessToken();
							UserObject user = (UserObject) ParseUser.getCurrentUser();
							// On success the token string is stored on the current Parse user and
							// saved in the background. The resulting toasts use the application
							// context rather than the fragment's.
							user.setFacebookShareAccessToken(accessToken.getToken());
							user.saveInBackground(new SaveCallback() {
								@Override
								public void done(ParseException e) {
									if (e == null) {
										Toast.makeText(AppApplication.appContext, "Logged in successfully.",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(AppApplication.appContext,
												"Error updating user. Please try later.", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}

						@Override
						public void onCancel() {
							Log.d(TAG, "Login cancelled");
						}

						@Override
						public void onError(FacebookException error) {
							Log.d(TAG,"Login Error. Please try again later.");

						}
					});
	}


	@Override
	public void displayData(UserOptionsModel model, QueryEnum queryE) {
		// Only the profile query is handled; any other query enum is ignored.
		if (queryE == UserOptionsModel.ModelQueryEnum.PROFILE_ID) {
			mDashboardData = model.getProfileData();
			getMixedDataFromLoaderData();

			// A fresh adapter is built from the new list each time and swapped in. Passing false
			// leaves the existing item views to the RecyclerView instead of forcing them to be
			// recycled.
			mListData = getMixedDataFromLoaderData();
			mListAdapter = new MixedListAdapter(getContext(), mListData);
			mListView.swapAdapter(mListAdapter, false);
			((MixedListAdapter) mListAdapter).setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(View v, int position, Object obj, ViewHolderBase.UserActions
						action) {

				}

			});
		}
	}

	@Override
	public Uri getDataUri(QueryEnum queryE) {
		final Uri defUri = Uri.EMPTY;
		Uri queryUri = defUri;

		// Besides building the query URI, this stores the context and profile identifiers that the
		// item builders read later.
		mCtxType = NavigationHelper.getCtxType(mIntentUri);
		mCtxId = NavigationHelper.getCtxId(mIntentUri);
		mProfileType = NavigationHelper.getType(mIntentUri);
		mProfileId = NavigationHelper.getId(mIntentUri);

		// Any query other than PROFILE_ID gets Uri.EMPTY.
		queryUri = queryE == UserOptionsModel.ModelQueryEnum.PROFILE_ID
				? NavigationHelper.getProfileUri(mCtxType,
				mCtxId, mProfileType, mProfileId)
				: defUri;

		return queryUri;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This forwarding is what delivers Facebook login results to the callback registered in
		// registerFacebookLoginCallbacks.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
