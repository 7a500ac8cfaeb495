/*
 * Row holder that shows a property's options as a nested three-column grid. The base onBind
 * handles the edit button and the row tag first. Then a MixedListAdapter built from the schema's
 * optionsData is swapped into the inner RecyclerView.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class WebListPropertyViewHolder extends ViewHolderBase implements
        View.OnClickListener,
        IViewHolder {

    public static final int ViewType = 1106;

    public static class HolderSchema extends ViewHolderBaseSchema {
        public MixedDataListSchema optionsData;
    }

    private MixedListAdapter mListAdapter;
    private LinearLayoutManager mListLayoutManager;
    private RecyclerView mList;

    public WebListPropertyViewHolder(Context context, View viewRoot) {
        super(context, viewRoot);

        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        mList = itemView.findViewById(R.id.sub_prop_list);
        // Three columns, vertical scrolling, not reversed.
        mListLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        mList.setLayoutManager(mListLayoutManager);
    }

    public static WebListPropertyViewHolder createViewHolder(
            Context context,
            ViewGroup viewGroup,
            OnItemClickListener clickListener) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(
                        R.layout.web_list_property_view_holder,
                        viewGroup,
                        false);
        WebListPropertyViewHolder viewHolder = new WebListPropertyViewHolder(context, view);

        viewHolder.setOnItemClickListener(clickListener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, final int index, Object data) {
        // Runs the base binding first, so the edit button and row tag are set even when there are
        // no options.
        super.onBind(context, index, data);
        WebListPropertyViewHolder.HolderSchema holderData =
                (WebListPropertyViewHolder.HolderSchema) data;

        // A new adapter is built on each bind that has data. When optionsData or its list is null
        // or empty, the adapter from an earlier bind stays attached.
        if (holderData.optionsData != null && holderData.optionsData.dataList != null && holderData.optionsData.dataList.size() > 0) {
            mListAdapter = new MixedListAdapter(context, holderData.optionsData);
            mListAdapter.enableSelection(false);
            // With false, swapAdapter keeps the inner list's current views for reuse by the new
            // adapter instead of removing them.
            mList.swapAdapter(mListAdapter, false);
        }

        mViewRoot.setTag(holderData);
    }
}
