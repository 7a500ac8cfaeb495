/*
 * Inflates the map_viewholder_item layout as a list row and attaches the click listener. It
 * declares no fields and no onBind of its own, so binding is left entirely to ViewHolderBase.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class MapItemViewHolder extends ViewHolderBase {

    /**
     * Row type id 1041 for the map row.
     */
    public static final int ViewType = 1041;

    public MapItemViewHolder(Context context, View view) {
        super(context, view);
    }

    public static MapItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_viewholder_item, parent, false);
        MapItemViewHolder holder = new MapItemViewHolder(context, view);
        holder.setOnItemClickListener(listener);
        return holder;
    }
}
