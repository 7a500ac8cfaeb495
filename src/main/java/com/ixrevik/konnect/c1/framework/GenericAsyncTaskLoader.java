package com.ixrevik.konnect.c1.framework;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Loader base class. loadInBackground here always returns null, so subclasses provide the real
 * data.
 */
public class GenericAsyncTaskLoader extends AsyncTaskLoader<Object> {

    // We hold a reference to the Loader’s data here.
    protected Object mDataObject;

    public GenericAsyncTaskLoader(Context ctx) {
        super(ctx);
    }


    @Override
    public Object loadInBackground() {
        // This method is called on a background thread and should generate a
        // new set of data to be delivered back to the client.
        Object data = null;

        Context cntx = getContext();

        return data;
    }

    @Override
    public void deliverResult(Object data) {
        if (isReset()) {
            // The Loader has been reset; ignore the result and invalidate the data.
            if(data != null) {
                onReleaseResources(data);
            }
        }

        // Hold a reference to the old data so it doesn't get garbage collected.
        // We must protect it until the new data has been delivered.
        Object oldObj = mDataObject;
        mDataObject = data;

        if (isStarted()) {
            // If the Loader is in a started state, deliver the results to the
            // client. The superclass method does this for us.
            super.deliverResult(data);
        }

        // Invalidate the old data as we don't need it any more.
        if (oldObj != null) {
            onReleaseResources(oldObj);
        }
    }

    @Override
    protected void onStartLoading(){
        if (mDataObject != null) {
            // Deliver any previously loaded data immediately.
            deliverResult(mDataObject);
        }

        // Clear any pending content change; a new load is forced on every start.
        takeContentChanged();
        // A load is forced on every start, so cached data is delivered first and then replaced.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // The Loader is in a stopped state, so we should attempt to cancel the
        // current load (if there is one).
        cancelLoad();
    }

    @Override
    public void onCanceled(Object data) {
        super.onCanceled(data);
    }

    @Override
    protected void onReset() {
        // The loader is stopped before the held data is released.
        super.onReset();

        // Ensure the loader has been stopped.
        onStopLoading();

        // At this point we can release the resources associated with 'mDataObject'.
        if (mDataObject != null) {
            onReleaseResources(mDataObject);
            mDataObject = null;
        }
    }

    /**
     * Hook for subclasses. It is called for old data and on reset.
     */
    protected void onReleaseResources(Object data) {
        // For a simple List, there is nothing to do. For something like a Cursor,
        // we would close it in this method. All resources associated with the
        // Loader should be released here.
    }
}
