/*
 * Hosts the screen for creating or editing a school template: it reads the invoking URI, adds the
 * form fragment and registers a presenter that links that fragment to a TemplateCreateOrEditModel.
 * The presenter gets one LOAD query and the RELOAD and SAVE actions. The title switches between
 * create and edit depending on whether the URI carries a template id.
 */
package com.ixrevik.konnect.c1.activities.school.templates.template_create_edit;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class TemplateCreateOrEditActivity extends BaseActivity  implements View.OnCreateContextMenuListener {

    private Uri mInvokeUri;
    private TemplateCreateOrEditFragment mBodyFragment;

    @Override
    protected Boolean hasBackButton() {
        return true;
    }

    @Override
    protected String getActivityTitle() {
        // A missing id, or the literal string "null", selects create mode; any other id means an
        // existing template is being edited.
        String id = NavigationHelper.getId(mInvokeUri);
        if (id == null || id.equals("null"))
            return "Create Template";
        return "Edit Template";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_activity_layout);
        mBodyFragment = new TemplateCreateOrEditFragment();
        addFragmentToActivity(mBodyFragment);
        // The invoking URI is stored before initializeMvp runs, so the fragment receives it
        // through setIntentUri before it has to build its load URI.
        mInvokeUri = getIntent().getData();
        initializeMvp(mInvokeUri, mBodyFragment, "Presenter.Main");
        enableBackButton(this);
    }

    private void initializeMvp(Uri intentUri, TemplateCreateOrEditFragment fragment, String presenterTag) {
        fragment.setIntentUri(intentUri);
        QueryEnum[] qes = new QueryEnum[] {
                ModelQueryEnumBase.LOAD,
        };
        UserActionEnum[] uaes = new UserActionEnum[] {
                ModelUserActionEnumBase.RELOAD,
                ModelUserActionEnumBase.SAVE,
        };
        // The LOAD query here matches the model's getQueries, and SAVE is the action the model's
        // requestModelUpdate handles.
        addPresenterFragment(presenterTag, fragment, new TemplateCreateOrEditModel(this), qes, uaes);
    }

    @Override
    public int getMenuId() {
        // The create menu supplies the item that the fragment treats as the save button.
        return R.menu.create_menu;
    }

}
