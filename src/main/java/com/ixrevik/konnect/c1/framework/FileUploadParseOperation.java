/*
 * Uploads a list of local images to Parse off the UI thread and reports the resulting URLs. For
 * each image, doInBackground shrinks it so its longer side is at most 1920 pixels, compresses it,
 * and saves it as a ParseFile. It then uploads a quarter-size thumbnail cut from the same bitmap.
 * Progress is published per image, and the final list goes to the OnFileUploadCompleted listener
 * on the UI thread.
 */
package com.ixrevik.konnect.c1.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.ixrevik.konnect.c1.common.AppApplication;
import com.ixrevik.konnect.c1.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.parse.ParseFile;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUploadParseOperation extends AsyncTask<List<FileUploadParseOperation.UploadImageMeta>, Integer, List<FileUploadParseOperation.UploadedImageMeta>>{
    private OnFileUploadCompleted fileUploadCompletedListener;
    private Context mContext;

    public FileUploadParseOperation(Context context, OnFileUploadCompleted onActivityResultCompleted){
        fileUploadCompletedListener = onActivityResultCompleted;
        mContext = context;
    }
    @Override
    protected void onPreExecute(){}
    @Override
    protected List<UploadedImageMeta> doInBackground(List<UploadImageMeta>... fileParams) {
        // Only the first list passed to execute is processed; the result stays index-aligned with
        // it because a failed image adds null instead of being skipped.
        List<UploadImageMeta> fileMetaList = fileParams[0];
        List<UploadedImageMeta> fileUriList = new ArrayList<>();

        ImageLoader.getInstance();

        // Create a Parse File by uploading an Android bitmap
        for(int imageIter = 0; imageIter < fileMetaList.size(); imageIter++){
            try {
                UploadedImageMeta responseImageMeta = new UploadedImageMeta();
                UploadImageMeta fileMeta = fileMetaList.get(imageIter);

                float lessSizePercentage = 0;

                lessSizePercentage = getUploadImageScale(fileMeta.width, fileMeta.height);

                // Size comes from the caller's width and height, not from the decoded image; for
                // 4000×3000 the scale is 0.48, giving 1920×1440.
                ImageSize scaleParams = new ImageSize((int)(fileMeta.width * lessSizePercentage), (int)(fileMeta.height * lessSizePercentage));

                // get() blocks until Glide delivers the bitmap; this runs on the AsyncTask worker
                // thread.
                Bitmap bmp = Glide.with(AppApplication.appContext)
                        .load(fileMeta.imageUri)
                        .asBitmap()
                        .into(scaleParams.getWidth(), scaleParams.getHeight())
                        .get();
                bmp = Bitmap.createScaledBitmap(bmp, scaleParams.getWidth(), scaleParams.getHeight(), false);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Bitmaps with an alpha channel are sent as PNG so transparency is kept; otherwise
                // the caller's format is used, at quality 70.
                Bitmap.CompressFormat compressFormat = ((bmp.hasAlpha()==true)?Bitmap.CompressFormat.PNG:fileMeta.format);
                bmp.compress(compressFormat, 70, stream);
                byte[] image = stream.toByteArray();

                String serverImageFileName = "";
                if(Utils.isNullOrEmpty(fileMeta.serverImageUri) == false){
                    serverImageFileName = fileMeta.serverImageUri;
                }
                else{
                    // Without a server file name the upload is named entity_logo.jpg, and the
                    // thumbnail reuses whichever name is chosen.
                    serverImageFileName = "entity_logo.jpg";
                }
                ParseFile file = new ParseFile(serverImageFileName, image);
                // Upload the image into Parse Cloud
                file.save();

                int pictureWidth = bmp.getWidth();
                int pictureHeight = bmp.getHeight();

                String thumnailUrl = getImageThumbnailUrl(bmp, serverImageFileName, pictureWidth, pictureHeight);

                // Recycled only after the thumbnail has been extracted from it and its width and
                // height have been read.
                bmp.recycle();

                responseImageMeta.imageUri = file.getUrl();
                responseImageMeta.width = pictureWidth;
                responseImageMeta.height = pictureHeight;
                responseImageMeta.thumnailUri = thumnailUrl;
                fileUriList.add(responseImageMeta);

                // Publishes the zero-based index of the image just finished, not a percentage;
                // failed images publish nothing.
                publishProgress(imageIter);
            }
            catch(Exception excp){
                fileUriList.add(null);
            }
        }

        return fileUriList;
    }

    /**
     * Builds a thumbnail at 25% of each side, so 1920×1440 becomes 480×360, uploads it and returns
     * its URL; any failure returns null, so an uploaded image can carry a null thumnailUri.
     */
    private static String getImageThumbnailUrl(Bitmap bitmap, String fileName, int width, int height){
        String thumnailUrl = null;

        // Create a Parse File by uploading an Android bitmap
        try {
            float thumbPer = (float) 0.25;
            Bitmap thummnail = ThumbnailUtils.extractThumbnail(bitmap, Math.round(width*thumbPer), Math.round(height*thumbPer));
            ByteArrayOutputStream thummnailStream = new ByteArrayOutputStream();

            Bitmap.CompressFormat compressFormat = (thummnail.hasAlpha()==true)?Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.JPEG;
            thummnail.compress(compressFormat, 70, thummnailStream);
            byte[] image = thummnailStream.toByteArray();

            ParseFile file = new ParseFile(fileName, image);
            // Upload the image into Parse Cloud
            file.save();

            thummnail.recycle();
            thumnailUrl = file.getUrl();
        }
        catch(Exception excp){
        }

        return thumnailUrl;
    }

    @Override
    protected void onPostExecute(List<UploadedImageMeta> result) {
        // Runs on the UI thread; the list handed to the listener can contain null entries for
        // failed images.
        fileUploadCompletedListener.onFileUploadCompleted(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progressUpdate) {
        Integer percentage = progressUpdate[0];
        fileUploadCompletedListener.onFileUploadProgressUpdate(percentage);
    }

    /**
     * Returns the factor that brings the longer side down to 1920 pixels, or 1 when it is already
     * shorter; a side of exactly 1920 takes the else branch and yields 1/1920 × 1920, which is 1
     * up to float rounding.
     */
    public float getUploadImageScale(int originalImageWidth, int originalImageHeight){
        float lessSizePercentage = 0;

        int largeSide = (originalImageHeight > originalImageWidth)?originalImageHeight:originalImageWidth;

        // Limit the longer side to 1920 pixels
        if(largeSide < 1920){
            lessSizePercentage = 1f;
        }
        else{
            float per = 1f / largeSide;
            lessSizePercentage = per * 1920f;
        }
        return lessSizePercentage;
    }

    public static class UploadImageMeta{
        public String imageUri;
        public String serverImageUri;
        public int width;
        public int height;
        public Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    }
    public static class UploadedImageMeta{
        public String imageUri;
        public String thumnailUri;
        public int width;
        public int height;
    }
}
