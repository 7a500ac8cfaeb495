/*
 * Hosts the kid-creation form. It finds KidCreateFragment in the layout, gives it the intent URI
 * and progress bar, and pairs it with a KidCreateModel for the CREATE user action alone. The
 * toolbar's create item forwards to the fragment's onSaveMenuButtonPressed, which validates and
 * sends the form.
 */
package com.ixrevik.konnect.c1.activities.kid.kid_create;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class KidCreateActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    Context currentContext;
    private KidCreateFragment mBodyFragment;
    private ProgressBar pb;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView; both the platform and support
        // variants are asked for.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        currentContext = this;
        setContentView(R.layout.kid_create_activity);
        Uri intentUri = getIntent().getData();

        // The fragment comes from the layout, so it exists right after setContentView. It needs
        // the intent URI before a save, because it reads the context type and id from it.
        mBodyFragment = (KidCreateFragment) getFragmentManager().findFragmentById(
                R.id.kid_create_frag);
        mBodyFragment.setIntentUri(intentUri);

        //initialisation of modeleventlistener stuffs
        QueryEnum[] qes = {};
        // No query enums and only CREATE as user action.
        UserActionEnum[] uaes = {ModelUserActionEnumBase.CREATE};
        KidCreateModel model = new KidCreateModel(currentContext);

        addPresenterFragment("Presenter.default", mBodyFragment, model, qes, uaes);

        //setting progress bar
        pb = (ProgressBar) findViewById(R.id.page_progress_bar);
        // The fragment shows and hides this bar while a save is in progress.
        mBodyFragment.setProgressBar(pb);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.create_menu, menu);
        this.menu = menu;
        // Routes toolbar menu clicks to onMenuItemClick below.
        getActionBarToolbar().setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.create_menu:
                mBodyFragment.onSaveMenuButtonPressed(item);
                return true;
        }
        // Items other than the create button are left unhandled.
        return false;
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }
}
