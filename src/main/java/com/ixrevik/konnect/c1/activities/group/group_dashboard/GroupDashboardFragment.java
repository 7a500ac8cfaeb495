/*
 * Fills the dashboard header with the group's name, creator text and logo. The activity calls
 * setIntentUri with the launching Uri, which splits it into context and profile parts. getDataUri
 * turns those parts into the dashboard Uri for the PROFILE_ID query, and once the model has
 * loaded, displayData copies the profile response into the views. The views and image loader are
 * created in onCreateView, so displayData relies on that having run.
 */
package com.ixrevik.konnect.c1.activities.group.group_dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.schemas.response.Group.GroupProfileResponse;
import com.ixrevik.konnect.c1.util.ImageLoader;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;

public class GroupDashboardFragment extends FragmentBase<GroupDashboardModel> {

    private static final String TAG = LogUtils.makeLogTag(GroupDashboardFragment.class);

    private String mCtxType;
    private String mCtxId;
    private String mProfileType;
    private String mProfileId;
    private GroupProfileResponse mProfileData;
    public ImageLoader mImageLoader;
    private TextView mGroupNameTextBox;
    private TextView mGroupCreatorTextBox;
    private ImageView mGroupLogo;

    @Override
    public Context getContext() {
        // The hosting activity serves as the context, both for the ImageLoader and for anything in
        // FragmentBase that asks for it.
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.group_dashboard_frag, container, false);
        mImageLoader = new ImageLoader(getContext());

        mGroupNameTextBox = (TextView) v.findViewById(R.id.group_name_text_box);
        mGroupCreatorTextBox = (TextView) v.findViewById(R.id.group_createdby_text_box);
        mGroupLogo = (ImageView) v.findViewById(R.id.group_logo);

        return v;

    }

    @Override
    public void displayData(GroupDashboardModel model, QueryEnum query) {
        if (query == GroupDashboardModel.ModelQueryEnum.PROFILE_ID) {
            mProfileData = model.getProfileData();

            // Utils.getEntityIcon picks an icon string from the entity type and small image Uri.
            // The image is loaded only when smallImageUri is present; otherwise mGroupLogo is left
            // as it was.
            String imageUri = Utils.getEntityIcon(mProfileData.entityType, mProfileData.smallImageUri);
            if (mProfileData.smallImageUri != null) {
                Utils.loadImage(imageUri, mGroupLogo, mImageLoader);
            }
            String groupName = mProfileData.entityName;
            // ctxName is shown as the "created by" text. When it is null, the creator view keeps
            // its previous text.
            String createdBy = mProfileData.ctxName;

            if (mProfileData != null)
                mGroupNameTextBox.setText(groupName);

            if (createdBy != null)
                mGroupCreatorTextBox.setText(createdBy);

        }
    }

    @Override
    public Uri getDataUri(QueryEnum querySeq) {
        // Any query other than PROFILE_ID gets Uri.EMPTY.
        Uri uri = Uri.EMPTY;

        if (querySeq == GroupDashboardModel.ModelQueryEnum.PROFILE_ID) {
            uri = NavigationHelper.getDashboardUri(mCtxType, mCtxId, mProfileType, mProfileId);
        }

        return uri;
    }

    @Override
    public void setIntentUri(Uri mIntentUri) {
        this.mIntentUri = mIntentUri;
        // A null Uri leaves the four parts unchanged, so getDataUri then builds the dashboard Uri
        // from whatever values they already held, which start as null.
        if (mIntentUri != null) {
            this.mCtxType = NavigationHelper.getCtxType(mIntentUri);
            this.mCtxId = NavigationHelper.getCtxId(mIntentUri);
            this.mProfileType = NavigationHelper.getType(mIntentUri);
            this.mProfileId = NavigationHelper.getId(mIntentUri);
        }
    }

}
