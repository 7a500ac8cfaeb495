/*
 * Lets the user search the loaded membership candidates (users and roles), collect picks in a
 * removable list, and save them as new connections. When the model's data arrives, displayData
 * turns the response into a search-suggest MatrixCursor, held in mSearchCursor. Each change to the
 * search text filters that cursor in memory into a new cursor for the results list. Rows whose id
 * is already selected or already a member are left out. Tapping a result decodes its JSON extra
 * data back into a SearchItemSchema and appends it to the selected list. Save sends that list,
 * plus a context bundle, to the user-action listeners; completion re-enables the button, shows a
 * toast and closes the activity.
 */
package com.ixrevik.konnect.c1.activities.connection.add_connections;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.search.SearchCursorAdapter;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.datalayer.synchandlers.SearchSuggestHandler;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Common.MembershipCandidatesResponse;
import com.ixrevik.konnect.c1.schemas.response.Common.RoleMeta;
import com.ixrevik.konnect.c1.schemas.response.Common.SearchItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Common.UserPermissionMeta;
import com.ixrevik.konnect.c1.schemas.response.User.UserProfileResponse;
import com.ixrevik.konnect.c1.util.ImageLoader;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.DefaultRemovableListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for adding connections to an entity
 */
public class ConnectionAddFragment extends FragmentBase<ConnectionAddModel>
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String SELECTION =
            SearchManager.SUGGEST_COLUMN_TEXT_1 + " LIKE ?" + " AND " + SearchManager.SUGGEST_COLUMN_TEXT_2 + "=?";
    private static final String TAG = LogUtils.makeLogTag(ConnectionAddFragment.class);
    private static final String ARG_QUERY = "query";

    /**
     * Selected Members list Views
     */
    private MixedListAdapter mSelectedAdapter;
    /**
     * Holds DefaultRemovableListItemViewHolder.HolderSchema entries whose backingData is a
     * SearchItemSchema; doesIntentExists and the model both cast to these types.
     */
    MixedDataListSchema mSelectedConnectionList;
    /**
     * Existing Members list Views
     */
    List<UserPermissionMeta> mExistingConnectionList;
    private RecyclerView mSelectedListView;
    private String mProfileType;
    private Uri mIntentUri;
    private String mProfileId;
    private String mCtxId;
    private String mCtxType;
    /**
     * The last query that was filtered against loaded data; setupSearchView puts it back in the
     * search box if it is non-empty.
     */
    private String mQuery = "";
    private SearchCursorAdapter mResultsAdapter;
    private ListView mSearchResults;
    private CardView mSearchResultsWrapper;
    private SearchView mSearchView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private MembershipCandidatesResponse membershipCandidatesResponse;
    /**
     * The full, unfiltered candidate cursor; it stays null until displayData receives the
     * CONNECTION_OWNER_ID result.
     */
    private Cursor mSearchCursor;
    /**
     * Kept from the save press so onUserActionComplete can re-enable it.
     */
    private MenuItem mSaveMenuItem;

    @Override
    public Context getContext() {
        return getActivity();
    }

    /*==================================================================================================================*
   *                          Override Methods
   *===================================================================================================================*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.connection_add_frag, container, false);

        // list views
        Context context = this.getActivity();
        mSelectedListView = (RecyclerView) rootView.findViewById(R.id.selected_list);
        // One vertical span makes the staggered grid act as a plain list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mSelectedListView.setLayoutManager(mStaggeredLayoutManager);
        mImageLoader = new ImageLoader(getActivity());

        mSearchView = (SearchView) rootView.findViewById(R.id.search_view);
        setupSearchView();
        mSearchResultsWrapper = (CardView) rootView.findViewById(R.id.search_results_wrapper);
        mSearchResults = (ListView) rootView.findViewById(R.id.search_results);
        // Each suggest column in from fills the view id at the same index in to: icon, title, then
        // subtitle.
        String[] from = new String[]{"suggest_icon_1", "suggest_text_1", "suggest_text_2"};
        int[] to = new int[]{R.id.search_icon, R.id.search_result, R.id.search_subresult};
        mResultsAdapter =
                new SearchCursorAdapter(getContext(), R.layout.list_item_search_result, null, from, to, 0);
        mSearchResults.setAdapter(mResultsAdapter);
        mSearchResults.setOnItemClickListener(this);

        // The adapter wraps this same schema object. Save and the duplicate check read
        // mSelectedConnectionList.dataList directly, not the adapter.
        mSelectedConnectionList = new MixedDataListSchema();
        mSelectedConnectionList.dataList = new ArrayList<Object>();
        mSelectedAdapter = new MixedListAdapter(getContext(), mSelectedConnectionList);
        mSelectedListView.swapAdapter(mSelectedAdapter, false);
        mSelectedAdapter.setOnItemClickListener(
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            View view, int position, Object backingData, ViewHolderBase.UserActions action) {
                        // Only the REMOVE action is handled; any other action on a selected row is
                        // ignored.
                        if (action == ViewHolderBase.UserActions.REMOVE) {
                            mSelectedAdapter.delete(position);
                        }
                    }
                });
        return rootView;
    }


    @Override
    public void onClick(View view) {
        view.getId();
    }

    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        // The searchable configuration is taken from the hosting activity's component.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        mSearchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default
        mSearchView.setIconified(true);
        mSearchView.setQueryHint("Type connection name...");
        mSearchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    // Submitting only hides the keyboard, because filtering already runs on every
                    // text change.
                    public boolean onQueryTextSubmit(String query) {
                        // Hide input method (keyboard)
                        mSearchView.clearFocus();
                        return true;
                    }

                    public boolean onQueryTextChange(String newText) {
                        // Filters the loaded candidates on each keystroke. Empty text hides the
                        // results.
                        searchInMemoryFor(newText, false);
                        return true;
                    }
                });

        mSearchView.setOnCloseListener(
                new SearchView.OnCloseListener() {
                    @Override
                    public boolean onClose() {
                        mSearchResultsWrapper.setVisibility(View.GONE);
                        // Returning false lets SearchView go on with its default close behaviour
                        // after the results are hidden.
                        return false;
                    }
                });


        // If a query already exists, show it in the query text box.
        if (!TextUtils.isEmpty(mQuery)) {
            mSearchView.setQuery(mQuery, false);
        }
    }

    /**
     * Case-insensitive substring match on the title column; for example, "tea" matches "Design
     * Team" because both are lowercased first. If mSearchCursor is null or empty, nothing is
     * swapped and mQuery is not updated, so the previous results stay as they were.
     */
    private void searchInMemoryFor(String query, boolean forceReset) {
        Bundle args = new Bundle(1);
        // Empty or null text hides the results unless forceReset asks to filter anyway.
        if ((query == null || query.isEmpty()) && !forceReset) {
            mSearchResultsWrapper.setVisibility(View.GONE);
            return;
        }
        MatrixCursor filteredCursor = new MatrixCursor(AppContentContract.SearchSuggest.PROJECTION);
        String title;
        String id;
        if (mSearchCursor != null && mSearchCursor.moveToFirst()) {
            do {
                title =
                        mSearchCursor.getString(
                                mSearchCursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
                // Rows with no title are skipped; in a do-while, continue jumps to the moveToNext
                // condition, so the cursor still advances.
                if (title == null) {
                    continue;
                } else {
                    title = title.toLowerCase();
                }
                id = mSearchCursor.getString(mSearchCursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
                // Already-picked and existing members are left out, so the same id cannot be
                // picked twice from the results.
                if (title.contains(query.toLowerCase()) && !doesIntentExists(id)) {
                    // The whole row is copied, including the JSON extra data that onItemClick
                    // later decodes.
                    filteredCursor.addRow(SearchSuggestHandler.cloneCurrentRowAtCursor(mSearchCursor));
                }
            } while (mSearchCursor.moveToNext());

            mResultsAdapter.swapCursor(filteredCursor);
            // The results card is shown only when at least one row matched.
            mSearchResultsWrapper.setVisibility(filteredCursor.getCount() > 0 ? View.VISIBLE : View.GONE);
            mQuery = query;
        }
    }

    /**
     * Users are added before roles, so user results come first. The column names are the string
     * values of the SearchManager suggest constants. _id stays null in each row because
     * getCursorFromSearchItem fills only the five suggest columns.
     */
    private Cursor getSearchCursorFromResponse(MembershipCandidatesResponse membershipCandidatesResponse) {
        MatrixCursor userCursor = new MatrixCursor(new String[]{"_id"
                , "suggest_text_1"
                , "suggest_text_2"
                , "suggest_icon_1"
                , "suggest_intent_data_id"
                , "suggest_intent_extra_data"});

        for (UserProfileResponse userData : membershipCandidatesResponse.userList) {
            userCursor.addRow(getCursorFromSearchItem(userCursor, getSearchItemFromUserData(userData)));
        }

        for (RoleMeta roleMeta : membershipCandidatesResponse.roleMetaList) {
            userCursor.addRow(getCursorFromSearchItem(userCursor, getSearchItemFromRoleMeta(roleMeta)));
        }

        return userCursor;
    }

    /**
     * Compares the id against selected items first, then against existing members, and returns on
     * the first match.
     */
    private boolean doesIntentExists(String id) {
        SearchItemSchema intentData;

        //match with selected items
        for (DefaultRemovableListItemViewHolder.HolderSchema holderSchema
                : (List<DefaultRemovableListItemViewHolder.HolderSchema>) mSelectedConnectionList.dataList) {
            intentData = (SearchItemSchema) holderSchema.backingData;
            if (intentData.objectId.equals(id)) {
                return true;
            }
        }

        //match with existing items
        if (mExistingConnectionList != null) {
            for (UserPermissionMeta permissionMeta : mExistingConnectionList) {
                if (permissionMeta.objectId.equals(id)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Users show their entity name as the title and their entity type as the subtitle.
     */
    public static SearchItemSchema getSearchItemFromUserData(UserProfileResponse userData) {
        SearchItemSchema ret = new SearchItemSchema();
        ret.objectId = userData.objectId;
        ret.entityType = userData.entityType;
        ret.entityName = userData.entityName;
        ret.smallImageUri = userData.smallImageUri;
        ret.title = userData.entityName; // name will be displayed in search item card
        ret.subTitle = userData.entityType; // entity type will be displayed in search item card
        return ret;
    }


    /**
     * A role's name serves as its objectId, so postGroupDataToServer sends the name as the role
     * id.
     */
    public static SearchItemSchema getSearchItemFromRoleMeta(RoleMeta role) {
        SearchItemSchema ret = new SearchItemSchema();
        ret.objectId = role.name; // role name present here will be sent to backend for adding to group
        ret.entityType = "role"; // resource type
        ret.entityName = role.name;
        ret.smallImageUri = role.roleEntityIcon; // icon of the resource
        ret.title = Utils.getEntityTitleFromEntityType(role.roleEntityType) + " " + role.roleMembersTitle; // groups of resource will be displayed in search item card
        ret.subTitle = role.roleEntityName; // resource name will be displayed in search item card

        return ret;
    }

    /**
     * Builds a row sized to the cursor's column count and places each value by column index. The
     * cursor must have all five suggest columns. The whole item is also stored as JSON so it can
     * be rebuilt exactly on click.
     */
    public static Object[] getCursorFromSearchItem(
            Cursor cursor, SearchItemSchema suggestData) {
        Object[] ret = new Object[cursor.getColumnCount()];

        ret[cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)] = suggestData.title;

        ret[cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)] = suggestData.subTitle;

        ret[cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1)] = suggestData.smallImageUri;

        ret[cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)] = suggestData.objectId;

        ret[cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)] =
                Utils.toJson(suggestData, SearchItemSchema.class);

        return ret;
    }

    private void fireOnConnectionStateChangeEvent(List<Object> connectionsToAdd) {
        // Once the fragment is detached, nothing is sent.
        if (!isAdded()) {
            return;
        }
        ConnectionAddModel.ModelUserActionEnum action;
        action = ConnectionAddModel.ModelUserActionEnum.UPDATE_CONNECTIONS;
        // bundle has action source context and destination in case further info is needed
        Bundle metadata = new Bundle();
        metadata.putString("ctxType", mCtxType);
        metadata.putString("ctxId", mCtxId);
        metadata.putString("entityType", mProfileType);
        metadata.putString("entityId", mProfileId);

        // make call to listeners
        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(action, connectionsToAdd, metadata);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // setQuery with empty text fires onQueryTextChange, which only hides the results and
        // leaves the adapter's cursor as it is. As a result, position still indexes the filtered
        // rows read below.
        mSearchResultsWrapper.setVisibility(View.GONE);
        mSearchView.setQuery("", false);

        Cursor cursor = mResultsAdapter.getCursor();
        cursor.moveToPosition(position);
        String extraData = SearchSuggestHandler.getSuggestDataFromCursor(cursor).intent_extra_data;
        SearchItemSchema suggestData = Utils.fromJson(extraData, SearchItemSchema.class);

        String entityType = NavigationHelper.getCustomPath1(mIntentUri);
        // Once appended, the item's id makes doesIntentExists exclude it from later searches.
        mSelectedAdapter.insertAtEnd(getDefaultListItemHolderSchemaFromConnection(suggestData));
    }

    public ViewHolderBaseSchema getDefaultListItemHolderSchemaFromConnection(SearchItemSchema searchItem) {
        DefaultRemovableListItemViewHolder.HolderSchema ret = new DefaultRemovableListItemViewHolder.HolderSchema();
        ret.type = DefaultRemovableListItemViewHolder.class.getSimpleName();
        ret.title = searchItem.title;
        // The icon is picked by Utils.getEntityIcon from the entity type and the item's small
        // image Uri.
        ret.imageUri = Utils.getEntityIcon(searchItem.entityType, searchItem.smallImageUri);
        ret.clickUri = null;  // there is no click intent for this viewHolder
        // backingData keeps the full SearchItemSchema; the model reads its entityType and objectId
        // on save.
        ret.backingData = searchItem;
        ret.subTitle = searchItem.subTitle;
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    /*==================================================================================================================*
   *                          Base Override Methods
   *===================================================================================================================*/
    @Override
    public void displayData(ConnectionAddModel member, QueryEnum query) {
        // Only the candidates query is handled. The new cursor shows in results from the next text
        // change onward.
        if (query == ConnectionAddModel.ModelQueryEnum.CONNECTION_OWNER_ID) {
            membershipCandidatesResponse = member.getConnections();
            mSearchCursor = getSearchCursorFromResponse(membershipCandidatesResponse);
        }
    }

    @Override
    public Uri getDataUri(QueryEnum request) {
        // Any other query gets Uri.EMPTY.
        Uri ret = Uri.EMPTY;
        if (request == ConnectionAddModel.ModelQueryEnum.CONNECTION_OWNER_ID) {
            // The connection type comes from the profile type and the entity type taken from the
            // intent path. With the profile type and id, it builds the content Uri for the loader.
            String entityType2 = NavigationHelper.getCustomPath1(mIntentUri);
            String connectionType = Utils.getConnectionTypeFromEntity1ToEntity2(mProfileType, entityType2);
            ret = AppContentContract.Connection.buildUri(mProfileType, mProfileId, connectionType);
        }
        return ret;
    }

    @Override
    public void setIntentUri(Uri intentUri) {
        mIntentUri = intentUri;
        // set context type and id
        if (intentUri != null) {
            mCtxType = NavigationHelper.getCtxType(intentUri);
            mCtxId = NavigationHelper.getCtxId(intentUri);
            mProfileId = NavigationHelper.getId(intentUri);
            mProfileType = NavigationHelper.getType(intentUri);
        }
    }

    public void onSaveMenuButtonPressed(MenuItem item) {
        // The item is stored even when nothing is selected, so later code has a reference to it.
        mSaveMenuItem = item;
        // With an empty selection, the press does nothing: no progress bar and no event.
        if (mSelectedConnectionList.dataList.size() < 1) {
            return;
        }
        // The button stays disabled until onUserActionComplete, which blocks repeat submissions
        // while the request runs.
        mSaveMenuItem.setEnabled(false);
        showProgressBar();
        // fire onUpdate event
        fireOnConnectionStateChangeEvent(mSelectedConnectionList.dataList);
    }

    @Override
    public void onUserActionComplete(UserActionEnum action, Bundle result) {
        if (action == ConnectionAddModel.ModelUserActionEnum.UPDATE_CONNECTIONS) {
            // This re-enables the item stored by onSaveMenuButtonPressed.
            mSaveMenuItem.setEnabled(true);
            Toast.makeText(getActivity(), "Added successfully", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
        // The progress bar is hidden for every completed action, not only UPDATE_CONNECTIONS.
        hideProgressBar();
    }

    private interface SearchSuggestQuery {
        int TOKEN = 0x4;
    }
}
