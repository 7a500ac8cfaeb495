/*
 * Callback for an item click, carrying its view, position, data and action type.
 */
package com.ixrevik.konnect.c1.framework;

import android.view.View;

import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;

public interface OnItemClickListener {
    void onItemClick(View caller, int position, Object data, ViewHolderBase.UserActions action);
}
