/*
 * Shows the items of one feed in a vertical RecyclerView and handles per-item download and like
 * actions. Each time FEED data arrives, displayData builds a new MixedListAdapter from
 * model.getFeedImagesData and sets the item click listener. On DOWNLOAD, a URL ending in .mp4 or
 * .pdf goes to the system DownloadManager. Any other URL is loaded as a Bitmap with Universal
 * Image Loader, held in imageBitmap, and written as a JPEG into a DCIM subfolder once
 * write-storage permission is held. Missing permission is requested through the activity, which
 * calls saveImageToLocal again when it is granted. LIKE is sent to the registered listeners with
 * the feed id and item URL.
 */
package com.ixrevik.konnect.c1.activities.feed.feedview;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.ImageLoader;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.FeedFullItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedViewFragment extends FragmentBase<FeedViewModel>
        implements View.OnClickListener {
    private static final String TAG = LogUtils.makeLogTag(FeedViewFragment.class);

    private RecyclerView imageListView;
    private MixedListAdapter mAdapter;
    /**
     * Replaced on every FEED display with the model's current list.
     */
    private MixedDataListSchema mNotificationsList;
    private MenuItem mSaveMenuItem;
    private LinearLayoutManager mListLayoutManager;
    /**
     * User-action listeners added through addListener; each one gets the LIKE events.
     */
    private List<UpdatableView.UserActionListener> mListeners = new ArrayList<UpdatableView.UserActionListener>();
    DownloadManager downloadManager;
    /**
     * Last image loaded for saving. It stays here while storage permission is requested, so the
     * activity's later call to saveImageToLocal can still write it.
     */
    Bitmap imageBitmap;

    @Override
    public Context getContext() {
        // Returns the hosting activity, which is null while the fragment is not attached.
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feed_full_view_frag, container, false);
        Activity activity = getActivity();
        imageListView = (RecyclerView) view.findViewById(R.id.image_list);

        // A vertical list that fills from the top.
        mListLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mListLayoutManager.setStackFromEnd(false);
        imageListView.setLayoutManager(mListLayoutManager);

        // Assigned to the mImageLoader field from FragmentBase; the system download service is
        // fetched once per view creation.
        mImageLoader = new ImageLoader(activity);
        downloadManager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    @Override
    public void addListener(UpdatableView.UserActionListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void displayData(FeedViewModel model, QueryEnum queryEnum) {
        if (queryEnum == FeedViewModel.ModelQueryEnum.FEED) {
            mNotificationsList = model.getFeedImagesData();
            // A new adapter is made for every display. Passing false to swapAdapter keeps the
            // current item views for reuse instead of removing and recycling them first.
            mAdapter = new MixedListAdapter(getContext(), mNotificationsList);
            imageListView.swapAdapter(mAdapter, false);
            mAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object dataObj, ViewHolderBase.UserActions uae) {
                    if(uae == ViewHolderBase.UserActions.DOWNLOAD){
                        // dataObj must be a FeedFullItemViewHolder.HolderSchema, and its itemUri
                        // is the URL to fetch.
                        String imageUrl = ((FeedFullItemViewHolder.HolderSchema)dataObj).itemUri;
                        // The suffix test is case-sensitive, so a URL ending in ".MP4" takes the
                        // image path below.
                        if(imageUrl.endsWith(".mp4") || imageUrl.endsWith(".pdf")) {
                            Uri downloadUri = Uri.parse(imageUrl);
                            // The system downloads the file and shows a notification that stays
                            // after completion.
                            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            Long reference = downloadManager.enqueue(request);
                        } else{
                            // The bitmap is loaded asynchronously, and only a completed load
                            // stores and saves it. A failed load calls nothing here, so no file
                            // and no message result.
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    imageBitmap = loadedImage;
                                    saveImageToLocal();
                                }
                            });
                        }
                    } else if(uae == ViewHolderBase.UserActions.LIKE){
                        String imageUrl = ((FeedFullItemViewHolder.HolderSchema)dataObj).itemUri;
                        // A like carries the item's URL as its identifier.
                        fireOnConnectionStateChangeEvent(FeedViewModel.ModelUserActionEnum.LIKE, imageUrl);
                    }
                }
            });
        }
    }

    /**
     * Sends the action to every listener with a null object and a Bundle holding "feedId", read
     * from the fragment's URI, and "itemUri".
     */
    private void fireOnConnectionStateChangeEvent(FeedViewModel.ModelUserActionEnum userAction, String imageUrl) {
        String feedId = NavigationHelper.getCustomPath1(mIntentUri);
        final Bundle args = new Bundle();
        args.putString("feedId", feedId);
        args.putString("itemUri", imageUrl);
        // Fire this event to the presenter which would delegate another request to the model/loader
        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(userAction, null, args);
        }
    }

    /**
     * Must match the activity's constant, which routes the permission result back to
     * saveImageToLocal.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 101;
    /**
     * Returns false when permission had to be requested; the save then happens only if the
     * activity sees a grant. Returns true once storeImage has run, even if writing failed inside
     * it. imageBitmap must already be set.
     */
    public boolean saveImageToLocal() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) getContext(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            return false;
        }
        storeImage(imageBitmap);
        return true;
    }

    private String getImageFileName() {
        // The timestamp is 8 digits of day, month and year, an underscore, then 6 digits of time,
        // so two saves in the same second get the same name and the second write overwrites the
        // first file.
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
        String imageFileName = "KidsConnect_" + timeStamp + ".jpg";
        return imageFileName;
    }
    private void storeImage(Bitmap image) {
        // Files go into a subfolder of the public DCIM directory, which is created on first save.
        File parentDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "KidsConnect");
        String imageFileName = getImageFileName();
        File pictureFile = new File(parentDir, imageFileName);
        try {
            if (!parentDir.exists()){parentDir.mkdirs();}
            if (!pictureFile.exists()){pictureFile.createNewFile();}
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // The bitmap is written as JPEG at quality 100.
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Toast.makeText(getContext(),"Saved",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(),"Downloading failed",Toast.LENGTH_SHORT).show();
        }
        // Scans the new file so the gallery lists it, then broadcasts a scan request for the whole
        // DCIM directory.
        MediaScannerConnection.scanFile(getContext(), new String[] {pictureFile.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM))));
                        // The scanner calls back on a thread of its own, which can't show a toast.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(),"Downloading complete",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    @Override
    public Uri getDataUri(QueryEnum queryEnum) {
        // Queries other than FEED get Uri.EMPTY.
        Uri u = Uri.EMPTY;
        if(queryEnum == FeedViewModel.ModelQueryEnum.FEED){
            u = mIntentUri;
        }
        return u;
    }

    @Override
    public void onUserActionComplete(UserActionEnum userAction, Bundle extras) {
    }
    @Override
    public void displayErrorMessage(QueryEnum queryEnum) {

    }

}
