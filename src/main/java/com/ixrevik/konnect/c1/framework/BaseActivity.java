/*
 * Provides a base activity that wires the app bar toolbar, an optional navigation drawer, headless
 * presenter fragments and a menu that forwards item clicks to registered fragments, and it watches
 * connectivity while the activity is started. onStart begins a self-rescheduling two-second timer
 * on a private worker thread, and onStop cancels it. Each tick reads the reachability flags left
 * by earlier pings, sends a server ping and, only when the server looks unreachable, a general
 * internet ping. It then shows, updates or dismisses a single no-internet dialog that is shared by
 * every instance through a static field. Volley delivers the ping callbacks, which update those
 * flags for the next tick.
 */
package com.ixrevik.konnect.c1.framework;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.login.UserLoginActivity;
import com.ixrevik.konnect.c1.common.AppApplication;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.PresenterFragmentImpl;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Common.ParseErrorResponse;
import com.ixrevik.konnect.c1.schemas.response.Common.ParseRestResponse;
import com.ixrevik.konnect.c1.ui.widget.NoInternetDialog;
import com.ixrevik.konnect.c1.util.AppProfiler;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavDrawerWrapper;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class BaseActivity extends AppCompatActivity
        implements OnFragmentLifeCycleListener,
        ViewPagerFragmentEventListener,
        NavDrawerWrapper.NavDrawerListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        Toolbar.OnMenuItemClickListener
{

    private static final String TAG = LogUtils.makeLogTag(BaseActivity.class);

    /**
     * Counts every onCreate across all instances and is never decremented; the ping tag fields
     * read it during field initialisation, before this instance's own increment.
     */
    private static int mActivityCount = 0;
    private Toolbar mActionBarToolbar;
    private DrawerLayout mDrawerLayout;
    protected NavDrawerWrapper mNavDrawerWrapper;
    /**
     * Fragments registered through addPresenterFragment; onMenuItemClick forwards toolbar menu
     * clicks to each one.
     */
    private List<FragmentBase> mFragmentList;

    private boolean mActionBarAutoHideEnabled = false;
    private int mActionBarAutoHideSensivity = 0;
    private int mActionBarAutoHideMinY = 0;
    private int mActionBarAutoHideSignal = 0;
    private boolean mActionBarShown = true;

    private static final int MAIN_CONTENT_FADEIN_DURATION = 250;

    /**
     * A single thread per activity that runs the timer ticks, so onSlowTimerTick runs off the main
     * thread except for the first call from onCreate; onDestroy shuts it down.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture mScheduleFuture;
    private boolean mTimerActive = false;
    private int mThemedStatusBarColor;

    private RequestQueue mHttpRequestQueue;
    private Boolean mIsInternetPingPending = false;
    private Boolean mIsServerPingPending = false;
    /**
     * Counts ticks skipped while a server ping is still in flight; once it reaches mMaxPingSkip,
     * the pending request is cancelled and a new one is sent.
     */
    private int mServerPingSkipCountPending = 0;
    private int mInternetPingSkipCountPending = 0;
    private int mMaxPingSkip = 2;
    /**
     * Both reachability flags start true, so the first tick treats the connection as available
     * until a ping reports otherwise.
     */
    private Boolean mIsInternetReachable = true;
    private Boolean mIsServerReachable = true;
    /**
     * Gives this instance's requests their own tag, so cancelAll affects only its pings: the first
     * activity created gets suffix 0, the next gets 1, and so on.
     */
    private String mServerPingRequestTag = "mServerPingRequestTag" + mActivityCount;
    private String mInternetPingRequestTag = "mInternetPingRequestTag" + mActivityCount;

    /**
     * Static, so one dialog is shared by all instances; mOwnNoInternetDialog remembers the dialog
     * this instance created so onDestroy dismisses only its own.
     */
    private static NoInternetDialog mNoInternetDialog;
    private NoInternetDialog mOwnNoInternetDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavDrawerWrapper = null;
        // Registers for preference changes; onSharedPreferenceChanged is empty here, so a subclass
        // must override it to react.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0f);
        }

        mThemedStatusBarColor = getResources().getColor(R.color.theme_primary_dark);
        ++mActivityCount;

        // Runs a first tick at once, so the first pings go out at creation instead of waiting for
        // the timer that onStart schedules two seconds later.
        onSlowTimerTick();

        mFragmentList = new ArrayList<FragmentBase>();
    }

    public void setContentView(int layoutResId) {
        // Installing the toolbar right after inflation makes it the support action bar before
        // onPostCreate and onCreateOptionsMenu use it.
        super.setContentView(layoutResId);
        getActionBarToolbar();
    }

    protected Toolbar getActionBarToolbar() {
        // Looks up the toolbar lazily and caches it; if the layout has no toolbar_actionbar view
        // this returns null, and the next call searches again.
        if (mActionBarToolbar == null) {
            mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (mActionBarToolbar != null) {
                mActionBarToolbar.setNavigationContentDescription(
                        getResources().getString(R.string.navdrawer_description_a11y));
                setSupportActionBar(mActionBarToolbar);
            }
        }
        return mActionBarToolbar;
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after the subclass has set its content view, so drawer_layout and the toolbar can
        // be found.
        initializeNavDrawer();

        View mainContent = findViewById(R.id.main_content);
        if (mainContent != null) {
            // Starts main_content fully transparent and fades it in over 250 ms.
            mainContent.setAlpha(0);
            mainContent.animate().alpha(1).setDuration(MAIN_CONTENT_FADEIN_DURATION);
        }

        if(hasBackButton()){
            enableBackButton(this);
        }

        String activityTitle = getActivityTitle();
        if(activityTitle != null){
            setActivityTitle(activityTitle);
        }
    }

    protected void initializeNavDrawer() {
        // Returns early once a drawer exists, so repeated calls build it only once.
        if (mNavDrawerWrapper != null) return;

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A drawer is built only when the layout has drawer_layout and the subclass returns a
        // valid item from getSelfNavDrawerItem; the default item is invalid, so by default there
        // is no drawer.
        if (mDrawerLayout != null && !NavDrawerWrapper.isInvalidItem(getSelfNavDrawerItem())) {
            mNavDrawerWrapper = new NavDrawerWrapper(this, this, getSelfNavDrawerItem(), getActionBarToolbar());

            mNavDrawerWrapper.setNavDrawerListener(this);
            mNavDrawerWrapper.setupNavDrawer(mDrawerLayout);
            mNavDrawerWrapper.setupAccountBox();
        }
    }

    protected int getSelfNavDrawerItem() {
        return NavDrawerWrapper.getInvalidItem();
    }

    public static void navigateUpOrBack(Activity currentActivity, Class<? extends Activity> parentActivityClass) {
        // Tries the manifest-declared parent first and falls back to the given class; if neither
        // yields an intent, including when the class is not found, it falls back to onBackPressed.
        Intent upIntent = NavUtils.getParentActivityIntent(currentActivity);
        if (upIntent == null && parentActivityClass != null) {
            try {
                upIntent = NavUtils.getParentActivityIntent(currentActivity, parentActivityClass);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (upIntent == null) {
            currentActivity.onBackPressed();
        } else if (NavUtils.shouldUpRecreateTask(currentActivity, upIntent)) {
            TaskStackBuilder.create(currentActivity).addNextIntentWithParentStack(upIntent).startActivities();
        } else {
            NavUtils.navigateUpTo(currentActivity, upIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // There are no cases yet, so every item goes to the superclass handling.
        switch (itemId) {
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected String getActivityTitle(){
        return null;
    }

    protected void setActivityTitle(String activityTitle) {
        if (mActionBarToolbar != null){
            mActionBarToolbar.setTitle(activityTitle);
        }
    }

    protected String getSubTitle(){
        return null;
    }

    protected void setActivitySubtitle(String subTitle){
        if (mActionBarToolbar != null){
            mActionBarToolbar.setSubtitle(subTitle);
        }
    }

    @Override
    public void onNavDrawerStateChanged(boolean isOpen, boolean isAnimating) {
        // Only opening the drawer forces the bar visible; closing it leaves the bar as it is.
        if (mActionBarAutoHideEnabled && isOpen) {
            autoShowOrHideActionBar(true);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) { }

    protected void autoShowOrHideActionBar(boolean show) {
        // Only records the requested state in mActionBarShown; repeat requests for the current
        // state return early.
        if (show == mActionBarShown) {
            return;
        }
        mActionBarShown = show;
    }

    /**
     * Remove presenter fragment
     * @param tag        unique string id for this fragment
     */
    public void removePresenterFragment(String tag) {
        FragmentManager fm = getFragmentManager();
        PresenterFragmentImpl presenterFragment = (PresenterFragmentImpl) fm.findFragmentByTag(tag);

        // A fragment that is not resumed is left in place, so the call does nothing in that case.
        if (presenterFragment != null && presenterFragment.isResumed()) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(presenterFragment);
            ft.commit();
        }
    }

    /**
     * Add container/glue fragment for presenter to be used if needed
     * @param tag        unique string id for this fragment
     */
    public PresenterFragmentImpl addPresenterFragment(String tag, UpdatableView updatableView,
                                                      Model model, QueryEnum[] queriesToLoad,
                                                      UserActionEnum[] userActionEnums) {

        FragmentManager fm = getFragmentManager();
        PresenterFragmentImpl presenterFragment = (PresenterFragmentImpl) fm.findFragmentByTag(tag);

        // updatableView must be a FragmentBase, or the cast throws. It joins mFragmentList once,
        // whether the presenter is new or restored. Reusing a presenter also rebinds its model,
        // view, queries and actions.
        if (presenterFragment == null) {
            presenterFragment = new PresenterFragmentImpl();
            FragmentBase fragment = (FragmentBase) updatableView;
            mFragmentList.add(fragment);
            setUpPresenter(presenterFragment, fm, updatableView, model, queriesToLoad, userActionEnums);
            FragmentTransaction ft = fm.beginTransaction();
            // Added with a tag but no container, so the presenter fragment has no view of its own
            // and is found again later by findFragmentByTag.
            ft.add(presenterFragment, tag);
            ft.commit();
        } else { // presenter fragment already added so just set the new models again and load data for resume
            FragmentBase fragment = (FragmentBase) updatableView;
            if (!mFragmentList.contains(fragment)) {
                mFragmentList.add(fragment);
            }
            setUpPresenter(presenterFragment, fm, updatableView, model, queriesToLoad, userActionEnums);
        }

        return presenterFragment;
    }

    private void setUpPresenter(PresenterFragmentImpl presenterFragment, FragmentManager fm,
                                UpdatableView updatableView, Model model,
                                QueryEnum[] queriesToLoad, UserActionEnum[] userActionEnums) {

        presenterFragment.setModel(model);
        presenterFragment.setUpdatableView(updatableView);
        presenterFragment.setInitialQueriesToLoad(queriesToLoad);
        presenterFragment.setValidUserActions(userActionEnums);
        // Setters run before initialize so the presenter starts with its model, view, queries and
        // allowed actions already in place.
        presenterFragment.initialize();
    }

    protected Boolean hasBackButton(){
            return false;
    }

    /**
     * Enables the app bar back button; a click navigates up or back from the given activity.
     */
    public void enableBackButton(final Activity actionContext) {
        enableBackButton(actionContext, false);
    }

    /**
     * Coloring the back button
     * @param shouldBeDark tint the icon dark grey instead of light grey
     */
    public void enableBackButton(final Activity actionContext, boolean shouldBeDark){
        // Without a toolbar in the layout there is nothing to attach the icon or listener to, so
        // it returns early.
        Toolbar appToolbar = getActionBarToolbar();
        if (appToolbar == null) {
            return;
        }

        //change the icon
        Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.ic_up));

        if(shouldBeDark){
            DrawableCompat.setTint(icon, getResources().getColor(R.color.app_dark_grey));
        }else{
            DrawableCompat.setTint(icon, getResources().getColor(R.color.light_grey));
        }
        appToolbar.setNavigationIcon(icon);

        appToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes no fallback class, so only a manifest parent can be navigated to;
                // otherwise this acts as back.
                navigateUpOrBack(actionContext, null);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        int menuToUse = getMenuId();
        // -1 is the marker for no menu; returning false means no options menu is shown.
        if (menuToUse == -1){
            return false;
        }
        getMenuInflater().inflate(menuToUse, menu);

        // Toolbar clicks come to onMenuItemClick, which forwards them to the registered fragments.
        getActionBarToolbar().setOnMenuItemClickListener(this);
        return true;
    }

    public int getMenuId(){
        return -1;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Reports unhandled when no fragment is registered; otherwise every fragment receives the
        // item and the click counts as handled whatever they do with it.
        if (mFragmentList.size() < 1){
            return false;
        }

        for (FragmentBase fragmentBase : mFragmentList) {
            fragmentBase.onTopRightMenuItemClicked(menuItem);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        scheduleTimer();
        // agendar aqui o timer
    }

    @Override
    protected void onStop() {
        super.onStop();
        unScheduleTimer();
        // desagendar aqui o timer
    }

    @Override
    protected void onDestroy() {
        // Dismisses the shared dialog only if this instance created it and it is still the current
        // one, so a dialog owned by another activity stays.
        if (mOwnNoInternetDialog != null && mOwnNoInternetDialog == mNoInternetDialog) {
            mNoInternetDialog.dismiss();
            mNoInternetDialog = null;
        }
        mOwnNoInternetDialog = null;
        // shutdownNow stops the timer thread and interrupts any tick in progress before the
        // activity is torn down.
        worker.shutdownNow();
        super.onDestroy();
    }

    protected void addFragmentToActivity(FragmentBase fragmentBase) {
        final FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.main_content, fragmentBase);
        ft.commit();
    }

    @Override
    public FragmentBase createFragment(Uri dataUri) {
        return null;
    }

    @Override
    public void showFragment(FragmentBase fragmentBase) {
        if(fragmentBase != null){
            fragmentBase.setIfInView(true);
        }
    }

    @Override
    public void hideFragment(FragmentBase fragmentBase) {
        if(fragmentBase != null){
            fragmentBase.setIfInView(false);
        }
    }

    @Override
    public void onFragmentStarted(FragmentBase fragmentBase) {

    }

    @Override
    public void onFragmentStopped(FragmentBase fragmentBase) {

    }

    private synchronized void scheduleTimer() {
        // Each run schedules the next one after it finishes, so ticks are spaced two seconds plus
        // the tick's own run time and never overlap.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try{
                    onSlowTimerTick();
                }
                catch (Exception e) {
                    LogUtils.LOGI(TAG, e.getMessage());
                }
                // Rechecks the flag under the same lock that unScheduleTimer uses, so a tick that
                // finishes after onStop does not start the timer again.
                synchronized (BaseActivity.this) {
                    if (mTimerActive) {
                        scheduleTimer();
                    }
                }
            }
        };

        // Cancels any earlier future so only one tick chain is active, even if onStart runs twice
        // without an onStop.
        if(mScheduleFuture != null){
            mScheduleFuture.cancel(true);
            mScheduleFuture = null;
        }

        mTimerActive = true;
        mScheduleFuture = worker.schedule(task, 2, TimeUnit.SECONDS);
    }

    private synchronized void unScheduleTimer() {
        // Clears the flag before cancelling, so a task that is running right now sees it false and
        // does not reschedule.
        mTimerActive = false;
        if(mScheduleFuture != null){
            mScheduleFuture.cancel(true);
            mScheduleFuture = null;
        }

        if (mHttpRequestQueue != null) {
            // Volley delivers no callback for cancelled requests, so the pending flags stay set;
            // after the next onStart the skip counters decide when a fresh ping is sent.
            mHttpRequestQueue.cancelAll(mServerPingRequestTag);
            mHttpRequestQueue.cancelAll(mInternetPingRequestTag);
        }
    }

    private void onSlowTimerTick(){

        final boolean isNetworkConnected = Utils.isNetworkConnected(this);
        // Built from the flags left by earlier pings, because the pings sent below finish
        // asynchronously. For example, with the device connected and the last server ping failed,
        // this is false and the dialog is shown with its server flag false.
        boolean isInternetAvailable = isNetworkConnected && mIsInternetReachable && mIsServerReachable;

        internetPing();
        serverPing();

        final BaseActivity context = this;
        // Dialog changes are posted to the main looper because this method usually runs on the
        // timer thread.
        if(mNoInternetDialog == null && !isInternetAvailable){
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The first flag reports general internet (device connection and internet
                    // ping), the second reports the app server.
                    mNoInternetDialog = new NoInternetDialog(context, mIsInternetReachable && isNetworkConnected, mIsServerReachable);
                    mNoInternetDialog.show();
                    mOwnNoInternetDialog = mNoInternetDialog;
                }
            });
        }else if(mNoInternetDialog != null && isInternetAvailable){
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mNoInternetDialog != null) {
                        mNoInternetDialog.dismiss();
                        mNoInternetDialog = null;
                    }
                }
            });
        }else if(mNoInternetDialog != null){
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Rechecked on the main thread, as above: a dismiss posted earlier may have run.
                    if (mNoInternetDialog != null) {
                        mNoInternetDialog.updateNetworkState(mIsInternetReachable && isNetworkConnected, mIsServerReachable);
                    }
                }
            });
        }
    }

    private void serverPing(){
        final String currentActivityName = this.getClass().getSimpleName();
        // Skip example with mMaxPingSkip 2: tick 1 sends, ticks 2 and 3 are skipped while the
        // request is pending (count goes 1, then 2), and tick 4 cancels the pending request and
        // sends a new one.
        if ( mIsServerPingPending && mServerPingSkipCountPending < mMaxPingSkip ) {
            mServerPingSkipCountPending++;
            return;
        }

        if (mHttpRequestQueue == null) {
            mHttpRequestQueue = Volley.newRequestQueue(this);
        }
        else{
            // Drops any earlier server ping by tag before sending a new one, so at most one is in
            // flight.
            mHttpRequestQueue.cancelAll(mServerPingRequestTag);
            mIsServerPingPending = false;
        }

        mServerPingSkipCountPending = 0;
        mIsServerPingPending = true;
        String url = AppApplication.PARSE_SERVER_URL + "functions/ping";
        // The token is read once per ping and captured for the header callback; without a token
        // the header is left out.
        final String sessionToken = Utils.getSessionToken();

        final BaseActivity currentContext = this;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(response != null){
                            // Any body that parses as ParseRestResponse counts as reachable; a
                            // null body or one that fails to parse marks the server unreachable.
                            ParseRestResponse airLinesParseRestObj = Utils.fromJson(response, ParseRestResponse.class);
                            if(airLinesParseRestObj != null){
                                mIsServerReachable = true;
                            }else{
                                mIsServerReachable = false;
                            }
                        }else{
                            mIsServerReachable = false;
                        }
                        mIsServerPingPending = false;
                    }
                }, // end response
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A 400 still proves the server answered, so it counts as reachable; any
                        // other status, or no response at all such as a timeout, marks it
                        // unreachable.
                        if(error.networkResponse != null && error.networkResponse.statusCode == 400){
                            mIsServerReachable = true;
                            if(error.networkResponse.data != null)
                            {
                                ParseErrorResponse errorObj = Utils.fromJson(new String(error.networkResponse.data), ParseErrorResponse.class);

                                // Compared by simple class name, so any activity with that simple
                                // name is treated as the login screen.
                                boolean isCurrentScreenALoginScreen = currentActivityName.equals(UserLoginActivity.class.getSimpleName());
                                // an invalid session (code 209) forces a logout, except on the login screen
                                if (errorObj != null && errorObj.code == 209 && !isCurrentScreenALoginScreen) {
                                    Uri logoutUri = NavigationHelper.getCommandUri("logout");
                                    logoutUri = NavigationHelper.addParam(logoutUri, "forceLogout", "true");
                                    NavigationHelper.navigateToUri(currentContext, logoutUri);
                                }
                            }
                        } else {
                            mIsServerReachable = false;
                        }
                        mIsServerPingPending = false;
                    }
                } // end error listener
        )
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type",  "application/json");
                params.put("X-Parse-Application-Id", getResources().getString(R.string.parse_app_id));
                if (sessionToken != null)
                {
                    params.put("X-Parse-Session-Token", sessionToken);
                }
                return params;
            }
        }; // end StringRequest

