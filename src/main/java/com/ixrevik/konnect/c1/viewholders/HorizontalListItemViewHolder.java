/*
 * Shows a sideways-scrolling nested list inside one row of an outer list. The constructor sets a
 * horizontal LinearLayoutManager on the inner RecyclerView once. Each onBind builds a new
 * MixedListAdapter from the item's listData, swaps it in and forwards taps on inner items to this
 * holder's outer listener. createViewHolder inflates the layout and passes the outer listener to
 * setOnItemClickListener.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class HorizontalListItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1056;

    private RecyclerView mList;
    private MixedListAdapter mListAdapter;
    private LinearLayoutManager mListLayoutManager;

    public HorizontalListItemViewHolder(Context context, final View itemView) {
        super(context, itemView);

        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        mList = (RecyclerView) itemView.findViewById(R.id.horizontal_list);
        // Horizontal and not reversed, so the first item sits at the start edge and later items
        // follow toward the end.
        mListLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mList.setLayoutManager(mListLayoutManager);
    }

    public static HorizontalListItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener)
    {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_item_viewholder, parent, false);
        HorizontalListItemViewHolder viewHolder = new HorizontalListItemViewHolder(context, root);
        viewHolder.setOnItemClickListener(listener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        HorizontalListItemViewHolder.HolderSchema item = (HorizontalListItemViewHolder.HolderSchema)data;

        mListAdapter = new MixedListAdapter(context, item.listData);
        mListAdapter.enableSelection(false);
        // swapAdapter with false keeps the existing child views for reuse instead of dropping them
        // on each rebind.
        mList.swapAdapter(mListAdapter, false);

        // The listener is attached after the adapter is created, so each bind gives the new
        // adapter its own forwarding listener; the reported actionSource is always replaced with
        // UserActions.CLICK.
        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data, UserActions actionSource) {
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
