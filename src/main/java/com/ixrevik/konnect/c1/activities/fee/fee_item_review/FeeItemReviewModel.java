/*
 * Meets the framework's Model contract without holding any data. It declares no queries, creates
 * no loader, accepts any loader result and handles no user action, so the review screen is built
 * only from intent extras. Listeners are stored in a list, but nothing in this class notifies
 * them.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_item_review;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FeeItemReviewModel implements Model<Object> {

    private static final String TAG = LogUtils.makeLogTag(FeeItemReviewModel.class);

    private final Context mContext;
    private List<ModelEventsListener> mListeners;

    public FeeItemReviewModel(Context context) {
        this.mContext = context;
        this.mListeners = new ArrayList<ModelEventsListener>();
    }

    @Override
    public QueryEnum[] getQueries() {
        // An empty array tells the presenter there is nothing to load, matching the empty query
        // array the activity passes in.
        return new QueryEnum[0];
    }

    @Override
    public Loader<Object> createLoader(int id, Uri queryUri,
                                     @Nullable Bundle args) {
        // Returns null because there are no queries that would ask for a loader.
        return null;
    }

    @Override
    public boolean readDataFromLoaderObject(Object d, QueryEnum q,
                                            Uri requestUri) {
        // Reports success for any loader object without reading it.
        return true;
    }

    @Override
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum a, @Nullable Object viewData,
                                      @Nullable Bundle args) {
        // Returning false reports that no user action changed the model.
        return false;
    }
}
