/*
 * Shows a nested three-column vertical grid inside one row of an outer list. The constructor sets
 * up the inner RecyclerView and its GridLayoutManager once. onBind builds a fresh MixedListAdapter
 * from the item's listData on each bind and forwards taps on inner items to the outer listener.
 * createViewHolder inflates the layout and hands that outer listener to setOnItemClickListener.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class GridListItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1063;

    private RecyclerView mList;
    private MixedListAdapter mListAdapter;
    private GridLayoutManager mListLayoutManager;

    public GridListItemViewHolder(Context context, final View itemView) {
        super(context, itemView);

        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        mList = (RecyclerView) itemView.findViewById(R.id.horizontal_list);
        // Three columns, vertical, not reversed: nine items, for example, fill three rows of
        // three.
        mListLayoutManager = new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false);
        mList.setLayoutManager(mListLayoutManager);
    }

    public static GridListItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener)
    {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_listitem_viewholder, parent, false);
        GridListItemViewHolder viewHolder = new GridListItemViewHolder(context, root);
        viewHolder.setOnItemClickListener(listener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        GridListItemViewHolder.HolderSchema item = (GridListItemViewHolder.HolderSchema)data;

        mListAdapter = new MixedListAdapter(context, item.listData);
        mListAdapter.enableSelection(false);
        // swapAdapter with false replaces the adapter while keeping the current child views for
        // reuse, so the grid is not torn down on every rebind.
        mList.swapAdapter(mListAdapter, false);

        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data, UserActions actionSource) {
                // Whatever action the inner adapter reports, the outer listener receives
                // UserActions.CLICK together with the inner position and data.
                mItemClickListener.onItemClick(view, position, data, UserActions.CLICK);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    public static class HolderSchema extends ViewHolderBaseSchema
    {
        public MixedDataListSchema listData;
    }
}
