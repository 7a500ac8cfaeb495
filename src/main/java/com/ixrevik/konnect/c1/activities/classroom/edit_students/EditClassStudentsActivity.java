/*
 * Hosts the screen for editing a class's students and ties its fragment to an
 * EditClassStudentsModel. The presenter runs the CONNECTION_OWNER_ID query and forwards the
 * ADD_STUDENTS, REMOVE_STUDENTS and EXPORT_REPORT user actions to the model. The top menu comes
 * from report_export_menu, and the fragment handles its export item. The fragment gets the intent
 * URI before the presenter is registered, because the fragment builds its query URI from it.
 */
package com.ixrevik.konnect.c1.activities.classroom.edit_students;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class EditClassStudentsActivity extends BaseActivity implements View.OnCreateContextMenuListener {

    private EditClassStudentsFragment mBodyFragment;
    Context currentContext;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before super.onCreate and setContentView. The
        // progress indicator is requested through both the platform call and the support call.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        currentContext=this;
        setContentView(R.layout.activity_edit_class_students);
        // The fragment is declared in this layout under students_edit_frag, so the lookup only
        // works after setContentView.
        mBodyFragment = (EditClassStudentsFragment) getFragmentManager().findFragmentById(R.id.students_edit_frag);
        initializeMvp(getIntent().getData(), mBodyFragment, "Presenter.Main");
        complete_extra_Inits();

    }

    private void initializeMvp(Uri intentUri, EditClassStudentsFragment fragment, String fragmentPresenterTag) {
        fragment.setIntentUri(intentUri);
        QueryEnum[] modelQueries = {EditClassStudentsModel.ModelQueryEnum.CONNECTION_OWNER_ID};
        // Only these three user actions are routed to the model; any other event the fragment
        // fires is not listed here.
        UserActionEnum[] modelEvents = {EditClassStudentsModel.ModelUserActionEnum.ADD_STUDENTS,
                EditClassStudentsModel.ModelUserActionEnum.REMOVE_STUDENTS, EditClassStudentsModel.ModelUserActionEnum.EXPORT_REPORT};
        addPresenterFragment(fragmentPresenterTag, fragment,
                new EditClassStudentsModel(currentContext), modelQueries, modelEvents);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        complete_extra_Inits();
    }

    private void complete_extra_Inits(){
        enableBackButton(this);
    }

    @Override
    public int getMenuId() {
        // The export item in this menu reaches the fragment through onTopRightMenuItemClicked.
        return R.menu.report_export_menu;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returning false passes context menu items on to the default handling.
        return false;
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }


}
