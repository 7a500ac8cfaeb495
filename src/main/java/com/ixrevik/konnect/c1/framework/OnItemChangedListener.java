/*
 * Callback for an item's data change, with its view and position.
 */
package com.ixrevik.konnect.c1.framework;

import android.view.View;

public interface OnItemChangedListener {
    void onItemChanged(View caller, int position, Object data);
}
