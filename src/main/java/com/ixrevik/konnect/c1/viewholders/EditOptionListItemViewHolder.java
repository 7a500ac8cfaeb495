/*
 * Shows an optional title above a nested three-column staggered grid of choices and records which
 * choice the user taps. onBind rebuilds the nested adapter from optionsData on every bind. The
 * adapter's item listener stores the tapped item in the schema and passes the click on to this
 * holder's own listener.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class EditOptionListItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1029;

    private TextView mListTitle;
    private RecyclerView mList;
    private MixedListAdapter mListAdapter;

    private StaggeredGridLayoutManager mListLayoutManager;

    public EditOptionListItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        mList = (RecyclerView) itemView.findViewById(R.id.edit_list);
        mListTitle = (TextView) itemView.findViewById(R.id.edit_list_title);
        // Three vertical columns, with items of differing heights staggered rather than aligned in
        // rows.
        mListLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mList.setLayoutManager(mListLayoutManager);
    }

    public static EditOptionListItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.edit_options_item_viewholder, parent, false);
        EditOptionListItemViewHolder viewHolder = new EditOptionListItemViewHolder(context, view);
        viewHolder.setOnItemClickListener(itemClickListener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object item) {
        final HolderSchema holderData = (HolderSchema) item;

        mListAdapter = new MixedListAdapter(context, holderData.optionsData);
        mListAdapter.enableSelection(false);
        mList.swapAdapter(mListAdapter, false);

        if (holderData.title != null) {
            mListTitle.setVisibility(View.VISIBLE);
            mListTitle.setText(holderData.title);
        } else {
            mListTitle.setVisibility(View.GONE);
        }

        // A tap on any nested item marks the schema valid and keeps that item as selectedItem. It
        // is reported upward through mItemClickListener as UserActions.CHECK, whatever action the
        // nested list supplied.
        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item, UserActions userAction) {
                holderData.selectedItem = item;
                holderData.isValid = true;

                mItemClickListener.onItemClick(view, position, item, UserActions.CHECK);
            }
        });
    }

    /**
     * Taps on the row itself do nothing here; only taps on nested items take effect.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * optionsData feeds the nested list. selectedItem starts null and holds the last tapped nested
     * item.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public Object selectedItem = null;
        public String imageUri;
        public String value;
        public MixedDataListSchema optionsData;
    }
}
