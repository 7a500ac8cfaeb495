/*
 * Shows one grid cell for a PDF, using a stored thumbnail image when the item already has one and
 * otherwise rendering the PDF's first page off the main thread. Rendering opens the document
 * through Pdfium, draws page 0 into a bitmap sized to the page's point dimensions, and saves it as
 * a PNG under a fixed folder on external storage, named after the PDF's file name. An existing
 * file there is reused instead of rendering again. The resulting path is written back into the
 * item's thumbUri, so later binds of the same item load it directly. Selected items get a padded
 * frame and a badge showing their index.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.common.AppApplication;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.ImageLoader;
import com.ixrevik.konnect.c1.util.Utils;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class PDFThumbnailViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    static public final int ViewType = 1118;

    public View mRoot;
    public LinearLayout mTopView;
    public ImageView mImageView;
    public TextView mCheckView;
    public static class HolderSchema extends ViewHolderBaseSchema {
        /**
         * Location of the PDF. It is parsed as a content Uri to open the file, and it is also
         * treated as a path to take the file name for the cached thumbnail.
         */
        public String imageUri;
        /**
         * Path of the rendered thumbnail. Null means it has not been rendered yet or rendering
         * failed, and either case makes onBind start a render.
         */
        public String thumbUri = null;
        public long imageId;
        /**
         * Rotation handed to the Glide transformation. Zero loads the thumbnail unrotated, and the
         * rotation is not applied to freshly rendered thumbnails.
         */
        public int orientation;
        /**
         * Shown as the badge text when the item is selected.
         */
        public int index = 0;
        public boolean isSelectionSupported = true;
        public int spanSize = 1;
    }

    public PDFThumbnailViewHolder(final Context context, View root) {
        super(context, root);
        mContext = context;
        mRoot = root;
        mImageLoader = new ImageLoader(context);
        mTopView=itemView.findViewById(R.id.top_view);
        mImageView=itemView.findViewById(R.id.icon_view) ;
        mCheckView=itemView.findViewById(R.id.checkImageView) ;

        mRoot.setOnClickListener(this);
    }

    public static PDFThumbnailViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail_view_holder, parent, false);
        PDFThumbnailViewHolder viewHolder = new PDFThumbnailViewHolder(context, root);
        return viewHolder;
    }

    @Override
    public void onBind(final Context context, int position, Object item) {
        final HolderSchema holderData = (HolderSchema) item;
        // Clearing first keeps a recycled view from showing the previous item's picture while a
        // new one loads.
        mImageView.setImageDrawable(null);
        // The tag marks which item this view currently shows, and the render task compares against
        // it by identity before drawing.
        mImageView.setTag(R.id.icon_view, holderData);
        if (holderData.thumbUri != null) {
            if (holderData.orientation != 0) {
                Glide.with(mContext)
                        .load(holderData.thumbUri)
                        .transform(new Utils.GlideRotateTransformation(context, holderData.orientation))
                        .into(mImageView);
            } else {
                Glide.with(mContext)
                        .load(holderData.thumbUri)
                        .into(mImageView);
            }
        } else {

            // When the task finishes, the rendered file is decoded straight into the view, without
            // Glide and without the orientation rotation.
            generateImageFromPdfAsync(holderData, mImageView);


        }
        mRoot.setTag(holderData);

        int padding = 0;
        // The frame and badge need both flags. For example, a selected item whose
        // isSelectionSupported is false still shows plain.
        if (holderData.isSelected && holderData.isSelectionSupported) {
            padding = Utils.dpToPx(context, 3);
            mImageView.setPadding(padding,padding,padding,padding);
            mCheckView.setVisibility(View.VISIBLE);
            mCheckView.setText(String.valueOf(holderData.index));
            mImageView.setBackground(mContext.getResources().getDrawable(R.drawable.thumbnail_selected_frame));
        } else {
            mCheckView.setVisibility(View.GONE);
            mImageView.setBackground(null);
        }

        // Padding stays 0 in the unselected branch, so a recycled view loses the frame inset it
        // had from a selected item.
        mImageView.setPadding(padding,padding,padding,padding);
    }

    class ThumbnailTask extends AsyncTask<Long, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private Context context;


        public ThumbnailTask(Context context, ImageView imageView) {
            this.context = context;

            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Long... params) {
            Bitmap bm ;
            try {
                // Fetches the media store's small thumbnail for the image id passed as the first
                // argument. Any exception yields a null bitmap.
                bm=MediaStore.Images.Thumbnails.getThumbnail(
                        context.getContentResolver(), params[0],
                        MediaStore.Images.Thumbnails.MINI_KIND, null);
            }
            catch (Exception e) {
                bm=null ;
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {



        }

    }
    private static void generateImageFromPdfAsync(final HolderSchema holderSchema, final ImageView mImageView) {

        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... pdfUrl) {
                return generateImageFromPdf(pdfUrl[0]);
            }

            @Override
            protected void onPostExecute(String thumbUri) {
                // This is stored before the tag check, so the path is cached in the item even when
                // the view has moved on. A null result is stored too, so the next bind tries
                // again.
                holderSchema.thumbUri = thumbUri;
                // A different tag means the view was rebound to another item while rendering, and
                // drawing now would show the wrong thumbnail.
                if (mImageView.getTag(R.id.icon_view) != holderSchema) {
                    return;
                }
                Bitmap bmp = BitmapFactory.decodeFile(thumbUri);
                mImageView.setImageBitmap(bmp);
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
            }
        }.execute(holderSchema.imageUri);


    }
    private static String generateImageFromPdf(String pdfUri) {
        String thumbnailDir = "/umbli/pdf_thumbs/";
        String thumbUri = null;
        // The cache key is only the last path segment, so PDFs with the same file name map to the
        // same thumbnail file.
        String fileName = new File(pdfUri).getName();
        File file = new File(Environment.getExternalStorageDirectory(), thumbnailDir);
        File thumbFile = new File(file, fileName);
        // A cache hit returns without opening the PDF at all.
        if (thumbFile.exists())
            return thumbFile.getPath();

        Context context = AppApplication.appContext;
        PdfiumCore pdfiumCore = new PdfiumCore(context);
        ParcelFileDescriptor parcelFileDescriptor = null;
        PdfDocument pdfDocument = null;
        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(Uri.parse(pdfUri), "r");
            pdfDocument = pdfiumCore.newDocument(parcelFileDescriptor);
            pdfiumCore.openPage(pdfDocument, 0);
            // The page size in points is used as the pixel size. A 612 by 792 point page gives a
            // 612 by 792 ARGB bitmap of 1,938,816 bytes.
            int width = pdfiumCore.getPageWidthPoint(pdfDocument, 0);
            int height = pdfiumCore.getPageHeightPoint(pdfDocument, 0);
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            pdfiumCore.renderPageBitmap(pdfDocument, bmp, 0, 0, 0, width, height);
            thumbUri = savePDFTumbnail(bmp, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the document and file descriptor are released
            // either way.
            Utils.closePdf(pdfiumCore, pdfDocument, parcelFileDescriptor); // important!
        }
        return thumbUri;

    }
    private static String savePDFTumbnail(Bitmap finalBitmap, String name) {
        String thumbnailDir = "/umbli/pdf_thumbs/";
        String thumbUri = null;
        File file = new File(Environment.getExternalStorageDirectory(), thumbnailDir);
        FileOutputStream fos = null;
        try {
            // The folders are created on the first save.
            if (!file.exists()) {
                file.mkdirs();
            }
            File file1 = new File(file, name);
            // An existing file is kept and its path returned. It is never overwritten.
            if (file1.exists()) {
                thumbUri = file1.getPath();
                return thumbUri;
            }
            fos = new FileOutputStream(file1);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            thumbUri = file1.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e2) {
                // a thumbnail that could not be closed cleanly is not reported
                thumbUri = null;
            }
        }
        return thumbUri;
    }
}