//        setup retry params and set request tag before adding.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets unScheduleTimer and the next ping cancel this request; with caching off,
        // each ping really reaches the server. The retry policy above sets a 2500 ms timeout with
        // Volley's default retries and backoff.
        stringRequest.setTag(mServerPingRequestTag);
        stringRequest.setShouldCache(false);
        mHttpRequestQueue.add(stringRequest);
    }

    private void internetPing(){

        // The internet check is needed only when the server fails: a reachable server implies
        // working internet, so the flag is set true and no request is sent.
        if(mIsServerReachable){
            mIsInternetReachable = true;
            return;
        }

        // Uses the same skip rule as serverPing, with its own counter and flag.
        if ( mIsInternetPingPending && mInternetPingSkipCountPending < mMaxPingSkip ) {
            mInternetPingSkipCountPending++;
            return;
        }
        mInternetPingSkipCountPending = 0;

        if (mHttpRequestQueue == null) {
            mHttpRequestQueue = Volley.newRequestQueue(this);
        }
        else{
            mHttpRequestQueue.cancelAll(mInternetPingRequestTag);
            mIsInternetPingPending = false;
        }
        mIsInternetPingPending = true;

        AppProfiler.getInstance().markS("BaseActivity:internetPing");
        // A HEAD request to a fixed address; any success marks the internet reachable and any
        // error, including a timeout, marks it unreachable, using Volley's default retry policy.
        StringRequest stringRequest = new StringRequest(Request.Method.HEAD, "https://connectivity-check.example",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mIsInternetReachable = true;
                        mIsInternetPingPending = false;
                        AppProfiler.getInstance().markE("BaseActivity:internetPing");
                    }
                }, // end response
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIsInternetReachable = false;
                        mIsInternetPingPending = false;
                        AppProfiler.getInstance().markE("BaseActivity:internetPing");
                    }
                } // end error listener
        ) ; // end StringRequest

        stringRequest.setTag(mInternetPingRequestTag);
        mHttpRequestQueue.add(stringRequest);
    }

}
