/*
 * Queries the external MediaStore Files table, on a background thread, for rows whose MIME type is
 * the one mapped to "pdf", newest first. Each row becomes a PickerImageMeta carrying a content
 * uri, a file path and a size. loadInBackground is the loader entry point and is timed with
 * AppProfiler start and end marks. The private helpers render the first page of a PDF through
 * Pdfium into a PNG kept under external storage. generateImageFromPdfAsync runs that render on an
 * AsyncTask and stores the resulting path in thumbUri.
 */
package com.ixrevik.konnect.c1.activities.pdf_picker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.ixrevik.konnect.c1.framework.GenericAsyncTaskLoader;
import com.ixrevik.konnect.c1.util.AppProfiler;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PDFPickerLoader extends GenericAsyncTaskLoader {

    private Uri mQueryUri ;
    PDFPickerLoader(Context ctx, Uri uri, Bundle args){
        super(ctx);
        mQueryUri = uri;
    }

    @Override
    public Object loadInBackground() {
        AppProfiler.getInstance().markS("PDFPickerLoader:loadInBackground");

        List<PickerImageMeta> mediaImageList = getAllMediaPDFs(getContext());
        AppProfiler.getInstance().markE("PDFPickerLoader:loadInBackground");
        return mediaImageList;
    }


    private static List<PickerImageMeta> getAllMediaPDFs(Context context) {


        List<PickerImageMeta> imageList = new ArrayList<PickerImageMeta>();

        Cursor cursor = getAllMediaPDFCursor(context);

        // A null or empty cursor gives an empty list.
        if (cursor != null && cursor.moveToFirst()){
            // Column indexes are looked up once, since the query's null projection returns every
            // column.
            int idColumnIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            int dataColumnIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int heightColumnIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT);
            int widthColumnIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH);

            do{
                PickerImageMeta imageMeta = new PickerImageMeta();
                imageMeta.imageId = cursor.getLong(idColumnIdx);

                Uri uri = Uri.withAppendedPath(MediaStore.Files.getContentUri("external"),Long.toString(imageMeta.imageId));
                imageMeta.imageUri = uri.toString();
                // The DATA column holds the file system path.
                imageMeta.absImageUri = cursor.getString(dataColumnIdx);
                imageMeta.width = cursor.getInt(widthColumnIdx);
                imageMeta.height = cursor.getInt(heightColumnIdx);
                imageList.add(imageMeta);
            }while (cursor.moveToNext());
        }
        // The cursor is closed whether or not it had rows.
        if (cursor != null) {
            cursor.close();
        }

        return imageList;
    }

    public static Cursor getAllMediaPDFCursor(Context context) {

        Uri uri = MediaStore.Files.getContentUri("external");
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension("pdf");

        String[] projection = null;
        String[] selectionArgs = new String[]{ type };
        // DATE_ADDED is the same column name in the Files table, so it sorts PDFs newest first.
        String sortOrder = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";
        ContentResolver cr = context.getContentResolver();
        // The MIME type is bound as a selection argument rather than pasted into the clause.
        Cursor cursor = cr.query(uri, projection, "mime_type=?", selectionArgs, sortOrder);
        return cursor;
    }


    /**
     * Writes the bitmap as a PNG to umbli/pdf_thumbs/<name> under external storage and returns its
     * path. If a file with that name already exists, its path is returned without rewriting it, so
     * two PDFs with the same name share one thumbnail. The result is null if writing or closing
     * fails.
     */
    private String savePDFTumbnail(Bitmap finalBitmap, String name) {

        String path = null;
        FileOutputStream out = null;
        try {
            File rootDir = Environment.getExternalStorageDirectory();
            File myDir = new File(rootDir, "/umbli/pdf_thumbs/");
            if (!myDir.exists())
                myDir.mkdirs();
            String fname = name ;
            File file = new File(myDir, fname);
            if (file.exists()) {
                return file.getPath();
            }
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            path = file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                path = null;
            }
        }
        return path;
    }

    /**
     * doInBackground receives imageUri as params[0]. onPostExecute runs on the main thread and
     * stores the path, which is null if rendering failed.
     */
    private void generateImageFromPdfAsync(final PickerImageMeta pickerImageMeta){
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                String imageUrl = params[0];

                return generateImageFromPdf(imageUrl);
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {

            }

            @Override
            protected void onPostExecute(String s) {
                pickerImageMeta.thumbUri = s;
            }

        }.execute(pickerImageMeta.imageUri);
    }

    /**
     * Renders page 0 at its point size into an ARGB_8888 bitmap and saves it. The file name comes
     * from the last segment of the uri string, so a content uri ending in 42 saves as "42". Any
     * exception gives null.
     */
    private String generateImageFromPdf(String pdfUrl) {
        int pageNumber = 0;
        File f = new File(pdfUrl);
        String pdfFileName = f.getName();
        Context context = getContext();
        PdfiumCore pdfiumCore = new PdfiumCore(context);
        try {
            ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(Uri.parse(pdfUrl), "r");
            PdfDocument pdfDocument = pdfiumCore.newDocument(fd);
            pdfiumCore.openPage(pdfDocument, pageNumber);
            int width = pdfiumCore.getPageWidthPoint(pdfDocument, pageNumber);
            int height = pdfiumCore.getPageHeightPoint(pdfDocument, pageNumber);
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            pdfiumCore.renderPageBitmap(pdfDocument, bmp, pageNumber, 0, 0, width, height);
            String imageUri = savePDFTumbnail(bmp, pdfFileName);
            pdfiumCore.closeDocument(pdfDocument); // important!
            return imageUri;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Serializable, and also turned into JSON inside PickerDataPacket. The media query fills
     * neither orientation nor thumbUri, so orientation stays 0.
     */
    public static class PickerImageMeta implements Serializable{
        public long imageId ;
        public String imageUri;
        public String absImageUri;
        public int width;
        public int height;
        public int orientation;
        public String thumbUri;
    }

    static class PickerThumbMeta {
        public long imageId;
        public String thumbUri;
    }
}
