package com.ixrevik.konnect.c1.framework.loadermvp;

import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * The model side of the presenter. It creates a loader for each query, reads the loaded object,
 * carries out user actions and tells its listeners when an action has finished.
 */
public interface Model<Q> {

    QueryEnum[] getQueries();

    /**
     * data may be null when the load failed. uri is the data uri the view gave for the query.
     * Returns false when there is nothing to display.
     */
    boolean readDataFromLoaderObject(Q data, QueryEnum query, Uri uri);

    /**
     * loaderId is the query id. May return null when the model has no loader for it.
     */
    Loader<Q> createLoader(int loaderId, Uri uri, @Nullable Bundle args);

    boolean requestModelUpdate(UserActionEnum action, @Nullable Object data, @Nullable Bundle args);

    void addListener(ModelEventsListener listener);

    interface ModelEventsListener {
        void onModelUserActionFinished(UserActionEnum action, Bundle data, Object modelObject);
    }
}
