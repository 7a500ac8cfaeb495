package com.ixrevik.konnect.c1.activities.search;

import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.datalayer.synchandlers.SearchSuggestHandler;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.util.NavigationHelper;

/**
 * A full screen activity which allows the user to search. After every change
 * in the search query a loader fetches matching suggestions from the content
 * provider. To display search results a list is created using a
 * {@link SearchCursorAdapter} and the views
 * {@link R.layout#search_fullpage_activity} and
 * {@link R.layout#list_item_search_result}.
 */
public class SearchActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    public static final String CONTENT_AUTHORITY = "com.ixrevik.konnect.c1";
    /**
     * Base Uri for this authority. Suggestions themselves are queried from
     * AppContentContract.SearchSuggest.CONTENT_URI.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    /**
     * Intent extra used to pre-populate the search with a query String.
     */
    private static final String ARG_QUERY = "query";
    private static final String TAG = "makeLogTag(\"SearchActivity\")";
    private static final String SCREEN_LABEL = "Search";
    /**
     * The query is bound as-is, with no % added. Under SQL LIKE it therefore matches whole values
     * only, unless the typed text itself contains % or _.
     */
    private static final String SELECTION = SearchManager.SUGGEST_COLUMN_TEXT_1 + " LIKE ?";
    /**
     * The adapter connecting the cursor delivered by the loader to the
     * {@link ListView} of results.
     */
    private SearchCursorAdapter mResultsAdapter;
    /** The query that is being executed currently. */
    private String mQuery = "";
    /**
     * An {@link ListView} showing the search results, using
     * {@link R.layout#list_item_search_result} as the item layout.
     */
    private ListView mSearchResults;
    /**
     * The {@link SearchView} in which the user enters the query.
     */
    private SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up the views for this activity
        setContentView(R.layout.search_fullpage_activity);
        mSearchView = (SearchView) findViewById(R.id.search_view);
        setupSearchView();
        mSearchResults = (ListView) findViewById(R.id.search_results);
        // These columns pair by position with the view ids in `to`: icon to search_icon, text 1 to
        // search_result, text 2 to search_subresult.
        String[] cols = {SearchManager.SUGGEST_COLUMN_ICON_1,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2
        };
        int[] to = {R.id.search_icon, R.id.search_result, R.id.search_subresult};
        // The adapter starts without a cursor; onLoadFinished swaps results in.
        mResultsAdapter = new SearchCursorAdapter(this, R.layout.list_item_search_result, null, cols, to, 0);
        mSearchResults.setAdapter(mResultsAdapter);
        mSearchResults.setOnItemClickListener(this);
        String query = getIntent().getStringExtra(ARG_QUERY);
        // A missing extra becomes "", so mQuery is never null.
        query = (query == null) ? "" : query;
        mQuery = query;
        if (mSearchView != null) {
            mSearchView.setQuery(mQuery, false);
        }
        // We handle transitions manually in this activity
        overridePendingTransition(0, 0);
        enableBackButton(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a non-empty query replaces the current search. An empty extra leaves the current
        // search as it is.
        if (intent.hasExtra(ARG_QUERY)) {
            String query = intent.getStringExtra(ARG_QUERY);
            if (!TextUtils.isEmpty(query)) {
                // searchFor runs first, so mQuery already equals the new text when setQuery fires
                // the text listener. That second searchFor call then reaches initLoader instead of
                // restarting again.
                searchFor(query);
                mSearchView.setQuery(query, false);
            }
        }
    }

    private void setupSearchView() {
        // Set the SearchActivity as the search dialog to show.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Do not iconify the widget, expand it by default and
        // handle back nav manually
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setIconified(true);
        mSearchView.setQueryHint(getString(R.string.search_hint));
        // Update the SearchView as the text changes
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard, because results already follow every text
                // change.
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchFor(newText);
                return true;
            }
        });
        // Close the SearchActivity if the SearchView is closed
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                dismiss(null);
                // Returning false lets SearchView also run its default close handling.
                return false;
            }
        });
        // Restore the submitted query if set
        if (!TextUtils.isEmpty(mQuery)) {
            mSearchView.setQuery(mQuery, false);
        }
    }

    @Override
    public void onBackPressed() {
        dismiss(null);
    }

    /**
     * Handle the dismissal of the {@link SearchActivity}
     */
    public void dismiss(View v) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityCompat.finishAfterTransition(this);
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    /**
     * Invoked by parts of the activity when a search should be executed.
     */
    private void searchFor(String query) {
        // Start the suggestion loader, or restart it when the query changed
        Bundle args = new Bundle(1);
        // A null query becomes "", so neither the comparison nor the LIKE argument ever sees null.
        query = query == null ? "" : query;
        args.putString(ARG_QUERY, query);
        // For an unchanged query, initLoader reuses an existing loader and its data. A changed
        // query restarts the loader so it reloads with the new argument.
        if (TextUtils.equals(query, mQuery)) {
            getLoaderManager().initLoader(SearchSuggestQuery.TOKEN, args, this);
        } else {
            getLoaderManager().restartLoader(SearchSuggestQuery.TOKEN, args, this);
        }
        mQuery = query;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The exit animation is suppressed only when the activity is really finishing, not when it
        // is merely backgrounded.
        if (isFinishing()) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consuming menu_search stops super from acting on it.
        if (item.getItemId() == R.id.menu_search) {// Don't quit on action click
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        // Always present here, because this loader is only started from searchFor, which puts
        // ARG_QUERY in the bundle.
        String query = data.getString(ARG_QUERY);
        return new CursorLoader(this, AppContentContract.SearchSuggest.CONTENT_URI,
                AppContentContract.SearchSuggest.PROJECTION, SELECTION, new String[]{query}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mResultsAdapter.swapCursor(data);
        // The list is hidden whenever nothing matches.
        mSearchResults.setVisibility(data.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = mResultsAdapter.getCursor();
        // The list position equals the cursor row, since the adapter is backed directly by this
        // cursor.
        cursor.moveToPosition(position);
        SearchSuggestHandler.SuggestData searchResult = SearchSuggestHandler.getSuggestDataFromCursor(cursor);
        NavigationHelper.navigateToUri(this,
                NavigationHelper.getDashboardUri(searchResult.text2, searchResult.intent_data_id));
    }

    /**
     * The column indexes must follow the order of AppContentContract.SearchSuggest.PROJECTION.
     * TOKEN is the loader id and is not a column index, despite sharing the value 4.
     */
    private interface SearchSuggestQuery {
        String[] PROJECTION = AppContentContract.SearchSuggest.PROJECTION;
        int _ID = 0;
        int SUGGEST_COLUMN_TEXT_1 = 1;
        int SUGGEST_COLUMN_TEXT_2 = 2;
        int SUGGEST_COLUMN_ICON_1 = 3;
        int SUGGEST_COLUMN_INTENT_DATA_ID = 4;
        int SUGGEST_COLUMN_INTENT_EXTRA_DATA = 5;
        int TOKEN = 4;
    }
}
