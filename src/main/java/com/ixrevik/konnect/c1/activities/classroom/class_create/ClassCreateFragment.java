/*
 * Shows a two-row form, a class name field and a set of class template tiles, and turns a save
 * press into a CREATE request. onCreateView builds the list, and tapping a template copies its
 * title into the name row. onSaveMenuButtonPressed validates the list, disables the save item and
 * sends the form data, with ctxType and ctxId from the intent URI, to every registered listener.
 * onUserActionComplete later reads the model's reply bundle, shows its message, and then either
 * finishes the activity or enables saving again.
 */
package com.ixrevik.konnect.c1.activities.classroom.class_create;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.DefaultSquareItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditOptionListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class ClassCreateFragment extends
		FragmentBase<ClassCreateModel> {

	/*
	 * Primary tag for logging.
	 */
	private static final String TAG = LogUtils.makeLogTag(ClassCreateFragment.class);

	public static int FragmentLayoutId = R.layout.class_create_frag;

	private RecyclerView mList;

	private LinearLayoutManager mListLayoutManager;

	private MixedListAdapter mListAdapter;

	private MixedDataListSchema mListData;

	private MenuItem mSaveMenuItem;
	
	int PICK_IMAGE_REQUEST = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(FragmentLayoutId, container, false);

		getActivity();

		mList = (RecyclerView) mRoot.findViewById(R.id.edit_list);

		// The layout manager is attached before setUpEditList swaps in the adapter.
		mListLayoutManager = new LinearLayoutManager(getContext());
		mList.setLayoutManager(mListLayoutManager);

		setUpEditList();

		return mRoot;
	}

	/**
	 * Builds the form's two rows. Their ids matter elsewhere: the click handler and the model find
	 * rows by "entityName" and "class_template".
	 */
	private void setUpEditList() {

		MixedDataListSchema dummy = new MixedDataListSchema();

		dummy.dataList = new ArrayList<ViewHolderBaseSchema>();

		EditTextListItemViewHolder.HolderSchema name = EditTextListItemViewHolder
				.getNameTemplate("Class Name");
		// The model writes each text row into the request JSON under its id, so this value is sent
		// under the key "entityName".
		name.id = "entityName";
		name.minLength = 2;
		dummy.dataList.add(name);

		EditOptionListItemViewHolder.HolderSchema options = ClassCreateFragment
				.getClassTemplateOptionsData();
		// The model reads the chosen template from the row with this id.
		options.id = "class_template";
		dummy.dataList.add(options);

		mListData = dummy;

		mListAdapter = new MixedListAdapter(getContext(), dummy);

		mList.swapAdapter(mListAdapter, false);

		mListAdapter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(View v, int position, Object viewObject,
					ViewHolderBase.UserActions action) {
				// Only CHECK actions on a template tile are handled; every other action is
				// ignored.
				if (!action.equals(ViewHolderBase.UserActions.CHECK))
					return; // nothing to handle

				// a checked template fills in its title as the class name
				DefaultSquareItemViewHolder.HolderSchema holderSchema = (DefaultSquareItemViewHolder.HolderSchema) viewObject;
				// backingData holds the ClassInfo set in getClassTemplateOptionsData. For example,
				// checking the "Preschool" tile sets the name row to "Preschool", and the user can
				// still edit it afterwards.
				ClassInfo cl = (ClassInfo) holderSchema.backingData;

				EditTextListItemViewHolder.HolderSchema nameHolder = (EditTextListItemViewHolder.HolderSchema) mListAdapter
						.getItemValueWithHolderId("entityName");
				nameHolder.value = cl.title;

				// Tells the adapter that this row's value changed, so the edited name is shown.
				mListAdapter.changed(nameHolder);
			}

		});
	}

	/*
	 * Builds the option list of the available class templates.
	 */
	public static EditOptionListItemViewHolder.HolderSchema getClassTemplateOptionsData() {

		EditOptionListItemViewHolder.HolderSchema returnData = new EditOptionListItemViewHolder.HolderSchema();

		returnData.type = EditOptionListItemViewHolder.class.getSimpleName();
		returnData.id = "class_template";
		returnData.title = "CHOOSE TEMPLATE";
		// The option row itself carries no backing data; the model reads the chosen tile from its
		// selectedItem instead.
		returnData.backingData = null;

		returnData.optionsData = new MixedDataListSchema();
		returnData.optionsData.dataList = new ArrayList<ViewHolderBaseSchema>();

		// Nine fixed templates, each with a type, a display title and an age range. For example,
		// "Toddler" covers ages 2 to 3.
		List<ClassInfo> classes = new ArrayList<ClassCreateFragment.ClassInfo>();
		
		classes.add(new ClassInfo("daycare","Day Care",2,5));
		classes.add(new ClassInfo("toddler","Toddler",2,3));
		classes.add(new ClassInfo("preschool","Preschool",3,4));
		classes.add(new ClassInfo("nursery","Nursery",4,5));
		classes.add(new ClassInfo("kindergarten","Kindergarten",4,6));
		classes.add(new ClassInfo("pp1","PP1",4,5));
		classes.add(new ClassInfo("pp2","PP2",5,6));
		classes.add(new ClassInfo("lkg","LKG",4,5));
		classes.add(new ClassInfo("ukg","UKG",5,6));
		
		DefaultSquareItemViewHolder.HolderSchema temp;
		
		for(ClassInfo cl : classes){
			
			// Each tile starts from getSampleData's defaults. Its title, thumbnail (looked up by
			// the template type) and backingData are then overwritten.
			temp = (DefaultSquareItemViewHolder.HolderSchema) DefaultSquareItemViewHolder.getSampleData();			
			
			temp.title = cl.title;
			temp.imageUri = Utils.getClassThumbnail(cl.type);
			temp.backingData = cl;	
			returnData.optionsData.dataList
			.add(temp);
			
		}

		// The option row is marked valid from the start. A missing choice is caught by the model's
		// null check, which replies "Please Choose a Template".
		returnData.isValid = true;

		return returnData;
	}

	@Override
	public void onResume() {
		super.onResume();
		manageAppBarAndFragmentOverlap(R.id.main_content);
	}

	@Override
	public Uri getDataUri(QueryEnum query) {
		// The model declares no queries, so there is no data URI to give.
		return Uri.EMPTY;
	}

	@Override
	public void displayData(ClassCreateModel data, QueryEnum query) {
		// do nothing, currently no views bind to data
	}

	@Override
	public void displayErrorMessage(QueryEnum query) {
		// do nothing for the time being.
	}

	/**
	 * Requires mSaveMenuItem, which is only set in onSaveMenuButtonPressed, so call this only
	 * after a save press.
	 */
	public void disableSaveButton() {
		mSaveMenuItem.setEnabled(false);
		showProgressBar();
	}

	/**
	 * Has the same precondition as disableSaveButton; it is reached only after a save press has
	 * stored the item.
	 */
	public void enableSaveButton() {
		mSaveMenuItem.setEnabled(true);
		hideProgressBar();
	}
	
	/**
	 * Reads the current text of the row with the given holder id from the adapter's list.
	 */
	public String getEditTextValue(String id) {
		String returnValue = null;
		
		ViewHolderBaseSchema temp = mListAdapter.getItemValueWithHolderId(id);
		
		returnValue = EditTextListItemViewHolder.getValue(temp);		
		
		return returnValue;
	}

	/**
	 * Runs when the create menu item is tapped. If validation fails it shows a toast and sends
	 * nothing; otherwise it disables the item, so further taps have no effect until a reply
	 * arrives.
	 */
	public void onSaveMenuButtonPressed(MenuItem item) {

		// Stored before validation so that disableSaveButton and enableSaveButton can act on this
		// item later.
		this.mSaveMenuItem = item;

		
		boolean isValid = mListAdapter.validateList();

		hideKeyboard();

		if (isValid == false) {
			Toast.makeText(getActivity(), "Invalid input", Toast.LENGTH_LONG)
					.show();
			return;
		}

		disableSaveButton();

		// The adapter's data list is the entity; the model casts it to MixedDataListSchema and
		// looks rows up by id.
		fireOnConnectionStateChangeEvent(mListAdapter.getData());
	}

	private void fireOnConnectionStateChangeEvent(Object entity) {
		// When the fragment is not attached, nothing is sent.
		if (!isAdded()) {
			return;
		}
		UserActionEnum event = ModelUserActionEnumBase.CREATE;
		Bundle returnData = new Bundle();

		// The model copies these two strings into the request JSON.
		returnData.putString("ctxType", NavigationHelper.getType(mIntentUri));
		returnData.putString("ctxId", NavigationHelper.getId(mIntentUri));

		// Every registered listener receives the same event, entity and bundle.
		for (UpdatableView.UserActionListener listener : mListeners) {
			listener.onUserAction(event, entity, returnData);
		}
	}

	@Override
	public void onUserActionComplete(UserActionEnum operation,
			Bundle callbackData) {
		// The result can arrive after the user has left the screen.
		if (getActivity() == null) {
			return;
		}
		// Only a CREATE result that carries a bundle is handled; the keys match those written by
		// the model's fireCreationEvent.
		if (operation == ModelUserActionEnumBase.CREATE
				&& callbackData != null) {
			boolean isSuccess = callbackData.getBoolean("isSuccess");
			String statusCode = callbackData.getString("statusCode");
			String statusMsg = callbackData.getString("statusMsg");

			// On success the list is disabled so the form cannot change before the screen closes;
			// on failure the save item is enabled again for a retry.
			if (isSuccess) {
				mListAdapter.disableList();
			} else {
				enableSaveButton();
			}
			if (mProgresssBar != null) {
				mProgresssBar.setVisibility(View.GONE);
				getActivity().setProgressBarIndeterminateVisibility(false);
			}

			// Shows the model's message, for example "Please Choose a Template" when no tile was
			// checked.
			Toast.makeText(getActivity(), statusMsg, Toast.LENGTH_LONG).show();

			if (isSuccess) {
				getActivity().finish();
			}

		}
	}
	
	
	/**
	 * Describes one class template. Its type selects the thumbnail and is sent as classType, and
	 * its title fills the name row.
	 */
	public static class ClassInfo{
		public String type;
		public String title;
		public int minAge;
		public int maxAge;
		
		public ClassInfo(String ty, String tiT, int minA, int maxA) {
			this.type = ty;
			this.title = tiT;
			this.minAge = minA;
			this.maxAge = maxA;
		}
		
		/**
		 * Leaves the strings null and both ages 0.
		 */
		public ClassInfo(){
			
		}
	}

}
