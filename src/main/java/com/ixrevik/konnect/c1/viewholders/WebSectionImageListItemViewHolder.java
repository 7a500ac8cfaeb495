/*
 * Shows a nested vertical list inside one row of a parent list, where the user can remove entries
 * or ask to add a photo list. The constructor finds the inner RecyclerView and the add action and
 * gives the list a LinearLayoutManager. onBind builds a MixedListAdapter from the schema's
 * optionsData, sends REMOVE clicks to the adapter's delete, and forwards taps on the add action to
 * the holder's listener as ADD_PHOTO_LIST. The schema keeps the adapter and an isLoaded flag, so a
 * later bind with the same schema does nothing.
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

public class WebSectionImageListItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    private RecyclerView mList;
    private View mSubItemActionWrap;
    private MixedListAdapter mListAdapter;
    private LinearLayoutManager mListLayoutManager;

    public static final int ViewType = 1112;

    public WebSectionImageListItemViewHolder(Context context, View itemView) {
        super(context ,itemView);

        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        mList = (RecyclerView)itemView.findViewById(R.id.edit_list);
        mSubItemActionWrap = itemView.findViewById(R.id.add_bill_action);
        mListLayoutManager = new LinearLayoutManager(context);
        mList.setLayoutManager(mListLayoutManager);
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public MixedDataListSchema optionsData;
        public MixedListAdapter mListAdapter;
        /**
         * Set to true at the end of the first onBind; while it is true, onBind returns before
         * touching any view.
         */
        public boolean isLoaded = false;

        public HolderSchema() {
        }
    }

    public static WebSectionImageListItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener){

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.web_section_image_list_viewholder, parent, false);
        WebSectionImageListItemViewHolder holder = new WebSectionImageListItemViewHolder(context, v);
        holder.setOnItemClickListener(listener);
        return holder;
    }

    @Override
    public void onBind(final Context context, int position, Object data) {
        super.onBind(context, position, data);
        final HolderSchema holderData = (HolderSchema) data;

        // The adapter is created and the listeners are attached only on the first bind of a given
        // schema object; later binds with that schema leave the views as they are.
        if (holderData.isLoaded) {
            return;
        }

        mListAdapter = new MixedListAdapter(context, holderData.optionsData);
        mListAdapter.enableSelection(false);
        // swapAdapter replaces whatever adapter an earlier bind left on this recycled list.
        mList.swapAdapter(mListAdapter, false);

        mListAdapter.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position, Object data, UserActions action) {
                if (action == UserActions.REMOVE) {
                    // The position here is the index inside the inner list, not the parent row's
                    // position.
                    mListAdapter.delete(position);
                }
            }} );

        mSubItemActionWrap.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the tap happens, so it reflects where the row sits
                    // at that moment rather than at bind time.
                    int position = WebSectionImageListItemViewHolder.this.getLayoutPosition();
                    if (mItemClickListener != null) {
                        // The listener receives whatever itemView's tag holds at tap time, not the
                        // holderData captured by this bind.
                        HolderSchema data = (HolderSchema)itemView.getTag();
                        mItemClickListener.onItemClick(itemView,position,data, ViewHolderBase.UserActions.ADD_PHOTO_LIST);
                    }
                }
            });

        // Storing the adapter on the schema lets code that holds only the schema reach the inner
        // list and its current items.
        holderData.mListAdapter = mListAdapter;
        holderData.isLoaded = true;
    }
}
