/*
 * Binds one curriculum module row: a title bar with the module name, duration and completion
 * marker, above a nested list built from the schema's options data. createViewHolder inflates the
 * layout and wires the outer click listener. The constructor looks up the child views and gives
 * the nested RecyclerView its LinearLayoutManager once. onBind then installs a new nested adapter
 * on every bind and registers a listener on it that deletes rows on REMOVE. The bound HolderSchema
 * is stored as the root view's tag, so click handling can read back this row's data.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class CurriculumItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1103;
    private TextView mModuleTitleTextView;
    private TextView mDurationTextView;
    private ImageView mCheckImageView;
    private ImageView mOptionsImageView;
    private LinearLayout mTitleWrapper;
    private RecyclerView mList;
    private View mAddTopicAction;
    private LinearLayoutManager mListLayoutManager;
    private MixedListAdapter mListAdapter;

    public CurriculumItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        mList = (RecyclerView) itemView.findViewById(R.id.edit_list);

        mModuleTitleTextView = (TextView) itemView.findViewById(R.id.module);
        mDurationTextView = (TextView) itemView.findViewById(R.id.time);

        mCheckImageView = (ImageView) itemView.findViewById(R.id.check_image_view);

        mOptionsImageView = (ImageView) itemView.findViewById(R.id.options_image_view);

        mTitleWrapper = (LinearLayout) itemView.findViewById(R.id.title_wrapper);

        mAddTopicAction = itemView.findViewById(R.id.add_topic_action);

        // The layout manager is set once here rather than per bind, because onBind only swaps
        // adapters and the RecyclerView keeps this manager across rebinds.
        mListLayoutManager = new LinearLayoutManager(context);
        mList.setLayoutManager(mListLayoutManager);
    }

    public static CurriculumItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_item_view_holder, parent, false);
        CurriculumItemViewHolder viewHolder = new CurriculumItemViewHolder(context, itemView);
        viewHolder.setOnItemClickListener(itemClickListener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        super.onBind(context, position, data);

        HolderSchema holderData = (HolderSchema) data;

        mModuleTitleTextView.setText(holderData.moduleTitle);
        // Duration is shown as raw text with a suffix, so "5" becomes "5 days"; no number parsing
        // happens.
        mDurationTextView.setText(holderData.duration + " days");

        // A fresh adapter per bind keeps a recycled holder from showing the previous module's
        // options. Passing false to swapAdapter lets the RecyclerView reuse its current child
        // views instead of removing and recycling them first.
        mListAdapter = new MixedListAdapter(context, holderData.optionsData);
        mListAdapter.enableSelection(false);
        mList.swapAdapter(mListAdapter, false);

        // The listener reads the field mListAdapter, so a REMOVE deletes from the adapter
        // installed by the latest bind, at the position the nested row reports.
        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View viewRoot, int position, Object userData, UserActions action) {
                if (action == UserActions.REMOVE) {
                    mListAdapter.delete(position);
                } else if (action == UserActions.EDIT) {
                } else {
                }
            }
        });

        mOptionsImageView.setVisibility(View.GONE);

        // Both branches set visibility and colour, so a recycled view keeps nothing from an
        // earlier module. Completed modules get the check and the green bar; all others get the
        // grey bar and no check.
        if (holderData.isCompleted) {
            mCheckImageView.setVisibility(View.VISIBLE);
            mTitleWrapper.setBackgroundColor(mContext.getResources().getColor(R.color.curriculum_title_green));
        } else {
            mCheckImageView.setVisibility(View.GONE);
            mTitleWrapper.setBackgroundColor(mContext.getResources().getColor(R.color.curriculum_title_grey));
        }

        mViewRoot.setTag(holderData);
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public MixedDataListSchema optionsData;
        public boolean hasAdminAccess;
        public String moduleTitle;
        public String duration;
        public boolean isCompleted;
        public Uri mIntentUri;
    }
}
