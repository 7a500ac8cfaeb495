/*
 * Binds a row of three action slots, each made of an icon, a title and a target Uri taken from
 * HolderSchema. onBind loads the three icons through the holder's image loader and sets the
 * titles. It also gives each slot's wrapper a click listener that passes that slot's Uri to
 * NavigationHelper.navigateToUri. The listeners capture the schema of the current bind, so they
 * are replaced every time the row is bound.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;

public class SingleRowDoubleActionViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public final static int ViewType = 1000 + 61;
    // Views
    View mAction1Wrapper;
    ImageView mAction1ImageView;
    TextView mAction1Title;

    View mAction2Wrapper;
    ImageView mAction2ImageView;
    TextView mAction2Title;

    View mAction3Wrapper;
    ImageView mAction3ImageView;
    TextView mAction3Title;


    /**
     * Three parallel groups of fields; the digit in each name matches its slot's view ids, for
     * example action2Icon feeds R.id.action2_image.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String action1Icon;
        public String action1Title;
        public Uri action1ClickUri;

        public String action2Icon;
        public String action2Title;
        public Uri action2ClickUri;

        public String action3Icon;
        public String action3Title;
        public Uri action3ClickUri;
    }


    /**
     * Views are looked up once here; the order of lookups has no effect because each slot uses its
     * own ids.
     */
    public SingleRowDoubleActionViewHolder(Context context, View itemView) {
        super(context, itemView);
        mContext = context;

        mAction1Wrapper = itemView.findViewById(R.id.action1_wrapper);
        mAction1ImageView = (ImageView) itemView.findViewById(R.id.action1_image);
        mAction1Title = (TextView) itemView.findViewById(R.id.action1_title);

        mAction3Wrapper = itemView.findViewById(R.id.action3_wrapper);
        mAction3ImageView = (ImageView) itemView.findViewById(R.id.action3_image);
        mAction3Title = (TextView) itemView.findViewById(R.id.action3_title);

        mAction2Wrapper = itemView.findViewById(R.id.action2_wrapper);
        mAction2ImageView = (ImageView) itemView.findViewById(R.id.action2_image);
        mAction2Title = (TextView) itemView.findViewById(R.id.action2_title);
    }

    public static SingleRowDoubleActionViewHolder createViewHolder(Context mContext, ViewGroup parent, OnItemClickListener listener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_double_action_view_holder, parent, false);
        SingleRowDoubleActionViewHolder rowViewHolder = new SingleRowDoubleActionViewHolder(mContext, view);
        rowViewHolder.setOnItemClickListener(listener);
        return rowViewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object item) {
        super.onBind(context, position, item);
        final HolderSchema holderData = (HolderSchema) item;
        // Update views
        // Images
        Utils.loadImage(holderData.action1Icon, mAction1ImageView, mImageLoader);
        Utils.loadImage(holderData.action2Icon, mAction2ImageView, mImageLoader);
        Utils.loadImage(holderData.action3Icon, mAction3ImageView, mImageLoader);
        // Titles
        mAction1Title.setText(holderData.action1Title);
        mAction2Title.setText(holderData.action2Title);
        mAction3Title.setText(holderData.action3Title);
        // Action Handling
        mAction1Wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation uses the holder's stored mContext, not the context argument passed to
                // onBind.
                NavigationHelper.navigateToUri(mContext, holderData.action1ClickUri);
            }
        });

        mAction2Wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.navigateToUri(mContext, holderData.action2ClickUri);
            }
        });
        mAction3Wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.navigateToUri(mContext, holderData.action3ClickUri);
            }
        });

        // Stores the bound schema on the root view so it can be recovered from the view later.
        mViewRoot.setTag(holderData);
    }
}
