/*
 * Hosts the school-students edit screen. It inflates the layout, takes the fragment declared in
 * it, and wires that fragment as the view of a presenter backed by an EditSchoolStudentsModel. The
 * presenter gets the one connection query plus the add, remove and export actions.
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
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class EditSchoolStudentsActivity extends BaseActivity implements View.OnCreateContextMenuListener{

    private EditSchoolStudentsFragment mBodyFragment;
    private Menu menu;
    Context currentContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, which is why this comes ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        this.currentContext = this;

        setContentView(R.layout.activity_edit_school_students);
        mBodyFragment = (EditSchoolStudentsFragment) getFragmentManager().findFragmentById(R.id.students_edit_frag);
        // Needs the fragment from the inflated layout, so it runs only after setContentView.
        initializeMvp(getIntent().getData(), mBodyFragment, "Presenter.Main");

        enableBackButton(this);
    }

    /**
     * Gives the fragment the intent URI before the presenter is attached, so the URI is already in
     * place when the presenter is set up.
     */
    private void initializeMvp(final Uri uri, final EditSchoolStudentsFragment view,
                               final String presenterName) {
        view.setIntentUri(uri);
        QueryEnum[] qes = {EditSchoolStudentsModel.ModelQueryEnum.CONNECTION_OWNER_ID};
        UserActionEnum[] uaes = {
                EditSchoolStudentsModel.ModelUserActionEnum.ADD_STUDENTS,
                EditSchoolStudentsModel.ModelUserActionEnum.REMOVE_STUDENTS,
                EditSchoolStudentsModel.ModelUserActionEnum.EXPORT_REPORT};
        Model mModel = new EditSchoolStudentsModel(currentContext);
        this.addPresenterFragment(presenterName, view, mModel, qes, uaes);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Applied again after post-create, once the activity has finished its own setup.
        enableBackButton(this);
    }

    @Override
    public int getMenuId() {
        return R.menu.report_export_menu;
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returning false lets normal context-menu processing continue to other handlers.
        return false;
    }
}
