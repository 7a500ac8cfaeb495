/*
 * Hosts the class-creation screen. It wires the form fragment and a ClassCreateModel into a
 * presenter that accepts only the CREATE action, and it routes the toolbar's create item to the
 * fragment's save handler. onCreate must find the fragment and give it the intent URI and the
 * progress bar before any save can run.
 */
package com.ixrevik.konnect.c1.activities.classroom.class_create;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;

public class ClassCreateActivity extends BaseActivity implements
		Toolbar.OnMenuItemClickListener {
	private ClassCreateFragment mBodyFragment;

	private Menu menu;
	Context currentContext;
	private ProgressBar pb;
	
	@Override // Called when the activity is first created.
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		super.onCreate(savedInstanceState);
		currentContext = this;
		setContentView(R.layout.class_create_activity);

		// The intent's data URI is passed on so the fragment can derive ctxType and ctxId from it
		// when it sends the create request.
		Uri intentUri = getIntent().getData();
		mBodyFragment = (ClassCreateFragment) getFragmentManager()
				.findFragmentById(R.id.class_create_frag);
		mBodyFragment.setIntentUri(intentUri);

		// No queries are registered, so nothing is loaded for this screen; CREATE is the only user
		// action the presenter takes for this model.
		QueryEnum[] queriesForThisModel = new QueryEnum[] {};
		UserActionEnum[] userActionsForThisModel = new UserActionEnum[] {
				
				ModelUserActionEnumBase.CREATE };

		ClassCreateModel mModel = new ClassCreateModel(currentContext);
		addPresenterFragment("Presenter.default", mBodyFragment, mModel,
				queriesForThisModel, userActionsForThisModel);
		
		// The fragment gets the page progress bar so it can show it while a create request is
		// pending.
		pb = (ProgressBar) findViewById(R.id.page_progress_bar);
		mBodyFragment.setProgressBar(pb);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Enable Back button
		enableBackButton(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.create_menu, menu);
		this.menu = menu;

		// Since this is the only menu, then do onMenuClicked directly
		getActionBarToolbar().setOnMenuItemClickListener(this);

		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Any other item id returns false and is left unhandled here.
		if (item.getItemId() == R.id.create_menu) {
			// TODO Currently, only create is supposed to be handled. If later
			// there would be any other menu item in addition
			// then this code may need to be revisited.
			mBodyFragment.onSaveMenuButtonPressed(item);
			return true;
		}
		return false;
	}

	@Override
	protected int getSelfNavDrawerItem() {
		return -1;
	}

}
