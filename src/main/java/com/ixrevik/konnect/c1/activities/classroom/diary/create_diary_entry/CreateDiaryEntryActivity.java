/*
 * Builds the screen for writing a diary entry. It creates the body fragment and hands it the data
 * URI that launched the activity. It then registers a presenter around that fragment and a new
 * CreateDiaryEntryModel. The presenter accepts only the LOAD query and the CREATE, UPDATE and SAVE
 * actions. The toolbar shows a back button and the create menu.
 */
package com.ixrevik.konnect.c1.activities.classroom.diary.create_diary_entry;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class CreateDiaryEntryActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener  {

    private CreateDiaryEntryFragment mBodyFragment;

    public CreateDiaryEntryActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_activity_layout);

        Intent intent = getIntent();
        Uri uri = intent.getData();

        mBodyFragment = new CreateDiaryEntryFragment();
        // The fragment must exist before initializeMvp, which wires the same instance to the
        // presenter as its view.
        addFragmentToActivity(mBodyFragment);

        initializeMvp(uri, mBodyFragment, "Presenter.default");
    }

    @Override
    protected Boolean hasBackButton() {
        return true;
    }

    private void initializeMvp(Uri intentUri, CreateDiaryEntryFragment fragment, String tag) {
        // The fragment's getDataUri and save parameters read their route values from this URI, so
        // it is set before the presenter is added.
        fragment.setIntentUri(intentUri);

        QueryEnum[] validQueries = new QueryEnum[]{
                ModelQueryEnumBase.LOAD
        };

        UserActionEnum[] validActions= new UserActionEnum[]{
                ModelUserActionEnumBase.CREATE,
                ModelUserActionEnumBase.UPDATE,
                ModelUserActionEnumBase.SAVE
        };

        // Queries or actions left out of these arrays are not accepted for this presenter, so a
        // new action must also be listed here.
        addPresenterFragment(tag, fragment, new CreateDiaryEntryModel(this), validQueries, validActions);
    }


    @Override
    public int getMenuId() {
        return R.menu.create_menu;
    }

}
