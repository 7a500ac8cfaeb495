/*
 * Binds a single topic row in a curriculum topic list: the topic name, plus an options menu area
 * that appears only for completed topics. onBind reads the topic text and status from the nested
 * CurriculumTopicSchema and stores the holder schema as the root view's tag. getDefaultTemplate
 * gives callers an empty schema, typed with this class's simple name, to fill in.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CurriculumTopicSchema;

public class CurriculumTopicListItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder, PopupMenu.OnMenuItemClickListener {

    public static final int ViewType = 1101;
    private TextView mTopicTextView;
    private ImageView mCompleteImageView;
    private FrameLayout mOptionMenu;

    public CurriculumTopicListItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        mTopicTextView = (TextView) itemView.findViewById(R.id.topic);

        mCompleteImageView = (ImageView) itemView.findViewById(R.id.complete_image_view);

        mOptionMenu = (FrameLayout) itemView.findViewById(R.id.option_menu_wrapper);

    }

    public static CurriculumTopicListItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_topic_list_item_view_holder_item, parent, false);
        CurriculumTopicListItemViewHolder viewHolder = new CurriculumTopicListItemViewHolder(context, itemView);
        viewHolder.setOnItemClickListener(itemClickListener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        HolderSchema holderData = (HolderSchema) data;
        // topicSchema must be set before binding, because it is dereferenced here without a null
        // check.
        mTopicTextView.setText(holderData.topicSchema.topic);

        // The match is exact and case-sensitive: "completed" shows the menu, while "Completed",
        // any other value or a null status hides it. Setting visibility in both branches resets
        // recycled rows.
        if (holderData.topicSchema.status != null && holderData.topicSchema.status.equals("completed")) {
            mOptionMenu.setVisibility(View.VISIBLE);
        } else {
            mOptionMenu.setVisibility(View.GONE);
        }

        setOnItemClickListener(mItemClickListener);

        mViewRoot.setTag(holderData);
    }

    /**
     * Returns a schema whose type is "CurriculumTopicListItemViewHolder", with no backing data and
     * no topic. A caller must assign topicSchema before the row is bound.
     */
    public static HolderSchema getDefaultTemplate() {
        HolderSchema template = new HolderSchema();
        template.type = CurriculumTopicListItemViewHolder.class.getSimpleName();
        template.backingData = null;
        template.topicSchema = null;
        return template;
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public CurriculumTopicSchema topicSchema;
        public boolean hasAdminAccess;
    }
}
