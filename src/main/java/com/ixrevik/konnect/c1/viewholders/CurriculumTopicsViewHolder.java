/*
 * Binds a block that lists a curriculum's topics in a nested RecyclerView, with an add-topic
 * action for users who have admin access. onBind installs a fresh MixedListAdapter over the
 * options data and listens for row actions. REMOVE deletes the row from that adapter. EDIT and the
 * add action both call addTopicItem, which opens AddCurriculumTopicActivity for a result; edits
 * pass the selected topic as JSON, while adds pass no topic data. The bound schema is stored as
 * the root view's tag.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.curriculum.addtopic.AddCurriculumTopicActivity;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CurriculumTopicSchema;
import com.ixrevik.konnect.c1.util.Utils;

public class CurriculumTopicsViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1100;
    private TextView mListTitle;
    private RecyclerView mList;
    private View mAddTopicAction;
    private LinearLayoutManager mListLayoutManager;
    private MixedListAdapter mListAdapter;

    public CurriculumTopicsViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        mList = (RecyclerView) itemView.findViewById(R.id.edit_list);

        mListTitle = (TextView) itemView.findViewById(R.id.edit_list_title);

        mAddTopicAction = itemView.findViewById(R.id.add_topic_action);

        mListLayoutManager = new LinearLayoutManager(context);
        mList.setLayoutManager(mListLayoutManager);
    }

    public static CurriculumTopicsViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_topics_view_holder_item, parent, false);
        CurriculumTopicsViewHolder viewHolder = new CurriculumTopicsViewHolder(context, itemView);
        viewHolder.setOnItemClickListener(itemClickListener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        super.onBind(context, position, data);

        final HolderSchema holderData = (HolderSchema) data;

        // A new adapter per bind keeps a recycled block from showing another curriculum's topics.
        // Passing false to swapAdapter keeps the current child views for reuse instead of removing
        // and recycling them.
        mListAdapter = new MixedListAdapter(context, holderData.optionsData);
        mListAdapter.enableSelection(false);
        mList.swapAdapter(mListAdapter, false);
        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View viewRoot, int position, Object userData, UserActions action) {
                if (action == UserActions.REMOVE) {
                    mListAdapter.delete(position);
                } else if (action == UserActions.EDIT) {
                    // Open the topic editor with the selected topic serialized as JSON
                    String jsonData = Utils.toJson(((CurriculumTopicListItemViewHolder.HolderSchema) userData).topicSchema, CurriculumTopicSchema.class);
                    addTopicItem(holderData.mIntentUri, jsonData, holderData.hasAdminAccess);
                } else {

                }
            }
        });

        // Visibility is set in both branches, so a recycled view drops the add action when the new
        // data lacks admin access. The click handler is attached only when the action is shown.
        if (holderData.hasAdminAccess) {
            mAddTopicAction.setVisibility(View.VISIBLE);
            mAddTopicAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the EDIT path, this launch carries a null TOPIC_DATA extra, with the
                    // same data URI and admin flag.
                    addTopicItem(holderData.mIntentUri, null, holderData.hasAdminAccess);
                }
            });
        } else {
            mAddTopicAction.setVisibility(View.GONE);
        }

        mViewRoot.setTag(holderData);
    }

    /**
     * mContext must be an Activity, because the cast here throws ClassCastException for any other
     * Context. The hosting activity gets the outcome in onActivityResult with request code 1. The
     * data URI, the topic JSON (or null) and the admin flag travel with the intent.
     */
    public void addTopicItem(Uri intentUri, String questionData, boolean hasAdminAccess) {
        Activity activity = (Activity) mContext;
        Intent intent = new Intent(mContext, AddCurriculumTopicActivity.class);
        intent.setData(intentUri);
        intent.putExtra("TOPIC_DATA", questionData);
        intent.putExtra("HAS_ADMIN_ACCESS", hasAdminAccess);
        activity.startActivityForResult(intent, 1);
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public MixedDataListSchema optionsData;
        public Uri mIntentUri;
        public boolean hasAdminAccess;
    }
}
