/*
 * Shows a titled card whose body is a nested list with one row per line of the bound text. onBind
 * splits aboutText on newlines, wraps each piece in a FeatureDetailsViewHolder schema, and gives
 * the resulting list to a fresh MixedListAdapter on the inner RecyclerView. The constructor sets
 * up a single-column vertical staggered grid, which lays the rows out as a plain vertical list.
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

import java.util.ArrayList;

public class FeaturesCardViewHolder extends ViewHolderBase
        implements View.OnClickListener,
        IViewHolder {

    public static final int ViewType = 1037;
    private TextView mTitle;
    private RecyclerView mRecyclerView;
    private MixedListAdapter mAdapter;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;

    public FeaturesCardViewHolder(Context context, View view) {
        super(context, view);
        mContext = context;

        mTitle = (TextView) itemView.findViewById(R.id.title_view);
        mRecyclerView = (RecyclerView) itemView.findViewById(R.id.features_list);
        // With one span in the vertical direction, the staggered grid behaves as a simple list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);
    }

    public static FeaturesCardViewHolder createViewHolder(
            Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
        View itemView = LayoutInflater.from( parent.getContext()).inflate(
                R.layout.features_card_container, parent, false);
        FeaturesCardViewHolder vh = new FeaturesCardViewHolder(context, itemView);
        vh.setOnItemClickListener(onItemClickListener);
        return vh;
    }

    @Override
    public void onBind(Context context, int position, Object item) {
        final HolderSchema holderSchemaData = ((HolderSchema)item);

        mTitle.setText(holderSchemaData.title);

        // aboutText must be non-null because split is called on it directly. String.split drops
        // trailing empty strings but keeps leading and inner ones, so "a\n\nb\n" gives ["a", "",
        // "b"]. A blank inner line therefore becomes an empty row, and spaces around each line are
        // kept.
        String str = holderSchemaData.aboutText;
        String[] items = str.split("\n");

        MixedDataListSchema dataListSchema = new MixedDataListSchema();
        dataListSchema.dataList = new ArrayList<>();

        for (String item1 : items) {
            FeatureDetailsViewHolder.HolderSchema holderSchema = new FeatureDetailsViewHolder.HolderSchema();
            // Each entry's type is FeatureDetailsViewHolder's simple name, the same value that
            // holder's own getSampleData uses.
            holderSchema.type = FeatureDetailsViewHolder.class.getSimpleName();

            holderSchema.aboutText = item1;
            dataListSchema.dataList.add(holderSchema);
        }

        // A new adapter is built on every bind and replaces the previous one, so the inner list
        // always matches the item just bound.
        mAdapter = new MixedListAdapter(mContext, dataListSchema);
        mRecyclerView.setAdapter(mAdapter);
    }

    public static class  HolderSchema extends  ViewHolderBaseSchema{
        public String aboutText;
    }

    /**
     * The sample text "List \n Item" splits into "List " and " Item", giving two inner rows with
     * their spaces kept.
     */
    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema holderSchemaData = new HolderSchema();
        holderSchemaData.type = FeaturesCardViewHolder.class.getSimpleName();
        holderSchemaData.title = "Features";
        holderSchemaData.aboutText = "List \n Item";
        holderSchemaData.backingData = null;
        return holderSchemaData;
    }
}
