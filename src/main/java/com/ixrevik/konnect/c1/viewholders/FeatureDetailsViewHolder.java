/*
 * Shows one line of feature text and falls back to "NA" when the bound text is null.
 * FeaturesCardViewHolder builds one schema of this type for each line of its text and hands them
 * to a MixedListAdapter. getSampleData returns a ready schema for trying out the layout.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class FeatureDetailsViewHolder extends ViewHolderBase
        implements View.OnClickListener,
        IViewHolder
{
    public static final int ViewType = 1033;
    public TextView aboutText;


    /**
     * Caches the about_text view so that onBind only sets its text.
     */
    public FeatureDetailsViewHolder(Context context, View view ) {
        super(context, view);

        aboutText = (TextView) itemView.findViewById(R.id.about_text);
    }

    public static FeatureDetailsViewHolder createViewHolder(
            Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
        View itemView = LayoutInflater.from( parent.getContext()).inflate(
                R.layout.features_detail_template, parent, false);
        FeatureDetailsViewHolder vh = new FeatureDetailsViewHolder(context, itemView);
        vh.setOnItemClickListener(onItemClickListener);
        return vh;
    }

    @Override
    public void onBind(Context context, int position, Object item) {
        final HolderSchema holderSchema = ((HolderSchema)item);

        // Only null falls back to "NA"; an empty string shows as an empty line, which is what a
        // blank line split out by FeaturesCardViewHolder produces.
        if(holderSchema.aboutText != null){
            aboutText.setText(holderSchema.aboutText);
        }else {
            aboutText.setText("NA");
        }
        mViewRoot.setTag(holderSchema);

    }

    public static class  HolderSchema extends ViewHolderBaseSchema {
        public String aboutText;
    }


    /**
     * Returns a schema whose type is this class's simple name and whose text is "List Item".
     */
    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema holderSchemaData = new HolderSchema();
        holderSchemaData.type = FeatureDetailsViewHolder.class.getSimpleName();
        holderSchemaData.aboutText = "List Item";
        return holderSchemaData;
    }
}
