/*
 * Renders one editable setting row: title, subtitle, value text with an optional icon, an edit
 * button and, when the schema has a sub-list, a nested three-column grid. The constructor finds
 * the views and installs a span lookup that reads the nested adapter. onBind then fills each view
 * from a HolderSchema, hides parts it has no data for, rebuilds the nested adapter from
 * subListData and tags the root view with the schema.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class EditActionItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1117;

    public TextView mActionTitleView;
    public TextView mActionDescView;
    public TextView mActionValueView;
    public ImageView mValueIconView;
    private View mDividerView;
    private RecyclerView mThumbListView;
    private GridLayoutManager mListLayoutManager;
    private MixedListAdapter mListAdapter;
    private View mValueWrap;

    public EditActionItemViewHolder(Context context, View itemView) {
        super(context, itemView);

        mContext = context;

        mValueIconView = (ImageView) itemView.findViewById(R.id.value_icon);
        mActionTitleView = (TextView) itemView.findViewById(R.id.action_title);
        mActionDescView = (TextView) itemView.findViewById(R.id.action_subtitle);
        mActionValueView = (TextView) itemView.findViewById(R.id.title_value);
        mDividerView = itemView.findViewById(R.id.divider);
        mThumbListView = (RecyclerView) itemView.findViewById(R.id.thumb_list_view);
        mValueWrap = itemView.findViewById(R.id.valueWrap);

        // The nested grid has three columns. The lookup lets thumbnail items take their own
        // spanSize and makes every other item fill a whole row of 3, so thumbnails with spanSize 1
        // sit three to a row while any other item takes a row alone. It reads mListAdapter, which
        // onBind assigns before attaching it.
        mListLayoutManager = new GridLayoutManager(context, 3);
        mThumbListView.setLayoutManager(mListLayoutManager);
        mListLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                ViewHolderBaseSchema viewHolderBaseSchema = (ViewHolderBaseSchema) mListAdapter.getItemDataAtPos(position);
                if (viewHolderBaseSchema.type.equals(ThumbnailViewHolder.class.getSimpleName())) {
                    ThumbnailViewHolder.HolderSchema holderSchema = (ThumbnailViewHolder.HolderSchema) viewHolderBaseSchema;
                    return holderSchema.spanSize;
                }
                return 3;
            }
        });
    }

    public static EditActionItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.edit_action_item_view_holder, parent, false);
        EditActionItemViewHolder viewHolder = new EditActionItemViewHolder(context, view);
        viewHolder.setOnItemClickListener(itemClickListener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object item) {
        super.onBind(context, position, item);

        final HolderSchema holderData = (HolderSchema) item;

        setTextOrHideIfNullEmpty(mActionTitleView, holderData.title);
        setTextOrHideIfNullEmpty(mActionDescView, holderData.subTitle);
        setTextOrHideIfNullEmpty(mActionValueView, holderData.value);

        if (holderData.iconUri != null) {
            mValueIconView.setVisibility(View.VISIBLE);
            Utils.loadImage(holderData.iconUri, mValueIconView, mImageLoader);
        } else {
            mValueIconView.setVisibility(View.GONE);
        }

        // Clicks are routed to this holder only when the schema has something to act on: a click
        // URI, a user action other than NONE, or its own click listener.
        if ((holderData.clickUri != null) || (holderData.userAction != UserActions.NONE) || (holderData.clickListener != null)) {
            itemView.setOnClickListener(this);
        }

        // The divider needs both the dividerItem flag and something below the title, either a
        // non-empty value or a sub-list. dividerItem true with an empty value and no sub-list
        // still hides it.
        if ((holderData.dividerItem) && (!Utils.isNullOrEmpty(holderData.value) || (holderData.subListData != null))) {
            mDividerView.setVisibility(View.VISIBLE);
        } else {
            mDividerView.setVisibility(View.GONE);
        }

        // The value area is hidden only when it would be empty, with no value text and no
        // sub-list.
        if (Utils.isNullOrEmpty(holderData.value) && (holderData.subListData == null)) {
            mValueWrap.setVisibility(View.GONE);
        } else {
            mValueWrap.setVisibility(View.VISIBLE);
        }

        if (holderData.subListData != null) {
            mThumbListView.setVisibility(View.VISIBLE);

            // A fresh adapter with selection turned off is built from this item's sub-list on each
            // bind. swapAdapter with false replaces the old adapter without forcing its existing
            // views to be removed and recycled first.
            mListAdapter = new MixedListAdapter(context, holderData.subListData);
            mListAdapter.enableSelection(false);
            mThumbListView.swapAdapter(mListAdapter,false);
        } else {
            mThumbListView.setVisibility(View.GONE);
        }

        // Picks the add drawable or the create drawable and loads it by its resource id turned
        // into a string. Both branches dim it to alpha 150 of 255.
        if (holderData.isAddScenario) {
            Utils.loadImage(String.valueOf(R.drawable.ic_add_black_24dp), mEditButton, mImageLoader);
            mEditButton.setImageAlpha(150);
        } else {
            Utils.loadImage(String.valueOf(R.drawable.ic_create_black_18dp), mEditButton, mImageLoader);
            mEditButton.setImageAlpha(150);
        }

        mViewRoot.setTag(holderData);
    }

    /**
     * iconUri toggles the value icon, subListData feeds the nested grid and keeps the value area
     * visible, dividerItem requests the divider, and isAddScenario picks the edit button's icon.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String iconUri;
        public String subTitle;
        public int titleColor;
        public String viewSize = "medium";
        public MixedDataListSchema subListData;
        public boolean dividerItem = false;
        public boolean isAddScenario = false;
    }
}
