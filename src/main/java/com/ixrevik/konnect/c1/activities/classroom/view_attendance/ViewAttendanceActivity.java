/*
 * Shows one month of attendance for the profile and context named in the launching intent's data
 * URI, and lets the user step back or forward a month at a time. onCreate starts the calendar at
 * the current month, builds an attendance URI for that year and month, hands it to the fragment,
 * and then connects the fragment to a ViewAttendanceModel through a presenter. The two arrow
 * buttons move the shared Calendar, redraw the month label and rebuild the URI. Only after that do
 * they ask the fragment to reload, because the reload reads whatever URI the fragment last
 * received.
 */
package com.ixrevik.konnect.c1.activities.classroom.view_attendance;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.classroom.add_students.AddStudentsModel;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.ui.widget.DrawShadowFrameLayout;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ViewAttendanceActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener{
    private String mProfileType;
    private String mProfileId;
    private String mCtxType;
    private String mCtxId;
    private Uri mIntentUri;
    Context currentContext;
    private ViewAttendanceFragment mBodyFragment;
    private LinearLayout mBodyLinearLayout;
    private ImageView leftButtonView;
    private ImageView rightButtonView;
    private TextView dateView;
    private Date date;
    private String dateString;
    /**
     * The single source of the month on screen; year, month and day are copies of it, refreshed
     * after every move.
     */
    private Calendar calendar;
    private int year;
    /**
     * Zero-based, as Calendar.MONTH returns it (0 for January). It goes into the attendance URI
     * unchanged, and the model compares it with Date.getMonth(), which is also zero-based.
     */
    private int month;
    private int day;
    private Menu menu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are requested before super.onCreate and setContentView, because features
        // can't be requested once content has been set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        currentContext = this;
        setContentView(R.layout.activity_view_attendance);

        mIntentUri = getIntent().getData();
        mProfileType = NavigationHelper.getType(mIntentUri);
        mProfileId = NavigationHelper.getId(mIntentUri);
        mCtxType = NavigationHelper.getCtxType(mIntentUri);
        mCtxId = NavigationHelper.getCtxId(mIntentUri);
        // Looked up only after setContentView has inflated the layout that holds the fragment.
        mBodyFragment = (ViewAttendanceFragment) getFragmentManager()
                .findFragmentById(R.id.class_attendance_frag);
        mBodyLinearLayout = (LinearLayout) findViewById(R.id.fragment_linear_layout);

        leftButtonView = (ImageView) findViewById(R.id.decrementDateView);
        rightButtonView = (ImageView) findViewById(R.id.incrementDateView);

        leftButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrementDateByMonth();
            }
        });

        rightButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementDateByMonth();
            }
        });

        dateView = (TextView) findViewById(R.id.dateTextView);

        calendar = Calendar.getInstance();

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        showDate(year, month, day);
        // The URI is given to the fragment before initAttendanceMVP, so the fragment already has a
        // data URI for LOAD_ALL when the presenter is attached.
        Uri uri = NavigationHelper.getAttendanceUri(mCtxType, mCtxId, mProfileType, mProfileId, String.valueOf(year), String.valueOf(month));
        mBodyFragment.setIntentUri(uri);
        initAttendanceMVP();

        enableBackButton(this);
    }

    /**
     * Registers the fragment and a new model under the "Presenter.default" tag, with LOAD_ALL as
     * the only query and RELOAD as the only user action.
     */
    private void initAttendanceMVP() {
        QueryEnum[] schoolClassAssoc_queries = new QueryEnum[]{
                ViewAttendanceModel.ModelQueryEnum.LOAD_ALL
        };
        UserActionEnum[] schoolClassAssoc_actions = new UserActionEnum[] {
                AddStudentsModel.ModelUserActionEnum.RELOAD
        };
        ViewAttendanceModel studentModel = new ViewAttendanceModel(currentContext);
        addPresenterFragment("Presenter.default",
                mBodyFragment,
                studentModel,
                schoolClassAssoc_queries,
                schoolClassAssoc_actions);
    }

    private void showDate(int year, int month, int day) {
        // The deprecated Date constructor takes the year minus 1900 and a zero-based month. The
        // day argument is ignored and the 1st is used, since only the month and year are shown;
        // "MMMM, y" gives the full month name, a comma and the year.
        date = new Date(year - 1900, month, 1);
        dateString = new SimpleDateFormat("MMMM, y").format(date);
        dateView.setText(dateString);
    }

    /**
     * Calendar.add carries into the year, so adding one month to month 11 gives month 0 of the
     * next year. The new year and month are then written into the URI before the reload.
     */
    private void incrementDateByMonth() {
        calendar.add(Calendar.MONTH, 1);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        showDate(year, month, day);
        Uri uri = NavigationHelper.getAttendanceUri(mCtxType, mCtxId, mProfileType, mProfileId, String.valueOf(year), String.valueOf(month));
        mBodyFragment.setIntentUri(uri);
        mBodyFragment.reload();
    }

    /**
     * Mirror of incrementDateByMonth: subtracting one month from month 0 gives month 11 of the
     * previous year.
     */
    private void decrementDateByMonth() {
        calendar.add(Calendar.MONTH, -1);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        showDate(year, month, day);
        Uri uri = NavigationHelper.getAttendanceUri(mCtxType, mCtxId, mProfileType, mProfileId, String.valueOf(year), String.valueOf(month));
        mBodyFragment.setIntentUri(uri);
        mBodyFragment.reload();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater();
        // Keeps the menu and sends toolbar item clicks to onMenuItemClick below.
        this.menu = menu;
        getActionBarToolbar().setOnMenuItemClickListener(this);

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only student_selection_menu is handled: it is disabled once clicked and the click is
        // reported as consumed. Any other item returns false so it falls through to other
        // handling.
        switch (item.getItemId()) {
            case R.id.student_selection_menu:
                item.setEnabled(false);
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // set the top padding of our content based on measured chrome height:
        int actionBarSize = UIUtils.calculateActionBarSize(this);
        DrawShadowFrameLayout drawShadowFrameLayout =
                (DrawShadowFrameLayout) findViewById(R.id.main_content);
        if (drawShadowFrameLayout != null) {
            drawShadowFrameLayout.setShadowTopOffset(actionBarSize);
        }
        // Recomputed on every resume so that the list starts below the toolbar instead of
        // underneath it.
        mBodyLinearLayout.setPadding(0, actionBarSize, 0, 0);
    }
}
