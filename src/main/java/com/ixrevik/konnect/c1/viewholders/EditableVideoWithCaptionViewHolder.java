/*
 * Binds one media item and its caption in a list row. The preview image is sized to a full-width
 * frame and loaded with Glide from a local or a server uri. Flags in HolderSchema show or hide the
 * progress bar, the remove and edit buttons and the caption field. Remove and edit taps go to the
 * item click listener. The bound schema is stored as the tag of the row and of the caption field,
 * and the handlers read it back from those tags when an event fires, so caption edits go straight
 * into the schema object the adapter holds.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.CustomTextWatcher;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class EditableVideoWithCaptionViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder{

    /**
     * Use this constant as view type when creating view holder
     */
    public static final int ViewType = 1035;

    public ImageView mImageView;
    public EditText mCaptionText;
    public ImageView mCrossButton;
    public ProgressBar mProgressBar;
    public Button mEditImageButton;

    /**
     * Looks up the child views once so onBind only has to update them, and makes the whole row
     * clickable with this holder as its handler.
     */
    public EditableVideoWithCaptionViewHolder(Context context, View v) {
        super(context, v);
        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        mImageView = (ImageView) itemView.findViewById(R.id.image);
        mCaptionText = (EditText) itemView.findViewById(R.id.caption_text);
        mCrossButton = (ImageView) itemView.findViewById(R.id.button_cross);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        mEditImageButton = (Button) itemView.findViewById(R.id.edit_image_button);
    }

    /**
     * Use this create method to create the ViewHolder for EditableVideoWithCaptionViewHolder
     * @param context
     * @param parent
     * @param itemClickListener
     * @return
     */
    public static EditableVideoWithCaptionViewHolder createViewHolder(Context context, ViewGroup parent,
                                                                      OnItemClickListener itemClickListener) {

        // setup the view that should be shown on RecyclerView using the
        // group passed to it
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.editable_image_with_caption_view_holder, parent, false);

        return new EditableVideoWithCaptionViewHolder(context, v);
    }


    /**
     * Method is called 'by the ViewHolder' when a View recycle this 'holder'.
     * The adapter calls this method to have the data displayed on this holder.
     * @param position
     * @param data
     */
    @Override
    public void onBind(Context context, int position, Object data) {

        // assign the schema to the tag which can be later used in the methods.
        HolderSchema holderData = (HolderSchema) data;
        mViewRoot.setTag(data);

        // The frame starts at the stored pixel size, and any orientation other than 90 or 270
        // leaves it unswapped. Example: 1080 x 1920 with orientation 90 becomes frameW 1920 and
        // frameH 1080.
        int frameW = holderData.imageWidth, frameH = holderData. imageHeight;

        // need to swap width, height in case rotated by 90 or 270 degree.
        if(holderData.imageOrientation == 90 || holderData.imageOrientation == 270){
            frameW = holderData.imageHeight;
            frameH = holderData.imageWidth;
        }

        // default to a 16:9 frame at display width when a local uri is present
        // or the image size is unknown
        if((holderData.imageUri != null && !holderData.imageUri.isEmpty()) || frameH == 0 || frameW == 0) {
            // A local uri forces this frame even when the size is known. Example: on a 1080 px
            // wide display, frameW is 1080 and frameH is (int) 607.5, which is 607.
            frameW = Utils.getDisplayWidth(mContext);
            frameH = (int) (frameW * (9F/16F));
        }

        // calculate height of image by keeping it fullwidth formatted
        float scaleRatio = Utils.getScaleForFullWidth(context, frameW);
        // Both sides use the same factor, so the frame keeps its aspect ratio apart from the
        // truncation of each side to int.
        int scaledW = (int) (frameW *scaleRatio);
        int scaledH = (int) (frameH *scaleRatio);

        // The size is set on every bind because a recycled view still carries the size of its
        // previous item.
        mImageView.getLayoutParams().width = scaledW;
        mImageView.getLayoutParams().height = scaledH;

        if(holderData.imageUri != null && !holderData.imageUri.isEmpty()){

            // This test uses the raw width and height from before the orientation swap. A
            // taller-than-wide image is fitted whole inside the frame, and anything else,
            // including a square or an unknown 0 x 0 size, is cropped to fill it.
            if(holderData.imageHeight > holderData.imageWidth){
                Glide.with(mContext)
                        .load(holderData.imageUri)
                        .override(scaledW, scaledH)
                        .fitCenter()
                        .into(mImageView);
            }
            else{
                Glide.with(mContext)
                        .load(holderData.imageUri)
                        .override(scaledW, scaledH)
                        .centerCrop()
                        .into(mImageView);
            }

        }
        else if(holderData.serverImageUri != null && !holderData.serverImageUri.isEmpty()){
            // Server images get no size override or crop, only a cross-fade. When neither uri is
            // set, nothing is loaded and the view keeps what it showed before.
            Glide.with(mContext)
                    .load(holderData.serverImageUri)
                    .crossFade()
                    .into(mImageView);
        }

        setOnItemClickListener(mItemClickListener);

        mCrossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read when the button is tapped rather than captured at bind, so
                // it matches the row's current place, and the schema comes from the row tag.
                int position = getLayoutPosition();

                if(mItemClickListener != null){

                    HolderSchema holderData = (HolderSchema) EditableVideoWithCaptionViewHolder.this.itemView.getTag();

                    mItemClickListener.onItemClick(EditableVideoWithCaptionViewHolder.this.itemView, position, holderData, UserActions.REMOVE);
                }
            }
        });

        mEditImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = getLayoutPosition();

                if(mItemClickListener != null){

                    HolderSchema holderData = (HolderSchema) EditableVideoWithCaptionViewHolder.this.itemView.getTag();

                    mItemClickListener.onItemClick(EditableVideoWithCaptionViewHolder.this.itemView, position, holderData, UserActions.EDIT);
                }
            }
        });

        // Each flag sets both states explicitly, so a recycled row never keeps the visibility of
        // its previous item.
        if(holderData.isUploading){
            mProgressBar.setVisibility(View.VISIBLE);
        }
        else{
            mProgressBar.setVisibility(View.GONE);
        }

        if(holderData.hasCrossButton){
            mCrossButton.setVisibility(View.VISIBLE);
        }
        else{
            mCrossButton.setVisibility(View.GONE);
        }

        if(holderData.hasEditButton){
            mEditImageButton.setVisibility(View.VISIBLE);
        }
        else{
            mEditImageButton.setVisibility(View.GONE);
        }

        if(holderData.hasCaptionText){
            mCaptionText.setVisibility(View.VISIBLE);
        }
        else{
            mCaptionText.setVisibility(View.GONE);
        }

        // hack to give editable holderdata inside edittext and capture it
        // in the textwatcher methods (especially afterTextChange)
        mCaptionText.setTag(data);
        // The watcher reads the schema from the caption field's tag each time the text changes,
        // not from holderData, so it writes to whichever item the field is bound to at that
        // moment.
        mCaptionText.addTextChangedListener(new CustomTextWatcher(mCaptionText) {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                HolderSchema obj = (HolderSchema) getEditText().getTag();
                obj.captionData = editable.toString();
            }
        });


        // The setTag above must run before this call. setText fires afterTextChanged, which writes
        // captionData into the tagged schema, so with the old tag still in place this caption
        // would overwrite the previous item's.
        mCaptionText.setText(holderData.captionData);
    }


    public static class HolderSchema extends ViewHolderBaseSchema {

        public String imageUri;
        public String uploadedImageUri;
        public Bitmap bitmap;
        public Bitmap.CompressFormat format;
        public String thumbUri;

        public String absImageUri;

        // caption associated with photo
        public String captionData = "";
        public String serverImageUri = null;

        /**
         * These are raw pixel sizes from before rotation. A 0 in either one marks the size as
         * unknown and triggers the 16:9 fallback.
         */
        public int imageWidth;
        public int imageHeight;

        /**
         * Given in degrees; only 90 and 270 swap the frame's sides.
         */
        public int imageOrientation = 0;
        public boolean isUploading = false;

        /**
         * These flags default to true, so a schema that sets none of them shows the remove button,
         * the edit button and the caption field.
         */
        public boolean hasCrossButton = true;
        public boolean hasEditButton = true;
        public boolean hasCaptionText = true;
    }

}
