/*
 * Shows the holidays list and uploads a new holiday image. displayData rebuilds the list from the
 * model each time data arrives. The upload path runs in order: a storage permission check, a
 * gallery pick, an S3 upload under a unique key, and then an UPLOAD user action carrying the
 * public image URL to the presenter listeners. reload asks the listeners to rerun the LOAD query.
 */
package com.ixrevik.konnect.c1.activities.holiday.dashboard;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.common.AppApplication;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.AWSUtils;
import com.ixrevik.konnect.c1.util.FilePath;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;

import java.io.File;
import java.util.UUID;

public class HolidaysDashboardFragment extends FragmentBase<HolidaysDashboardModel> {
    private static final String TAG = LogUtils.makeLogTag(HolidaysDashboardFragment.class);
    /**
     * Set as a side effect of getDataUri and later used to name and tag uploads, so the LOAD query
     * must be built before an upload starts.
     */
    private String schoolId;
    public MenuItem menuItem;
    private MixedListAdapter mListAdapter;
    private LinearLayoutManager mListLayoutManager;

    private RecyclerView mList;

    private MixedDataListSchema mListData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(getFragmentLayoutId(), container, false);

        mList = (RecyclerView) mRoot.findViewById(R.id.list);
        mListLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);

        return mRoot;
    }

    @Override
    public Uri getDataUri(QueryEnum queryEnum) {
        Uri url = Uri.EMPTY;
        // Any query other than LOAD gets Uri.EMPTY.
        if(queryEnum == ModelQueryEnumBase.LOAD) {
            schoolId = NavigationHelper.getId(mIntentUri);
            url = NavigationHelper.getHolidayDashboardUri(schoolId);
        }
        return url;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActivityTitle();
    }

    private void setActivityTitle(){
        setActivityTitle("Holidays");
    }

    @Override
    public void displayData(HolidaysDashboardModel model, QueryEnum queryId) {
        mListData = model.getData();
        // A new adapter is built on every delivery; swapAdapter with false keeps the existing
        // views for reuse.
        mListAdapter = new MixedListAdapter(getContext(), mListData);
        mList.swapAdapter(mListAdapter, false);
        // Clicks on rows are accepted but trigger no action.
        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int idx, Object data, ViewHolderBase.UserActions action) {
            }
        });

    }

    public int getFragmentLayoutId() {
        return R.layout.holiday_dashboard_frag;
    }

    @Override
    public int getMainContentId() {
        return R.id.main_content;
    }

    public void onUploadButtonPressed(MenuItem item) {
        // Without read permission this call only asks for it and does not open the picker, so the
        // user has to press upload again.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    102);
        } else {
            Intent i = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Any result that carries data starts an upload, since requestCode and resultCode are
            // not checked in onActivityResult.
            startActivityForResult(i, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Uri selectedImage = data.getData();
            String filePath = FilePath.getPath(getActivity(), selectedImage);
            uploadFileToAWSAndUpdateData(schoolId, filePath);
        }
    }

    public boolean uploadFileToAWSAndUpdateData(String schoolId, String filePath) {
        showProgressDialog("Uploading ...");
        // The key joins school id, a random UUID and a fixed suffix with "_", e.g.
        // "12_<uuid>_holidays.jpeg", so repeated uploads from one school never overwrite each
        // other.
        final String finalFileName = TextUtils.join("_", new String[]{schoolId, UUID.randomUUID().toString(), "holidays.jpeg"});
        // Keeps the fragment reference for use inside the anonymous listener below.
        final HolidaysDashboardFragment that = this;
        TransferUtility transferUtility = AWSUtils.getTransferUtility(AppApplication.appContext);
        TransferObserver observer = transferUtility.upload(
                "kidsconnect",
                finalFileName,
                new File(filePath), CannedAccessControlList.PublicReadWrite);

        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only the COMPLETED state acts; the public URL is the endpoint plus the bucket
                // path plus the same key used for the upload.
                if (TransferState.COMPLETED.equals(state)) {
                    String imageUri = AWSUtils.S3_ENDPOINT + "/kidsconnect/" + finalFileName;
                    that.updateHolidayWithServerItemUri(imageUri);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                // On failure the progress dialog is closed here, because no user action will
                // follow to close it.
                hideProgressDialog();
                Toast.makeText(AppApplication.appContext, "Upload failed", Toast.LENGTH_SHORT).show();
            }
        });
        return true;
    }

    private void updateHolidayWithServerItemUri(String imageUri) {

        // The transfer callback can arrive after the fragment has been detached, and the intent
        // URI and listeners are then no longer needed, so it stops early.
        if (!isAdded()) {
            return;
        }

        Bundle bundle = new Bundle();
        HolidaysDashboardModel.ModelUserActionEnum userAction = HolidaysDashboardModel.ModelUserActionEnum.UPLOAD;
        String ctxtype = NavigationHelper.getCtxType(mIntentUri);
        String ctxid = NavigationHelper.getCtxId(mIntentUri);
        // The bundle carries context, school and image URL under fixed keys that the UPLOAD
        // handler reads.
        bundle.putString("ctxType", ctxtype);
        bundle.putString("ctxId", ctxid);
        bundle.putString("schoolId", schoolId);
        bundle.putString("imageUri", imageUri);
        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(userAction, null, bundle);
        }
    }

    @Override
    public void reload() {
        HolidaysDashboardModel.ModelUserActionEnum userAction = HolidaysDashboardModel.ModelUserActionEnum.RELOAD;
        Bundle bundle = new Bundle();
        // RUN_QUERY_ID names the LOAD query so that the RELOAD action reruns it.
        bundle.putInt("RUN_QUERY_ID", HolidaysDashboardModel.ModelQueryEnum.LOAD.getId());
        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(userAction, null, bundle);
        }
    }

    @Override
    public void onUserActionComplete(UserActionEnum userAction, Bundle data) {
        // Only RELOAD completions are handled here; all other actions are ignored.
        if (userAction == HolidaysDashboardModel.ModelUserActionEnum.RELOAD) {
            super.onUserActionComplete(userAction, data);
            // Closes the dialog opened by uploadFileToAWSAndUpdateData once the base class has
            // handled the completion.
            hideProgressDialog();
            reload();
        }
    }
}
