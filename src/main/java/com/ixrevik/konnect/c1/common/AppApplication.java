/*
 * Sets up process-wide services at app start and runs the setup that follows a login.
 * attachBaseContext installs MultiDex first. onCreate then stores the context, starts crash
 * reporting for non-debuggable builds only, and configures the Parse client and the image loader.
 * startOnLoginServices and startFreshLoginServices both read the current Parse user, so they must
 * run after login. The fresh path chains a user fetch, an installation save, StartUpTasks and
 * OnLoginServicesListener.finish. The static appContext is shared with getDefaultTracker.
 */
package com.ixrevik.konnect.c1.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.provider.Settings;

import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.datalayer.sync.SyncUtils;
import com.ixrevik.konnect.c1.datalayer.synchandlers.ProfileHandler;
import com.ixrevik.konnect.c1.notification_broadcast_receiver.NotificationBroadcastReceiverSingleton;
import com.ixrevik.konnect.c1.schemas.parse.AnnouncementObject;
import com.ixrevik.konnect.c1.schemas.parse.UserObject;
import com.ixrevik.konnect.c1.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.facebook.ParseFacebookUtils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class AppApplication extends Application {
    /**
     * Set in onCreate to the Application itself and null until then, so static users such as
     * getDefaultTracker must run after startup.
     */
    public static Context appContext;

    private static Tracker mGlobalTracker;

    private static String PARSE_TEST_SERVER_URL = "https://parse.app.example/test/parse/";
    private static String PARSE_PROD_SERVER_URL = "https://parse.app.example/parse/";

    private static String PARSE_LOCAL_SERVER_URL = "http://192.168.1.30:1338/parse/";

     /**
      * Read only once, by initializeParse during onCreate. Changing it after startup does not
      * affect the Parse client that is already initialized. The system property
      * konnect.parseServerUrl points it at another server (the local stand-in in runs and tests).
      */
     public static String PARSE_SERVER_URL = System.getProperty("konnect.parseServerUrl", PARSE_PROD_SERVER_URL);

    public static String REST_API_KEY = "REST_API_KEY_PLACEHOLDER";


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        // Crash reporting only for non-debuggable builds
        boolean isDebuggable =  ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
        if ( !isDebuggable ) {
            Fabric.with(this, new Crashlytics());
        }

        // Both run on the main thread in Application.onCreate, before any activity starts, so the
        // Parse client and the image loader are ready for the rest of the app.
        initializeParse();
        initializeUniversalImageLoader();
    }

    /**
     * Quick post-login setup. It tags the installation with the user id, feature list and
     * ANDROID_ID and starts the save without waiting for it. It then creates the sync account,
     * requests a refresh and registers the notification handlers. Unlike startFreshLoginServices,
     * it sets no channels and runs no StartUpTasks.
     */
    public static void startOnLoginServices(Context ctx) {

        ParseInstallation installation  = ParseInstallation.getCurrentInstallation();
        installation.put("userId", ParseUser.getCurrentUser().getObjectId());

        String uniqueAppInstallationId =  Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        installation.put("supportedFeatures", Utils.getSupportedFeatures());

        installation.put("deviceId",uniqueAppInstallationId);
        // The save is not awaited, so the steps below run while it is still in flight.
        installation.saveInBackground();

        // Create the dummy account
        SyncUtils.CreateSyncAccount(ctx);

        SyncUtils.TriggerRefresh();

        NotificationBroadcastReceiverSingleton.getInstance().registerGlobalHandlers();
    }

    public interface OnLoginServicesListener {
        void finish();
    }

    /**
     * Asynchronous throughout: fetch the user, save the installation with its push channels, run
     * StartUpTasks off the main thread, then create the sync account, register handlers and call
     * listener.finish. Neither the fetch nor the save exception is inspected, so the chain reaches
     * finish whatever their outcome.
     */
    public static void startFreshLoginServices(Context ctx,OnLoginServicesListener listener) {

        // Final copies so the anonymous callbacks below can capture them.
        final Context ctxtF = ctx;
        final OnLoginServicesListener listenerF = listener;

        ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {

                ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                installation.put("userId",ParseUser.getCurrentUser().getObjectId());
                String deviceId = Settings.Secure.getString(ctxtF.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                installation.put("deviceId",deviceId);
                // Set up all the channels into the installation
                List<String> subscribedChannels = new ArrayList<String>();

                String userChannel = Utils.getUserChannel();
                String initChannel = Utils.getInitChannel();
                String phoneChannel = Utils.getPhoneChannel();

                subscribedChannels.add(userChannel);
                subscribedChannels.add(initChannel);

                // The user and init channels are always added, the phone channel only when it has
                // text. An empty phone channel therefore gives a two-entry list.
                if ( phoneChannel != null && !phoneChannel.isEmpty() ) {
                  subscribedChannels.add(phoneChannel);
                }

               installation.put("channels",subscribedChannels);

               installation.put("supportedFeatures",Utils.getSupportedFeatures());

                installation.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException arg0) {
                    }
                });

                // Run the start-up tasks, then create the sync account
                installation.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // onPostExecute runs on the main thread, so the sync account, handler
                        // registration and listener.finish happen there, after both background
                        // jobs have returned.
                        new StartUpTasks(new OnStartUpTasksComplete() {
                            @Override
                            public void finish() {
                        SyncUtils.CreateSyncAccount(ctxtF);
                        NotificationBroadcastReceiverSingleton.getInstance().registerGlobalHandlers();

                        listenerF.finish();
                            }
                        }).execute();
                    }
                });

            }
        });
    }
    /**
     * Images are cached on disk but not in memory. The ImageLoader singleton must be initialized
     * before any display call, which is why this runs in onCreate.
     */
    private void initializeUniversalImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Subclasses are registered before Parse.initialize so that fetched objects come back as
     * AnnouncementObject and UserObject. The installation save and the Facebook setup come after
     * initialize because they need a client.
     */
    private void initializeParse() {

        ParseObject.registerSubclass(AnnouncementObject.class);
        ParseObject.registerSubclass(UserObject.class);

        // Enable Local Datastore.
        Parse.enableLocalDatastore(this);

        Parse.Configuration.Builder builder = new Parse.Configuration.Builder(this)
            .applicationId(AppApplication.this.getResources().getString(R.string.parse_app_id))
                .clientKey(null)
                    .server(PARSE_SERVER_URL)
                    .maxRetries(0)
        .enableLocalDataStore();

        // callTimeout caps a whole call at 20 seconds, and reads and writes each also time out at
        // 20 seconds. With maxRetries(0), a failed or timed-out request is reported once and not
        // retried.
        OkHttpClient.Builder okHttpbuilder = new OkHttpClient.Builder();
        okHttpbuilder.callTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS);
        builder.clientBuilder(okHttpbuilder);

        Parse.initialize(builder.build());

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.saveInBackground();

        // Set the logger
        Parse.setLogLevel(Parse.LOG_LEVEL_DEBUG);

        // Initialize Facebook Utils
        ParseFacebookUtils.initialize(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs before onCreate so that classes in secondary dex files can load during the setup
        // that follows.
        MultiDex.install(this);
    }

    /**
     * Runs the two start-up jobs on a worker thread, then calls back on the main thread. The
     * callback must not be null, and like any AsyncTask an instance executes only once.
     */
    public static class StartUpTasks extends AsyncTask<String, Void, Void> {
        private OnStartUpTasksComplete mOnStartUpTasksComplete;
        public StartUpTasks(OnStartUpTasksComplete onStartUpTasksComplete) {
            mOnStartUpTasksComplete = onStartUpTasksComplete;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Sequential: routine sync starts only after the channel update returns.
            ProfileHandler.updateUserChannelInformation();
            SyncUtils.routineSyncUpTasks();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mOnStartUpTasksComplete.finish();
        }
    }

    public interface OnStartUpTasksComplete {
        void finish();
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public static Tracker getDefaultTracker() {
        // Lazy creation under the method's lock yields one shared tracker. It reads appContext, so
        // it must not be called before onCreate.
        if (mGlobalTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(appContext);

            mGlobalTracker = analytics.newTracker("UA-00000000-0");

            mGlobalTracker.enableExceptionReporting(true);

        }
        return mGlobalTracker;
    }

}
