/*
 * Shows a class options screen in one RecyclerView: a profile header with an edit link for admins,
 * then a fixed Favorites list of navigation entries. setIntentUri must run first, since it parses
 * the context and profile type and id that getDataUri and every action URI use. When the
 * PROFILE_ID result arrives, displayData copies the profile and admin flag from the model,
 * rebuilds the list and swaps in a new adapter. The favourite entries do not depend on loaded
 * data; only the header and its edit link do.
 */
package com.ixrevik.konnect.c1.activities.classroom.class_dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassProfileResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DefaultListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class ClassOptionsFragment extends FragmentBase<ClassOptionsModel> {
    private static final String TAG = LogUtils.makeLogTag(ClassOptionsFragment.class);

    private RecyclerView mListView;
    private LinearLayoutManager mListLayoutManager;
    private MixedListAdapter mListAdapter;
    private MixedDataListSchema mListData;

    private String mProfileType;
    private String mProfileId;
    private String mCtxType;
    private String mCtxId;
    /**
     * Stays null until displayData runs; while null, the header row and its divider are left out.
     */
    private ClassProfileResponse mDashboardData;
    /**
     * While false, the header offers no edit link.
     */
    private boolean mIsAdmin = false;

    @Override
    public Context getContext() {
        // Returns null while the fragment is not attached to an activity.
        return getActivity();
    }

    /********************************* LIFECYCLE METHODS *********************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.simple_list_frag, container, false);
        getActivity();

        // set the views
        mListView = (RecyclerView) root.findViewById(R.id.list);
        // Vertical linear layout; the adapter is attached later, in displayData.
        mListLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mListLayoutManager);
        return root;
    }

    @Override
    public void displayData(ClassOptionsModel model, QueryEnum query) {
        // Other queries are ignored.
        if(query == ClassOptionsModel.ModelQueryEnum.PROFILE_ID) {
            this.mDashboardData = model.getProfileData();
            this.mIsAdmin = model.isAdmin();
            // Both fields above must be set before the list is rebuilt, because getProfileItem
            // reads them.
            mListData = getMixedDataFromLoaderData();
            // A new adapter is built on each delivery rather than updating the old one's data.
            mListAdapter = new MixedListAdapter(getContext(), mListData);
            mListView.swapAdapter(mListAdapter, false);

            mListAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object data, ViewHolderBase.UserActions action) {
                    return;
                }
            });
        }
    }

    private DefaultListItemViewHolder.HolderSchema getProfileItem(boolean isAdmin) {
        // Returns null before profile data has loaded; the caller then skips the header and its
        // divider.
        if(this.mDashboardData == null) return null;

        DefaultListItemViewHolder.HolderSchema profileItemSchema = new DefaultListItemViewHolder.HolderSchema();
        profileItemSchema.type = DefaultListItemViewHolder.class.getSimpleName();
        profileItemSchema.title = mDashboardData.entityName;
        profileItemSchema.imageUri = Utils.getClassIcon(mDashboardData.classType, mDashboardData.smallImageUri);
        profileItemSchema.subTitle = mDashboardData.schoolName;
        profileItemSchema.backingData = mDashboardData;

        // Edit Click profile
        List<String> fieldsToEdit = new ArrayList<>();
        fieldsToEdit.add("smallImageUri");
        fieldsToEdit.add("entityName");
        if(isAdmin) {
            profileItemSchema.editUri = NavigationHelper.getItemEditActivityUri(mProfileType, mProfileId, false, fieldsToEdit);
        }
        return profileItemSchema;
    }
    /*** START ACTION ITEM DATA ***/
    private ViewHolderBaseSchema getMemberActionItem() {
        // Members uses the profile type and id as both context and target, whereas Students and
        // Attendance use the intent's context.
        Uri memberUri = NavigationHelper.getManageUri(mProfileType, mProfileId, mProfileType, mProfileId);
        return ActionItemViewHolder.getActionSchema("Members", String.valueOf(R.drawable.members_icon_solid_circle), memberUri);
    }
    private ViewHolderBaseSchema getStudentActionItem() {
        Uri memberUri = NavigationHelper.getManageUri(mCtxType, mCtxId, mProfileType, mProfileId, "students");
        return ActionItemViewHolder.getActionSchema("Students", String.valueOf(R.drawable.student_icon_solid_circle), memberUri);
    }
    private ViewHolderBaseSchema getAttendanceActionItem() {
        Uri attendanceUri = NavigationHelper.getAddUri(mCtxType, mCtxId, mProfileType, mProfileId, "attendance");
        return ActionItemViewHolder.getActionSchema("Attendance", String.valueOf(R.drawable.attendance_icon_solid_circle), attendanceUri);
    }
    private ViewHolderBaseSchema getTemplatesActionItem() {
        // Template selection is keyed only by the context id.
        Uri templateSelectUri = NavigationHelper.getTemplateSelectUri(mCtxId);
        return ActionItemViewHolder.getActionSchema("Templates", String.valueOf(R.drawable.template_icon_solid_circle), templateSelectUri);
    }
    private ViewHolderBaseSchema getCurriculumActionItem() {
        Uri curriculumUri = NavigationHelper.getCurriculumDashboardUri(mProfileType, mProfileId);
        return ActionItemViewHolder.getActionSchema("Curriculum", String.valueOf(R.drawable.description_icon_solid_circle), curriculumUri);
    }
    private ViewHolderBaseSchema getTitleActionItem() {
        Uri posterUri = NavigationHelper.getDashboardUri(NavigationHelper.getType(mIntentUri), NavigationHelper.getId(mIntentUri));
        ActionItemViewHolder.HolderSchema schema = ActionItemViewHolder.getHeaderSchema("Favorites");
        // The header uses the same secondary text colour as the dashboard's Students header.
        schema.titleColor = getResources().getColor(R.color.body_text_3);
        return schema;
    }
    /*** END ACTION ITEM DATA ***/

    private List<ViewHolderBaseSchema> getFavoriteItems() {
        // Fixed order: Favorites header, Attendance, Members, Students, Templates, Curriculum,
        // then a divider; no entry depends on the admin flag.
        List<ViewHolderBaseSchema> list = new ArrayList<>();
        list.add(getTitleActionItem());
        list.add(getAttendanceActionItem());
        list.add(getMemberActionItem());
        list.add(getStudentActionItem());

        list.add(getTemplatesActionItem());
        list.add(getCurriculumActionItem());
        list.add(DividerItemViewHolder.getDividerData());
        return list;

    }

    /**
     * With profile data the list has nine rows: header, divider and the seven favourite rows.
     * Without profile data it has seven.
     */
    private MixedDataListSchema getMixedDataFromLoaderData(){
        MixedDataListSchema dataSchema = new MixedDataListSchema();
        dataSchema.dataList = new ArrayList<>();

        DefaultListItemViewHolder.HolderSchema infoItem = getProfileItem(mIsAdmin);
        if(infoItem != null){
            dataSchema.dataList.add(infoItem);
            dataSchema.dataList.add(DividerItemViewHolder.getDividerData());
        }

        List<ViewHolderBaseSchema> favoriteItems = getFavoriteItems();
        dataSchema.dataList.addAll(favoriteItems);

        return dataSchema;
    }

    @Override
    public Uri getDataUri(QueryEnum query) {
        // Any other query gets Uri.EMPTY.
        Uri dataUri = Uri.EMPTY;
        if(query == ClassOptionsModel.ModelQueryEnum.PROFILE_ID){
            dataUri = NavigationHelper.getProfileUri(mCtxType, mCtxId, mProfileType, mProfileId);
            // The helper appends current-time parameters to the profile URI.
            dataUri = NavigationHelper.addCurrentTimeParamsToUri(dataUri);
        }
        return dataUri;
    }

    @Override
    public void setIntentUri(Uri intentUri) {
        this.mIntentUri = intentUri;
        // A null URI is stored, but the parsed fields keep their earlier values.
        if(intentUri != null) {
            this.mCtxType = NavigationHelper.getCtxType(intentUri);
            this.mCtxId = NavigationHelper.getCtxId(intentUri);
            this.mProfileType = NavigationHelper.getType(intentUri);
            this.mProfileId = NavigationHelper.getId(intentUri);
        }
    }

}
