/*
 * Screen for choosing students to add to a class. onCreate reads type, id and context values from
 * the intent's data URI and passes that URI to the fragment declared in the layout. It then
 * registers the fragment with an AddStudentsModel through a presenter for the LOAD_ALL query and
 * the RELOAD action. The toolbar's save item forwards to the fragment, which gathers the selection
 * and asks the model to post it; the result returns to the fragment.
 */
package com.ixrevik.konnect.c1.activities.classroom.add_students;

import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.ui.widget.DrawShadowFrameLayout;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.UIUtils;

public class AddStudentsActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    Context currentContext;
    private AddStudentsFragment mBodyFragment;

    private Uri mIntentUri;
    private String mProfileId;
    private String mProfileType;

    private String mCtxId;
    private String mCtxType;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before super.onCreate and setContentView; these
        // enable the indeterminate progress indicator that the fragment later hides.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        currentContext = this;
        setContentView(R.layout.activity_add_students);
        mIntentUri = getIntent().getData();
        mProfileType = NavigationHelper.getType(mIntentUri);
        mProfileId = NavigationHelper.getId(mIntentUri);
        mCtxType = NavigationHelper.getCtxType(mIntentUri);
        mCtxId = NavigationHelper.getCtxId(mIntentUri);

        FragmentManager fm = getFragmentManager();
        // The fragment comes from the inflated layout, so setContentView must run first; if it
        // were missing, the next line would throw.
        mBodyFragment = (AddStudentsFragment) fm.findFragmentById(R.id.student_add_frag);
        mBodyFragment.setIntentUri(mIntentUri);

        QueryEnum[] qes = new QueryEnum[]{AddStudentsModel.ModelQueryEnum.LOAD_ALL};
        UserActionEnum[] uaes = new UserActionEnum[]{AddStudentsModel.ModelUserActionEnum.RELOAD};

        AddStudentsModel model = new AddStudentsModel(currentContext);
        addPresenterFragment("Presenter.default", mBodyFragment, model, qes, uaes);
        enableBackButton(AddStudentsActivity.this);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.class_student_selection_menu, menu);
        this.menu = menu;
        // Clicks are routed through onMenuItemClick on the toolbar rather than through
        // onOptionsItemSelected.
        getActionBarToolbar().setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.student_selection_menu) {
            mBodyFragment.onSaveMenuButtonPressed(item);
            // Disabling the item blocks a second submission while the request is running; on
            // success the fragment finishes the activity.
            item.setEnabled(false);
            return true;
        }

        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Offset the shadow and the list content below the toolbar.
        final int actionBarSize = UIUtils.calculateActionBarSize(this);
        DrawShadowFrameLayout drawShadowFrameLayout =
                (DrawShadowFrameLayout) findViewById(R.id.main_content);
        if (drawShadowFrameLayout != null) {
            drawShadowFrameLayout.setShadowTopOffset(actionBarSize);
        }

        mBodyFragment.setTopPadding(actionBarSize);

    }

}
