/*
 * Shows one image tile in a picker grid and marks it when it is selected. The constructor caches
 * the views and creates an ImageLoader for this holder. onBind clears the old image and loads a
 * new one with Glide. A prepared thumbnail URI is used when present, rotated when the schema gives
 * a non-zero orientation. Otherwise the full image is loaded with a reduced preview, and a
 * ThumbnailTask also asks MediaStore for the mini thumbnail of imageId on a background thread.
 * Selection state controls the frame, the padding and the numbered check badge.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.ImageLoader;
import com.ixrevik.konnect.c1.util.Utils;

import java.lang.ref.WeakReference;

public class ThumbnailViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1072;

    public LinearLayout mTopView;
    public ImageView mImageView;
    public TextView mCheckView;
    public View mRoot;

    public ThumbnailViewHolder(Context context, View itemView) {
        super(context, itemView);
        mContext = context;
        mRoot = itemView;
        // Each holder gets its own ImageLoader built from the given context.
        mImageLoader = new ImageLoader(context);
        mTopView = (LinearLayout) itemView.findViewById(R.id.top_view);
        mImageView = (ImageView)itemView.findViewById(R.id.icon_view);
        mCheckView = (TextView) itemView.findViewById(R.id.checkImageView);

        // Clicks on the whole tile go to this holder.
        mRoot.setOnClickListener(this);

    }

    public static ThumbnailViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener clickListener) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View rootView = layoutInflater.inflate(R.layout.thumbnail_view_holder, parent, false);
        ThumbnailViewHolder viewHolder = new ThumbnailViewHolder(context, rootView);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object item) {
        HolderSchema schema = (HolderSchema) item;

        // The drawable is cleared first, so a recycled tile does not show the previous item's
        // picture while Glide loads.
        mImageView.setImageDrawable(null);

        if(schema.thumbUri != null) {
            // Orientation 0 means no rotation, so the plain load is used. Any other value goes
            // through the rotate transformation.
            if (schema.orientation != 0)
                Glide.with(mContext).load(schema.thumbUri).transform(new Utils.GlideRotateTransformation(context, schema.orientation)).into(mImageView);
            else
                Glide.with(mContext).load(schema.thumbUri).into(mImageView);
        }else {
            // thumbnail(0.3f) has Glide show a request at 30% of the target size while the full
            // image loads.
            Glide.with(context).load(schema.imageUri).thumbnail(0.3f).into(mImageView);
            ThumbnailTask thumbnailTask = new ThumbnailTask(context, mImageView);
            thumbnailTask.execute(schema.imageId);
        }

        mRoot.setTag(schema);

        int padding = 0;
        // A tile is framed only when it is both selected and selection is enabled for it. For
        // example, with isSelected true and isSelectionSupported false, it draws plain with no
        // badge.
        if(schema.isSelected && schema.isSelectionSupported)
        {
            // A 3dp inset on every side leaves room for the selection frame drawable to show
            // around the image.
            padding = Utils.dpToPx(context, 3);
            mImageView.setPadding( padding, padding, padding, padding);

            mCheckView.setVisibility(View.VISIBLE);
            // The badge shows the item's index as its selection number.
            mCheckView.setText(String.valueOf(schema.index));
            mImageView.setBackground(mContext.getResources().getDrawable(R.drawable.thumbnail_selected_frame));
        } else {
            mCheckView.setVisibility(View.GONE);
            mImageView.setBackground(null);
        }

        // Padding is applied in both cases, so an unselected tile returns to 0 after being
        // recycled from a selected one.
        mImageView.setPadding( padding, padding, padding, padding);

    }

    /**
     * Background fetch of the MediaStore mini thumbnail for one image id. It holds the target
     * ImageView only weakly.
     */
    class ThumbnailTask extends AsyncTask<Long, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;
        private Context context;

        public ThumbnailTask(Context context, ImageView imageView) {
            this.context = context;
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        // Fetch the media store thumbnail in background.
        @Override
        protected Bitmap doInBackground(Long... params) {
            // The first argument is the MediaStore image id that onBind passes to execute.
            Long id = params[0];
            Bitmap thumbnail = null;
            try {
                // Any exception from the content resolver is swallowed, and the task then returns
                // null.
                thumbnail = MediaStore.Images.Thumbnails.getThumbnail(
                        context.getContentResolver(), id,
                        MediaStore.Images.Thumbnails.MINI_KIND, null);
            } catch (Exception e) {
            }
            return thumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap thumbBitmap) {

        }

    }




    /**
     * Tile data. imageId and imageUri serve the fallback path, and thumbUri, when non-null, takes
     * priority.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {

        public long imageId;
        public String imageUri;
        /**
         * When this is null, onBind takes the imageUri and MediaStore path instead.
         */
        public String thumbUri = null;
        /**
         * Rotation passed to the Glide transform; 0 skips it.
         */
        public int orientation;
        /**
         * The number shown in the check badge while the tile is selected.
         */
        public int index = 0;

        public boolean isSelectionSupported = true;;
        public int spanSize = 1;


    }
}
