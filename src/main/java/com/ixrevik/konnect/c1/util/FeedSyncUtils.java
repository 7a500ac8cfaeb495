/*
 * Uploads the media attachments of feed posts that are still marked pending, then reports the
 * resulting URLs to the server. fetchUploadPendingFeedImagesSync walks the feed items. A feed with
 * no pending attachment gets a bare update post; the others go through
 * uploadPendingFeedItemsToServer, which branches on the attachment kind. Images are resized, saved
 * to Parse synchronously with a quarter-size thumbnail and posted at once. PDFs and videos get a
 * JPEG thumbnail saved to Parse in the background, then the file goes to S3, and the post is sent
 * when that transfer completes. The static busy flag spans these asynchronous steps, so
 * attachments after a blocked PDF or video wait for a later pass.
 */
package com.ixrevik.konnect.c1.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.bumptech.glide.Glide;
import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.common.AppApplication;
import com.ixrevik.konnect.c1.framework.FeedImageSyncAdapter;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.parse.AnnouncementObject.SocialItem;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class FeedSyncUtils {

    /**
     * Single busy flag shared by PDF and video uploads. While it is set, reaching another PDF or
     * video makes the sync pass return at once, so only one such upload is in flight. It is
     * cleared when the image or video branch throws, when a PDF cannot be opened, when a thumbnail
     * save fails, when an S3 upload reports an error, or 3000 ms after an S3 upload completes.
     */
    private static boolean isVideoBeingUploaded = false;

    /**
     * Starts the service only when no running service has its class name, so repeated calls send
     * no extra start intent.
     */
    public static void startFeedImageSyncAdapter(Context context) {
        // Make sure that the FeedImageSyncAdapter is running, otherwise, start it
        if (!isMyServiceRunning(FeedImageSyncAdapter.class, context)) {
            context.startService(new Intent(context, FeedImageSyncAdapter.class));
        }
    }

    /**
     * Handles feed items in list order on the calling thread, with blocking Parse saves and Glide
     * get() in the image branch. A busy PDF or video upload ends only the current feed item's
     * pass, and the loop goes on to the next feed item.
     */
    public static void fetchUploadPendingFeedImagesSync(List<FeedItemSchema> items) {
        for (FeedItemSchema thisItem : items) {
            FeedSyncUtils.updatePendingFeedToServer(thisItem.objectId, thisItem.path, thisItem.itemsList);
        }
    }

    /**
     * Returns null when the loader gives no response. Otherwise it casts the payload to
     * FeedResponse, the type set on the query.
     */
    public static FeedResponse getPendingFeedItemsForCurrentInstallation(String installationId) {
        //Set up our ResponseLoader query object
        ResponseLoader.Query query = new ResponseLoader.Query();
        query.uri = NavigationHelper.getPendingFeedsUri(installationId, "get");
        query.classType = new TypeToken<FeedResponse>(){}.getType(); //Get type for FeedResponse
        //Load the pending feeds
        ResponseLoader.ResponseSchema item = (ResponseLoader.ResponseSchema) ResponseLoader.getResponse(query);;
        if (item != null) {
            return (FeedResponse) item.dataObject;
        }
        return null;
    }
    /**
     * Scans every running service the ActivityManager reports, with no count limit, and matches by
     * fully qualified class name.
     */
    private static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * A feed with no pending attachment is still posted, with empty URLs and zero sizes.
     */
    private static void updatePendingFeedToServer(String feedId, String feedPath, List<SocialItem> itemsList) {
        if (hasPendingImageUpload(itemsList)) {
            uploadPendingFeedItemsToServer(feedId, feedPath, itemsList);
        } else {
            FeedSyncUtils.updatePendingFeedWithNoPendingImages(feedId);
        }
    }
    /**
     * Attachments in any state other than "pending" are skipped. A PDF is recognised by its file
     * extension; other kinds are recognised by the MediaStore path in their URI.
     */
    private static void uploadPendingFeedItemsToServer(final String feedId, final String feedPath,
                                                       List<SocialItem> mAttachmentlist) {
        for (int i=0; i<mAttachmentlist.size(); i++) {
            final SocialItem thisAttachment = mAttachmentlist.get(i);
            if (thisAttachment.state.equals("pending")) {
                String extension = Utils.getFileExtension(AppApplication.appContext, Uri.parse(thisAttachment.itemUri));
                // The comparison is case-sensitive, so only a lower-case "pdf" takes this branch.
                // A null extension falls through to the media branches.
                if ( (extension != null) && extension.equals("pdf")) {
                    // Another PDF or video is in flight, so the whole pass stops here and later
                    // attachments in this list wait for a later sync.
                    if (isVideoBeingUploaded) {
                        return;
                    }
                    isVideoBeingUploaded = true;
                    // The thumbnail name swaps the extension: path "feeds/42" gives
                    // "feeds_42_entityimage.pdf" and "feeds_42_entityimage.jpg".
                    final String fileName = FileNameHelper.geImageFileNameFromPath(feedPath, "entityimage","pdf");
                    String thumbnailFileName = fileName.replace(".pdf", ".jpg");
                    // The absolute file path is resolved now because the S3 upload in the later
                    // callback needs a File.
                    String absItemUri = Utils.getAbsoluteFilePath(
                            Uri.parse(thisAttachment.itemUri)
                            , AppApplication.appContext);
                    //Render pdf Thumbnail
                    final String itemUri = thisAttachment.itemUri;
                    Context context = AppApplication.appContext;
                    PdfiumCore pdfiumCore = new PdfiumCore(context);
                    ParcelFileDescriptor fd = null;
                    try {
                        fd = context.getContentResolver().openFileDescriptor(Uri.parse(itemUri), "r");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    PdfDocument pdfDocument = null;
                    try {
                        if (fd != null) pdfDocument = pdfiumCore.newDocument(fd);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // If the URI or the PDF cannot be opened, the busy flag is released and the
                    // loop moves to the next attachment, which stays pending.
                    if (pdfDocument == null) {
                        if (fd != null) try { fd.close(); } catch (IOException e) { e.printStackTrace(); }
                        isVideoBeingUploaded = false;
                        continue;
                    }
                    // Only page 0 is rendered, at its size in points. These sizes are also what
                    // the server receives as the item's width and height.
                    pdfiumCore.openPage(pdfDocument, 0);
                    final int newWidth = pdfiumCore.getPageWidthPoint(pdfDocument, 0);
                    final int newHeight = pdfiumCore.getPageHeightPoint(pdfDocument, 0);
                    Bitmap bmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                    pdfiumCore.renderPageBitmap(pdfDocument, bmp, 0, 0, 0, newWidth, newHeight);
                    // The document and descriptor are closed before the asynchronous upload; the
                    // callback needs only the bitmap.
                    pdfiumCore.closeDocument(pdfDocument);
                    try { fd.close(); } catch (IOException e) { e.printStackTrace(); }
                    // The thumbnail is saved to Parse in the background, and on success the PDF
                    // itself goes to S3. The busy flag stays set across both steps until S3
                    // finishes or a step fails.
                    FeedSyncUtils.uploadBitmapAndCallback(AppApplication.appContext, bmp,
                            thumbnailFileName,
                            new FunctionCallback<Object>() {
                                public void done(Object objects, ParseException e) {
                                    if (objects != null && e == null) {
                                        String thumbnail = ((ParseFile) objects).getUrl();
                                        uploadFileToAWSAndUpdateData(feedId, itemUri, absItemUri,
                                                fileName, thumbnail, newWidth, newHeight);
                                    } else {
                                        isVideoBeingUploaded = false;
                                    }
                                }
                            });
                } else try {
                    Bitmap bitmap;
                    // A missing size is taken from a full decode of the image and written back
                    // onto the attachment.
                    if (thisAttachment.w == 0 || thisAttachment.h == 0) {
                        bitmap = ImageLoader.getInstance().loadImageSync(thisAttachment.itemUri);
                        thisAttachment.h = bitmap.getHeight();
                        thisAttachment.w = bitmap.getWidth();
                    }
                    // A 4000x3000 image gives scale 0.48 and target 1920x1440. An image whose
                    // longest edge is under 1920 keeps scale 1.
                    float scaleFactor = FeedSyncUtils.getUploadImageScale(thisAttachment.w, thisAttachment.h);
                    ImageSize targetImageSize = new ImageSize((int)(thisAttachment.w * scaleFactor),
                            (int)(thisAttachment.h * scaleFactor));
                    bitmap = Glide.with(AppApplication.appContext).load(thisAttachment.itemUri)
                            .asBitmap().into(targetImageSize.getWidth(), targetImageSize.getHeight()).get();
                    // Glide may return a different size within the bounds, so the bitmap is forced
                    // to the exact target size, without filtering.
                    bitmap = Bitmap.createScaledBitmap(bitmap, targetImageSize.getWidth(), targetImageSize.getHeight(), false);
                    // PNG keeps transparency. Opaque images go to JPEG at quality 70, a setting
                    // PNG ignores.
                    Bitmap.CompressFormat format = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                    int quality = 70;
                    final int newWidth = bitmap.getWidth();
                    final int newHeight = bitmap.getHeight();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(format, quality, bytes);

                    // The MediaStore path in the URI picks the branch: images are saved
                    // synchronously, videos asynchronously through S3. A cropped image is a
                    // file:// JPEG from the crop screen.
                    if (thisAttachment.itemUri.contains("media/external/images") || thisAttachment.itemUri.startsWith("file:")) {
                        byte[] data = bytes.toByteArray();
                        String fileName = FileNameHelper.geImageFileNameFromPath(feedPath, "entityimage", "jpg");
                        ParseFile itemFile = new ParseFile(fileName, data);
                        itemFile.save();
                        final String imageUrl = itemFile.getUrl();
                        // The thumbnail is cut from the scaled bitmap before the bitmap is
                        // recycled, because extractThumbnail cannot read a recycled bitmap.
                        final String thumbnail = FeedSyncUtils.getImageThumbnailUrl(bitmap, feedPath, newWidth, newHeight);
                        bitmap.recycle();
                        // The server is told only when both the image and its thumbnail have URLs.
                        // Otherwise the attachment stays pending for a later pass.
                        if ( (imageUrl != null) && !imageUrl.isEmpty()) {
                            if ( (thumbnail != null) && !thumbnail.isEmpty()) {
                                FeedSyncUtils.updateAndBroadcastUpdatedItemData(feedId, thisAttachment.itemUri,
                                        newWidth, newHeight, imageUrl, thumbnail);
                            }
                        }
                    } else if (thisAttachment.itemUri.contains("media/external/video")) {
                        // Same one-at-a-time guard as for PDFs: this pass stops while another PDF
                        // or video is in flight.
                        if (isVideoBeingUploaded) {
                            return;
                        }
                        isVideoBeingUploaded = true;
                        final String fileName = FileNameHelper.geImageFileNameFromPath(feedPath, "entityimage","mp4");
                        String thumbnailFileName = fileName.replace(".mp4", ".jpg");
                        String absItemUri = Utils.getAbsoluteFilePath(
                                Uri.parse(thisAttachment.itemUri)
                                , AppApplication.appContext);
                        final String itemUri = thisAttachment.itemUri;
                        // A null frame makes uploadBitmapAndCallback fail at once, which clears
                        // the busy flag.
                        Bitmap mBitmap = ThumbnailUtils.createVideoThumbnail(absItemUri,
                                MediaStore.Video.Thumbnails.MINI_KIND);
                        FeedSyncUtils.uploadBitmapAndCallback(AppApplication.appContext, mBitmap,
                                thumbnailFileName,
                                new FunctionCallback<Object>() {
                                    public void done(Object objects, ParseException e) {
                                        if (objects != null && e == null) {
                                            String thumbnail = ((ParseFile) objects).getUrl();
                                            // The width and height sent for a video are those of
                                            // the scaled frame Glide decoded above, not the
                                            // thumbnail's.
                                            uploadFileToAWSAndUpdateData(feedId, itemUri, absItemUri,
                                                    fileName, thumbnail, newWidth, newHeight);
                                        } else {
                                            isVideoBeingUploaded = false;
                                        }
                                    }
                                });
                    } else {
                        // Generic MediaStore files are only logged. Nothing is uploaded, so they
                        // stay pending.
                        if (thisAttachment.itemUri.contains("media/external/files")) {
                            LogUtils.LOGD("DDDD", "sasdasd");
                        }
                    }
                } catch (Exception e) {
                    // Log fatal exceptions;
                    isVideoBeingUploaded = false;
                    // A failure here ends only this attachment, and the loop continues with the
                    // next one.
                    Utils.logFatalExceptionsToGoogleAnalytics(e,true);
                }
            }
        }
    }

    /**
     * A null bitmap fails synchronously with Parse error code 100 before any save. Otherwise the
     * bitmap is saved in the background as a quality-100 JPEG. The callback gets the ParseFile
     * even on failure, so callers also check the exception.
     */
    public static void uploadBitmapAndCallback(Context context, Bitmap bmp, final String fileName,
                                               FunctionCallback<Object> saveCallback) {
        if (bmp == null) {
            saveCallback.done(null, new ParseException(100, "Image Uri is not valid"));
            return;
        }
        final FunctionCallback<Object> finalSaveCallback = saveCallback;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        final ParseFile file = new ParseFile(fileName, byteArray);
        file.saveInBackground(new SaveCallback() {
            public void done(com.parse.ParseException e) {
                file.getUrl();
                finalSaveCallback.done(file, e);
            }
        });
    }

    private static boolean uploadFileToAWSAndUpdateData(String feedId, final String itemUri,
                                                        String fileAbsolutePath, String fileName,
                                                        String thumbnail, final int width, final int height) {
        // A random UUID prefix keeps S3 keys distinct for uploads that share a file name, for
        // example "uuid_feeds_42_entityimage.mp4".
        final String finalFileName = TextUtils.join("_", new String[]{
                UUID.randomUUID().toString(), fileName});
        final String thumbpath = thumbnail;
        // The public URL is built from the endpoint, bucket and key rather than read back from S3.
        // The PublicRead ACL below makes the object readable at that address.
        final String fileUrl = AWSUtils.S3_ENDPOINT + "/kidsconnect/" + finalFileName;
        final String fileAbsPath = fileAbsolutePath;
        Context context = AppApplication.appContext;
        TransferObserver observer = AWSUtils.getTransferUtility(context).upload(
                "kidsconnect",     /* The bucket to upload to */
                finalFileName,    /* The key for the uploaded object */
                new File(fileAbsPath),        /* The file where the data to upload exists */
                CannedAccessControlList.PublicRead
        );
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED triggers the server update. Progress callbacks do nothing, and
                // the error callback only releases the busy flag.
                if (TransferState.COMPLETED.equals(state)) {
                    FeedSyncUtils.updateAndBroadcastUpdatedItemData(feedId, itemUri, width,
                            height,fileUrl, thumbpath);
                    // The busy flag is cleared 3000 ms after completion, on the Looper of the
                    // thread running this callback, so a later pass can take the next PDF or
                    // video.
                    Handler myHandler = new Handler();
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isVideoBeingUploaded = false;
                        }
                    }, 3000);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                isVideoBeingUploaded = false;
            }
        });
        // Returns true even though the transfer outcome is not known yet; it arrives later through
        // the listener.
        return true;
    }

    /**
     * Each side of the thumbnail is a quarter of the image's, so 1920x1440 gives 480x360, and the
     * file is saved to Parse synchronously. Any exception yields null, which the caller treats as
     * no thumbnail.
     */
    private static String getImageThumbnailUrl(Bitmap bmp, String feedPath, int width, int height) {
        try {
            int thumbnailWidth, thumbnailHeight;
            thumbnailWidth = Math.round(((float)width)*0.25f);
            thumbnailHeight = Math.round(((float)height)*0.25f);
            Bitmap thumbImage = ThumbnailUtils.extractThumbnail(bmp, thumbnailWidth, thumbnailHeight);
            Bitmap.CompressFormat format = thumbImage.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            int quality = 70;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            thumbImage.compress(format, quality, bytes);
            byte[] data = bytes.toByteArray();
            String fileName = FileNameHelper.geImageFileNameFromPath(feedPath, "thumbnail", "jpg");
            ParseFile file = new ParseFile(fileName, data);
            file.save();
            thumbImage.recycle();
            return file.getUrl();
        } catch (Exception e) {
            return null;
        }
    }
    private static void updatePendingFeedWithNoPendingImages(String objectId) {
        updateFeedWithServerItemUri(objectId, "", 0, 0,"", "");
    }
    /**
     * Stops at the first attachment whose state is "pending"; an empty list gives false.
     */
    private static boolean hasPendingImageUpload(List<SocialItem> itemsList) {
        boolean hasPendingUploads = false;
        for (SocialItem thisItem : itemsList) {
            if (thisItem.state.equals("pending")) {
                hasPendingUploads = true;
                break;
            }
        }
        return hasPendingUploads;
    }

    private static void updateAndBroadcastUpdatedItemData(String objectId, String fullImageUrl,
                                                   int width, int height, String updatedImageUrl, String thumbNailImageUrl) {
        updateFeedWithServerItemUri(objectId, fullImageUrl, width, height,
                updatedImageUrl, thumbNailImageUrl);
    }
    /**
     * The server finds the attachment by the local URI sent as "itemUri" and receives the uploaded
     * URL, the thumbnail URL and the sizes. Orientation is sent as 0, and true is returned without
     * checking the post.
     */
    private static boolean updateFeedWithServerItemUri(String objectId, String fullImageUrl,
                                                       int width, int height, String updatedImageUrl, String thumbNailImageUrl) {
        //Make query object
        ResponseLoader.Query query = new ResponseLoader.Query();
        query.uri = NavigationHelper.updateFeedItemUri (objectId, "update"); //Set URI
        //Set filters
        query.params.put("itemUri", fullImageUrl);
        query.params.put("updatedItemUri", updatedImageUrl);
        query.params.put("thumbnailUri", thumbNailImageUrl);
        query.params.put("updatedHeight", String.valueOf(height));
        query.params.put("updatedWidth", String.valueOf(width));
        query.params.put("updatedOrientation", String.valueOf(0));
        query.params.put("installationId", Utils.getInstallationId());

        //Make the request by posting the params
        ResponseLoader.postResponse(query);
        return true;
    }
    private static float getUploadImageScale(int width, int height) {
        float scale = 1f;
        int ref = width;
        if (height > width) ref = height;

        // Longest edge is capped at 1920 pixels
        if(ref < 1920) {
            return scale;
        }

        // This is 1920 divided by the longer edge: 3000x5000 uses 5000 and gives 0.384, and an
        // edge of exactly 1920 gives 1.
        scale = 1f / ref * 1f * 1920f;

        return scale;
    }
}
