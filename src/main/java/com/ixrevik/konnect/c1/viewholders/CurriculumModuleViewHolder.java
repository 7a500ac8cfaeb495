/*
 * Binds one curriculum topic card showing topic, skill and description text, with an optional
 * notes list below. The constructor looks up the child views and gives the nested RecyclerView a
 * LinearLayoutManager. onBind fills in the text. It then either installs a new MixedListAdapter
 * over the notes data, or hides the notes heading and detaches any adapter. The bound schema is
 * kept as the root view's tag.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class CurriculumModuleViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1104;
    private TextView mTopic;
    private TextView mSkill;
    private TextView mDescription;
    private TextView mNotesTitle;
    private RecyclerView mList;
    private LinearLayoutManager mListLayoutManager;
    private MixedListAdapter mListAdapter;

    public CurriculumModuleViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        mTopic = (TextView) itemView.findViewById(R.id.topic_textview);

        mSkill = (TextView) itemView.findViewById(R.id.skill_textview);

        mDescription = (TextView) itemView.findViewById(R.id.description_textview);

        mNotesTitle = (TextView) itemView.findViewById(R.id.notes_title_textview);

        mList = (RecyclerView) itemView.findViewById(R.id.edit_list);

        mListLayoutManager = new LinearLayoutManager(context);
        mList.setLayoutManager(mListLayoutManager);
    }

    public static CurriculumModuleViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_module_view_holder_item, parent, false);
        CurriculumModuleViewHolder viewHolder = new CurriculumModuleViewHolder(context, itemView);
        viewHolder.setOnItemClickListener(itemClickListener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        super.onBind(context, position, data);

        HolderSchema holderData = (HolderSchema) data;

        mTopic.setText(holderData.topic);
        mSkill.setText(holderData.skill);
        mDescription.setText(holderData.description);

        // Any of three cases counts as no notes: a null schema, a null list, or an empty list.
        // Since a size is never negative, "<= 0" works as an empty check.
        if (holderData.optionsData == null || holderData.optionsData.dataList == null || holderData.optionsData.dataList.size() <= 0) {
            mNotesTitle.setVisibility(View.GONE);
            // Clearing both the field and the RecyclerView's adapter keeps a recycled card from
            // showing notes that belonged to its previous topic.
            mListAdapter = null;
            mList.swapAdapter(null, false);
        } else {
            // For example, a dataList holding two notes makes the heading visible, and the new
            // adapter is built over those two entries.
            mNotesTitle.setVisibility(View.VISIBLE);

            mListAdapter = new MixedListAdapter(context, holderData.optionsData);
            mListAdapter.enableSelection(false);
            mList.swapAdapter(mListAdapter, false);
        }

        mViewRoot.setTag(holderData);
    }

    /**
     * Data bound to this card; optionsData holds the rows for the nested notes list, and the three
     * strings fill the text views directly.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public MixedDataListSchema optionsData;
        public String topic;
        public String skill;
        public String description;
    }
}
