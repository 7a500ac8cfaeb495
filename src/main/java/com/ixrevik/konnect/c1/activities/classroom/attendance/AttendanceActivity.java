/*
 * Hosts the screen for taking or editing one class's attendance on one date, with everything
 * driven by the data URI of the launching intent. onCreate reads that URI and hands it to the
 * fragment declared in the layout. It then registers a presenter that pairs the fragment with a
 * new AttendanceModel. The menu's save item is routed to the fragment. onResume pushes the action
 * bar height into the layout so content and shadow start below the toolbar.
 */
package com.ixrevik.konnect.c1.activities.classroom.attendance;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.classroom.add_students.AddStudentsModel;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.ui.widget.DrawShadowFrameLayout;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.UIUtils;

public class AttendanceActivity extends BaseActivity implements
        Toolbar.OnMenuItemClickListener {

    private ProgressBar pb;
    private AttendanceFragment mBodyFragment;

    Context currentContext = null;
    private Uri mIntentUri;
    private String mProfileType;
    private String mProfileId;
    private String mCtxType;
    private String mCtxId;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content view is set, so both calls come
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        currentContext = this;
        setContentView(R.layout.attendance_activity);

        mIntentUri = getIntent().getData();
        mProfileType = NavigationHelper.getType(mIntentUri);
        mProfileId = NavigationHelper.getId(mIntentUri);
        mCtxType = NavigationHelper.getCtxType(mIntentUri);
        mCtxId = NavigationHelper.getCtxId(mIntentUri);

        // The fragment is declared in the layout, so it exists once setContentView returns; its
        // view must also exist, because setIntentUri writes the date into a TextView.
        mBodyFragment = (AttendanceFragment) getFragmentManager().findFragmentById(R.id.class_attendance_frag);
        mBodyFragment.setIntentUri(mIntentUri);

        // An empty or absent attendanceId means no saved sheet exists for this date, which selects
        // LOAD_NEW below instead of LOAD.
        String attnId = NavigationHelper.getParamValue(mIntentUri, "attendanceId");

        // Without an existing attendance id a fresh sheet is loaded from the class's students
        QueryEnum queries[] = {AttendanceModel.ModelQueryEnum.LOAD};
        if (attnId == null || attnId.isEmpty()) {
            queries[0] = AttendanceModel.ModelQueryEnum.LOAD_NEW;
        }
        UserActionEnum userActions[] = {AddStudentsModel.ModelUserActionEnum.RELOAD};

        AttendanceModel dataModel = new AttendanceModel(currentContext);
        // Only one query runs, so the fragment's getDataUri and the model's createLoader see
        // exactly one of the two loader ids.
        addPresenterFragment("Presenter.default", mBodyFragment, dataModel, queries, userActions);


        enableBackButton(this);

        pb = (ProgressBar) findViewById(R.id.page_progress_bar);
        // The fragment shows and hides this bar while a save is in flight.
        mBodyFragment.setProgressBar(pb);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.class_student_selection_menu, menu);

        // The inflated menu is kept on the activity; saving uses the MenuItem passed to the click
        // callback instead.
        this.menu = menu;

        // The action bar items are populated; set a listener for onMenuItemClick callbacks.
        Toolbar toolbar = getActionBarToolbar();
        toolbar.setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Only the save item is handled; returning false for anything else leaves it to other
        // handlers.
        if (item.getItemId() == R.id.student_selection_menu) {

            mBodyFragment.onSaveMenuButtonPressed(item);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The height is recomputed on each resume and applied both as the shadow offset and as the
        // fragment's top padding.
        int actionBarHeight = UIUtils.calculateActionBarSize(this);
        DrawShadowFrameLayout drawShadowFrameLayout =
                (DrawShadowFrameLayout) findViewById(R.id.main_content);
        if (drawShadowFrameLayout != null) {
            drawShadowFrameLayout.setShadowTopOffset(actionBarHeight);
        }


        mBodyFragment.setTopPadding(actionBarHeight);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }
}
