package com.ixrevik.konnect.c1.framework.loadermvp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * The view side of the presenter. It gives the data uri of each query, displays the model once a
 * query has loaded, and sends user actions to its listeners.
 */
public interface UpdatableView<M> {

    void displayData(M model, QueryEnum query);

    void displayErrorMessage(QueryEnum query);

    Uri getDataUri(QueryEnum query);

    Context getContext();

    void addListener(UserActionListener listener);

    void clearListeners();

    /**
     * Called when the model has finished an action. extras is the model's bundle.
     */
    void onUserActionComplete(UserActionEnum userAction, Bundle extras);

    interface UserActionListener {
        void onUserAction(UserActionEnum action, @Nullable Object data, @Nullable Bundle args);
    }
}
