/*
 * Contract that each holder here implements: binding data at a position, click and change
 * listeners, recycling, and a selected flag with its getter.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.framework.OnItemChangedListener;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public interface IViewHolder {

    /**
     * Called with the item to show; the holders here cast data to their own schema.
     */
    void onBind(Context context, int position, Object data);

    void setData(Object data);

    void setOnItemClickListener(OnItemClickListener listener);

    void setOnItemChangedListener(OnItemChangedListener listener);

    void onViewRecycled(RecyclerView.ViewHolder holder);

    void setSelected(boolean selected);

    boolean getSelected();
}
