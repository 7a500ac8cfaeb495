package com.ixrevik.konnect.c1.framework.loadermvp;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.ixrevik.konnect.c1.util.LogUtils;

/**
 * Headless fragment that joins a Model to an UpdatableView. It runs the model's loaders on its
 * own LoaderManager and has the view display each loaded query, hands the view's valid user
 * actions to the model, and hands the model's finished actions back to the view.
 */
public class PresenterFragmentImpl extends Fragment implements UpdatableView.UserActionListener,
        Model.ModelEventsListener, LoaderManager.LoaderCallbacks<Object> {

    private static final String TAG = LogUtils.makeLogTag(PresenterFragmentImpl.class);

    /**
     * A user action bundle holding this int asks for the query with that id to be loaded again.
     */
    private static final String KEY_RUN_QUERY_ID = "RUN_QUERY_ID";

    private Model mModel;
    private UpdatableView mUpdatableView;
    private QueryEnum[] mInitialQueriesToLoad;
    private UserActionEnum[] mValidUserActions;

    /**
     * The data uri each loader id was created with, handed to readDataFromLoaderObject.
     */
    private SparseArray<Uri> mDataUris = new SparseArray<>();

    /**
     * Loaders can be run only from onActivityCreated on; initialize waits for it until then.
     */
    private boolean mActivityCreated = false;

    public void setModel(Model model) {
        mModel = model;
    }

    public void setUpdatableView(UpdatableView view) {
        mUpdatableView = view;
    }

    public void setInitialQueriesToLoad(QueryEnum[] queries) {
        mInitialQueriesToLoad = queries;
    }

    public void setValidUserActions(UserActionEnum[] actions) {
        mValidUserActions = actions;
    }

    /**
     * Call after the setters. Makes this the only listener of the view and a listener of the
     * model, then loads the initial queries, at once if the activity is created already (a
     * presenter being reused) or else in onActivityCreated.
     */
    public void initialize() {
        mUpdatableView.clearListeners();
        mUpdatableView.addListener(this);
        mModel.addListener(this);

        if (mActivityCreated && isAdded()) {
            loadInitialQueries();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivityCreated = true;

        // A presenter restored by the FragmentManager has no model until the activity sets one.
        if (mModel != null) {
            loadInitialQueries();
        }
    }

    private void loadInitialQueries() {
        for (QueryEnum query : mInitialQueriesToLoad) {
            runQuery(query.getId(), null);
        }
    }

    private void runQuery(int queryId, @Nullable Bundle args) {
        LoaderManager loaderManager = getLoaderManager();
        // restartLoader abandons the previous loader without a null check, so an id for which the
        // model gave no loader is destroyed first.
        if (loaderManager.getLoader(queryId) == null) {
            loaderManager.destroyLoader(queryId);
        }
        loaderManager.restartLoader(queryId, args, this);
    }

    /**
     * The initial query with this id, else the model's own query with it (a query the view asks
     * to run later, like the next page), else null.
     */
    private QueryEnum getQuery(int queryId) {
        for (QueryEnum query : mInitialQueriesToLoad) {
            if (query.getId() == queryId) {
                return query;
            }
        }
        for (QueryEnum query : mModel.getQueries()) {
            if (query.getId() == queryId) {
                return query;
            }
        }
        return null;
    }

    private boolean isValidUserAction(UserActionEnum action) {
        for (UserActionEnum validAction : mValidUserActions) {
            if (validAction.getId() == action.getId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        Uri uri = mUpdatableView.getDataUri(getQuery(id));
        mDataUris.put(id, uri);
        return mModel.createLoader(id, uri, args);
    }

    /**
     * data is passed on even when null, since the models handle a failed load themselves.
     */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        QueryEnum query = getQuery(loader.getId());
        if (mModel.readDataFromLoaderObject(data, query, mDataUris.get(loader.getId()))) {
            mUpdatableView.displayData(mModel, query);
        }
        else {
            mUpdatableView.displayErrorMessage(query);
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /**
     * A null action is dropped. A RUN_QUERY_ID in args reloads that query, whether or not the
     * action is valid; a valid action also goes to the model.
     */
    @Override
    public void onUserAction(UserActionEnum action, @Nullable Object data, @Nullable Bundle args) {
        if (action == null) {
            return;
        }

        if (args != null && args.containsKey(KEY_RUN_QUERY_ID) && mActivityCreated && isAdded()) {
            runQuery(args.getInt(KEY_RUN_QUERY_ID), args);
        }

        if (isValidUserAction(action)) {
            mModel.requestModelUpdate(action, data, args);
        }
    }

    /**
     * Every finished action goes to the view, registered as valid or not.
     */
    @Override
    public void onModelUserActionFinished(UserActionEnum action, Bundle data, Object modelObject) {
        mUpdatableView.onUserActionComplete(action, data);
    }
}
