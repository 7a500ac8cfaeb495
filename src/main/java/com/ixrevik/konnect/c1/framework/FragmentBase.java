/*
 * Base for fragments that implement UpdatableView. Presenters register as UserActionListeners and
 * receive actions through reload and fireUserActionEvent, both dropped while the fragment is not
 * added. Other objects register as OnFragmentLifeCycleListeners and are told on each start and
 * stop. onResume reports a screen view to Analytics under the subclass's simple name, then pads
 * content below the action bar when the subclass supplies a main content id. The rest are helpers
 * for a progress dialog, a progress bar, action bar titles and values the host stores on the
 * fragment.
 */
package com.ixrevik.konnect.c1.framework;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrevik.konnect.c1.common.AppApplication;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.ui.widget.DrawShadowFrameLayout;
import com.ixrevik.konnect.c1.util.ImageLoader;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.UIUtils;
import com.ixrevik.konnect.c1.util.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class FragmentBase<M> extends Fragment implements UpdatableView<M> {
    private static final String TAG = LogUtils.makeLogTag(FragmentBase.class);

    protected ProgressDialog mProgressDialog;
    protected View mRoot;
    private ActionBar mActionBar;
    protected ImageLoader mImageLoader;
    protected List<UserActionListener> mListeners = new ArrayList<>();
    private boolean mIsInitialized = false;

    protected Uri mIntentUri;
    protected Bundle mArgs;

    private boolean mIsFragmentVisible = false;

    private String selectedViewHolderIdForActivityResult = null;

    /**
     * Returns the hosting activity, so it is null while the fragment is detached.
     */
    @Override
    public Context getContext(){
        return (Context) getActivity();
    }
    public String getTitle(){
        return "";
    }

    /**
     * Subclasses return a view id to opt into action bar overlap handling; the default -1 turns it
     * off.
     */
    public int getMainContentId(){
        return -1;
    }
    public void manageAppBarAndFragmentOverlap(){
        int mainContentId = getMainContentId();

        if(mainContentId == -1){
            return;
        }

        manageAppBarAndFragmentOverlap(mainContentId);
    }
    /**
     * The id must name a DrawShadowFrameLayout in the activity, or the cast fails; when the view
     * is found, both its shadow offset and this fragment's top padding are set to the action bar
     * height.
     */
    public void manageAppBarAndFragmentOverlap(int mainContentId){
        int clearance = UIUtils.calculateActionBarSize(getActivity());

        DrawShadowFrameLayout mainContent = (DrawShadowFrameLayout) getActivity().findViewById(mainContentId);
        if (mainContent != null) {
            mainContent.setShadowTopOffset(clearance);

            setContentTopClearance(clearance);
        }
    }

    public ImageLoader getImageLoader() {
        if(mImageLoader == null){
            mImageLoader = new ImageLoader(getContext());
        }

        return mImageLoader;
    }
    @Override
    public void displayData(M dataObj, QueryEnum query){
    }

    @Override
    public void displayErrorMessage(QueryEnum query){
    }
    @Override
    public void onUserActionComplete(UserActionEnum userAction, Bundle extras){
        // extras must be non-null; a statusMsg string in it is shown as a long toast, and without
        // one nothing is shown.
        String errMsg = extras.getString("statusMsg");
        if(errMsg != null){
            Toast.makeText(getContext(),
                    errMsg,
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void addListener(UserActionListener item) {
        mListeners.add(item);
    }

    @Override
    public void clearListeners(){
        mListeners.clear();
    }


    public void onTopRightMenuItemClicked(MenuItem item){}

    public void reload() {
        if (!isAdded()) return;

        // Asks every listener to rerun the LOAD query by passing its id under RUN_QUERY_ID, with
        // no data object.
        UserActionEnum userAction = ModelUserActionEnumBase.RELOAD;
        Bundle extras = new Bundle();

        extras.putInt("RUN_QUERY_ID", ModelQueryEnumBase.LOAD.getId());
        for (UserActionListener listener : mListeners) {
            listener.onUserAction(userAction, null, extras);
        }
    }
    protected void fireUserActionEvent(
            UserActionEnum variantOrAction,
            @Nullable Object data,
            @Nullable Bundle extras
    ) {
        if (!isAdded()) {
            return;
        }
        for (UserActionListener listener : mListeners) {
            listener.onUserAction(
                    variantOrAction,
                    data,
                    extras);
        }
    }

    /**
     * Lifecycle listeners are kept apart from user-action listeners; clearListeners empties only
     * the user-action list.
     */
    protected List<OnFragmentLifeCycleListener> mFragmentEventListeners = new ArrayList<>();
    public void addListener(OnFragmentLifeCycleListener mOpenFragmentListener) {
        mFragmentEventListeners.add(mOpenFragmentListener);
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * One-way flag: nothing in this class resets it.
     */
    public void markInitialized() {
        mIsInitialized = true;
    }


    @Override
    public void onResume() {
        String currentClass = this.getClass().getSimpleName();

        // The screen view is sent before super.onResume, and the app-bar padding is applied after
        // it, once the view exists.
        Tracker trackerForThisScreen = AppApplication.getDefaultTracker();

        // For use in sending screen views to Analytics
        trackerForThisScreen.setScreenName(currentClass);
        trackerForThisScreen.send(new HitBuilders.ScreenViewBuilder().build());

        super.onResume();

        manageAppBarAndFragmentOverlap();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        for (OnFragmentLifeCycleListener listener : mFragmentEventListeners) {
            listener.onFragmentStarted(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        for (OnFragmentLifeCycleListener listener : mFragmentEventListeners) {
            listener.onFragmentStopped(this);
        }
    }
    @Override
    public void onDestroy(){
        // hideProgressDialog only hides the dialog, so it is dismissed here before
        // super.onDestroy.
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Both this and setContentTopClearance replace only the top padding and do nothing before the
     * view is created.
     */
    public void setTopPadding(int topPadding) {
        View rootView = getView();

        if(rootView != null){
            rootView.setPadding(rootView.getPaddingLeft(),
                    topPadding,
                    rootView.getPaddingRight(),
                    rootView.getPaddingBottom());
        }
    }

    public Uri getIntentUri() {
        return mIntentUri;
    }
    public void setIntentUri(Uri uri){
        mIntentUri = uri;
    }
    public Bundle getBundleArguments() {
        return mArgs;
    }

    public void setBundleArguments(Bundle bundle) {
        mArgs = bundle;
    }

    protected void setContentTopClearance(int clearance){
        if(this.getView() != null) {
            this.getView().setPadding(this.getView().getPaddingLeft(), clearance, this.getView().getPaddingRight(), this.getView().getPaddingBottom());
        }
    }

    /**
     * Set by the host; the fragment never updates this flag itself.
     */
    public void setIfInView(boolean isInView){
        mIsFragmentVisible = isInView;
    }
    public boolean getIfInview(){
        return mIsFragmentVisible;
    }

    protected void hideKeyboard(){
        // Must be called while attached, since getActivity() is dereferenced directly.
        View currentView = this.getActivity().getCurrentFocus();
        if (currentView != null) {
            Utils.hideKeyboardFrom(getContext(), currentView);
        }
    }

    protected ProgressBar mProgresssBar = null;
    public void setProgressBar(ProgressBar pBar){
        mProgresssBar = pBar;
    }
    /**
     * Does nothing until setProgressBar has supplied a bar; it also toggles the activity's own
     * indeterminate progress indicator.
     */
    public void showProgressBar(){
        if(mProgresssBar != null) {
            mProgresssBar.setVisibility(View.VISIBLE);
            mProgresssBar.setIndeterminate(true);
            getActivity().setProgressBarIndeterminateVisibility(true);
        }
    }
    public void hideProgressBar(){
        if(mProgresssBar != null) {
            mProgresssBar.setVisibility(View.GONE);
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
    }

    public void showProgressDialog(){
        showProgressDialog( "loading");
    }
    public void showProgressDialog(String msg){
        // The dialog is built once and reused, so the message is applied only on the first call;
        // later calls show it with that first message.
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }
    public void hideProgressDialog(){
        if(mProgressDialog != null){
            // Only hides the dialog, so the next show reuses the same instance.
            mProgressDialog.hide();
        }
    }

    public void setActionBar(ActionBar actionBar){
        mActionBar = actionBar;
    }

    /**
     * Title and subtitle changes are dropped until setActionBar has been called.
     */
    protected void setActivityTitle(String title){
        if(mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    protected void setActivitySubtitle(String subtitle){
        if(mActionBar != null) {
            mActionBar.setSubtitle(subtitle);
        }
    }

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    public String getSelectedViewHolderIdForActivityResult() {
        return selectedViewHolderIdForActivityResult;
    }

    public void setSelectedViewHolderIdForActivityResult(String selectedViewHolderIdForActivityResult) {
        this.selectedViewHolderIdForActivityResult = selectedViewHolderIdForActivityResult;
    }
}
