/*
 * Works through pending feed image uploads for the current installation on the IntentService
 * worker thread. It polls FeedSyncUtils in a loop: a null response means wait and retry, an empty
 * list ends the work, and a non-empty list is uploaded before polling again.
 */
package com.ixrevik.konnect.c1.framework;

import android.app.IntentService;
import android.content.Intent;

import com.ixrevik.konnect.c1.schemas.response.Communication.FeedResponse;
import com.ixrevik.konnect.c1.util.FeedSyncUtils;
import com.ixrevik.konnect.c1.util.Utils;

public class FeedImageSyncAdapter extends IntentService {

    private static long sleepInterval = 5000;
    /**
     * Caps the back-off at 6 × 5000 ms, so successive null responses wait 5, 10, 15, 20, 25 and
     * then 30 seconds each.
     */
    private static int maxSleepFactor = 6;

    public FeedImageSyncAdapter() {
        super("FeedImageSyncAdapter");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        long sleepFactor = 0;

        while(true){
            FeedResponse pendingFeedResponse = FeedSyncUtils.getPendingFeedItemsForCurrentInstallation(Utils.getInstallationId());
            if(pendingFeedResponse == null){
                // Back off linearly, capped at maxSleepFactor intervals
                try {
                    if(sleepFactor >= maxSleepFactor){
                        sleepFactor = maxSleepFactor;
                    }
                    else {
                        sleepFactor++;
                    }
                    Thread.sleep(sleepFactor * sleepInterval);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
                continue;
            }
            else if(pendingFeedResponse != null && pendingFeedResponse.feedList.size() == 0){
                break;
            }
            else if(pendingFeedResponse != null && pendingFeedResponse.feedList.size() > 0){
                FeedSyncUtils.fetchUploadPendingFeedImagesSync(pendingFeedResponse.feedList);
                // A processed batch resets the back-off, so the next null response waits only 5
                // seconds.
                sleepFactor = 0;
            }
        }
    }
}
