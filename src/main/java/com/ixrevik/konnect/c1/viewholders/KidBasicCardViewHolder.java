/*
 * Binds a basic child card that shows a name, a subtitle and an image from a HolderSchema.
 * createViewHolder inflates the layout, builds the holder and passes the click listener to the
 * base class. onBind then fills the views and tags the root view with the schema. getSampleData
 * returns a schema with only the type, title and image set.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.ImageLoader;
import com.ixrevik.konnect.c1.util.Utils;

public class KidBasicCardViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public static final int ViewType = 1003;

    public TextView kidName;
    public TextView mSubtitleView;
    public ImageView kidImage;
    public ImageButton settingsButton;

    /**
     * Declared in this class, so code here uses this loader, created in the constructor, rather
     * than any field of the same name it inherits.
     */
    public ImageLoader mImageLoader;

    private Context mContext;

    public KidBasicCardViewHolder(Context context, View v) {
        super(context, v);
        mImageLoader = new ImageLoader(context);
        mContext = context;

        kidName = (TextView) itemView.findViewById(R.id.kid_name);
        mSubtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        kidImage = (ImageView) itemView.findViewById(R.id.kid_image);
        settingsButton = (ImageButton) itemView.findViewById(R.id.settingsButton);
    }

    public static KidBasicCardViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        // Passes the parent so the layout gets its layout parameters, but attachToRoot is false
        // because RecyclerView attaches item views itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.kid_basic_card_container, parent, false);
        KidBasicCardViewHolder vh = new KidBasicCardViewHolder(context, v);
        vh.setOnItemClickListener(itemClickListener);
        return vh;
    }

    @Override
    public void onBind(Context context, int position, Object object) {
        // If the adapter passes a schema of another type, this cast throws ClassCastException.
        final HolderSchema item = (KidBasicCardViewHolder.HolderSchema) object;

        kidName.setText(item.title);
        mSubtitleView.setText(item.subTitle);

        Utils.loadImage(item.image, kidImage, mImageLoader);
        // Stores the bound schema on the root view so it can be read back from the view later.
        mViewRoot.setTag(item);
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String subTitle;
        public String image;
        public String clickUri;
    }

    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema schema = new HolderSchema();
        schema.type = KidBasicCardViewHolder.class.getSimpleName();

        schema.title = "Alex Sample";
        // The image is the drawable's resource id written as a decimal string.
        schema.image = String.valueOf(R.drawable.kid_dummy_image);

        return schema;
    }

}
