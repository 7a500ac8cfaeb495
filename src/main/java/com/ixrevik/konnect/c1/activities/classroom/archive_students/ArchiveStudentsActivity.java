/*
 * Runs the archived-students screen. It inflates a layout that holds an ArchiveStudentsFragment
 * and passes that fragment the launch intent's URI. It then joins the fragment to a new
 * ArchiveStudentsModel through addPresenterFragment, with one query for the archived list and the
 * two model actions, so loaded data and unarchive requests pass between them.
 */
package com.ixrevik.konnect.c1.activities.classroom.archive_students;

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

public class ArchiveStudentsActivity extends BaseActivity implements View.OnCreateContextMenuListener {
    Context currentContext;
    private ArchiveStudentsFragment mBodyFragment;
    private Menu menu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so both requests come ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        currentContext = this;
        setContentView(R.layout.activity_archive_students);
        // The fragment is declared in the layout, so it can be looked up by id once setContentView
        // returns.
        mBodyFragment =
                (ArchiveStudentsFragment) getFragmentManager()
                        .findFragmentById(R.id.students_archive_frag);
        initializeMvp(getIntent().getData(), mBodyFragment, "Presenter.Main");
        enableBackButton(this);
    }

    /**
     * The fragment gets the URI before the presenter is registered, so its context and profile ids
     * are already set.
     */
    private void initializeMvp(Uri intentUri, ArchiveStudentsFragment fragment, String tag) {
        fragment.setIntentUri(intentUri);
        QueryEnum[] qes = new QueryEnum[]{ArchiveStudentsModel.ModelQueryEnum.CONNECTION_OWNER_ID};
        UserActionEnum[] uaes = new UserActionEnum[]{
                ArchiveStudentsModel.ModelUserActionEnum.ADD_STUDENTS,
                ArchiveStudentsModel.ModelUserActionEnum.UNARCHIVE_STUDENTS
        };
        addPresenterFragment(tag, fragment, new ArchiveStudentsModel(currentContext), qes, uaes);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }


    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    /**
     * Returning false leaves context menu selections unhandled here, so normal processing goes on.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

}
