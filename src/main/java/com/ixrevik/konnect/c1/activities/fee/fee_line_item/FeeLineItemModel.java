/*
 * Model for the line-item form that holds no data. It declares no queries, returns no loader and
 * handles no user action. Its job is to let the activity register the form fragment with the
 * presenter framework. Listeners are kept in a list that no method here reads.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_line_item;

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

public class FeeLineItemModel implements Model<Object> {
    @SuppressWarnings("unused")
    private static final String TAG = LogUtils.makeLogTag(FeeLineItemModel.class);


    private List<ModelEventsListener> mListeners;
    private final Context mContext;

    /////////////////////////////////////////////////////////
    ////////////////// Constructors /////////////////////
    /////////////////////////////////////////////////////////
    public FeeLineItemModel(Context mContext) {
        this.mContext = mContext;
        mListeners = new ArrayList<ModelEventsListener>();
    }

    @Override
    public void addListener(Model.ModelEventsListener listener) {
        mListeners.add(listener);
    }

    /////////////////////////////////////////////////////////
    ///////////// Overrides for getting/putting data //////////////////
    /////////////////////////////////////////////////////////

    @Override
    public QueryEnum[] getQueries() {
        // An empty array means the presenter has nothing to load for this screen.
        return new QueryEnum[] {
        };
    }


    @Override
    public  Loader<Object> createLoader(int query, Uri loadUri, @Nullable Bundle b) {
        // Returns null for any query id. Since getQueries declares none, no loader is expected to
        // be requested.
        return null;
    }

    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum query, Uri loadUri) {
        return false;
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum userAction, @Nullable Object loaderObject, @Nullable Bundle args) {

        // Returns false for every action, including the CREATE action the activity registers.
        // Saving is handled entirely by the fragment through the activity result.
        return false;
    }

}
