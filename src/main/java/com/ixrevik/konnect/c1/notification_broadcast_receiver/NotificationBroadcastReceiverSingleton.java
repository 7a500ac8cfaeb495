/*
 * Keeps one listener per channel key in an in-memory map and delivers notifications to the
 * listeners whose key contains any requested channel. A list of channels is stored as a single key
 * by joining it with commas. On delivery, each stored key is split back into channels and matched
 * against the incoming channel list. Listeners run synchronously on the thread that calls
 * broadcastEventNotifications. registerGlobalHandlers adds one listener for the user and phone
 * channels, and that listener requests a manual sync on any notification.
 */
package com.ixrevik.konnect.c1.notification_broadcast_receiver;

import android.text.TextUtils;

import com.ixrevik.konnect.c1.datalayer.sync.SyncUtils;
import com.ixrevik.konnect.c1.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

/**
 * Singleton for the global notifiaction receiver, process all the notificaitons at one point
 **/

public class NotificationBroadcastReceiverSingleton {


    /**
     * Created lazily on the first getInstance call and shared by all later callers.
     */
    private static NotificationBroadcastReceiverSingleton instance = null;
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    /**
     * Key is one channel or a comma-joined channel list; each key holds exactly one listener.
     */
    private HashMap<String, NotificationBroadcastReceiverInterface> listenersMap = new HashMap<String, NotificationBroadcastReceiverInterface>();

    private NotificationBroadcastReceiverSingleton() {

    }

    public static NotificationBroadcastReceiverSingleton getInstance() {
        if (null == instance) {
            instance = new NotificationBroadcastReceiverSingleton();
        }
        return instance;
    }

    /**
     * Register to broadcast notifications for the channels specified, if already registered, fail
     * @param listenerKey
     * @param receiver
     * @return
     */
    public boolean registerToBroadcastReceiver(String listenerKey, NotificationBroadcastReceiverInterface receiver) {
        // A duplicate key returns false and leaves the first listener in place; it does not
        // replace it.
        if (!listenersMap.containsKey(listenerKey)) {
            listenersMap.put(listenerKey, receiver);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Remove listeneting for the events specified by listener key
     * @param listenerKey
     * @return
     */
    public boolean removeFromBroadcastReceiver(String listenerKey) {
        if (listenersMap.containsKey(listenerKey)) {
            listenersMap.remove(listenerKey);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Register to broadcast notifications for the channels specified, if already registered, fail
     * @param channels
     * @param receiver
     * @return
     */
    public boolean registerToBroadcastReceiver(List<String> channels, NotificationBroadcastReceiverInterface receiver) {
        // Null or empty lists are rejected before joining, so an empty key is never stored through
        // this overload.
        if (channels == null || channels.size() < 1) {
            return false;
        }
        // Joined with "," and no spaces, so ["a","b"] gives "a,b" while ["b","a"] gives a
        // different key, "b,a"; order is part of the key.
        return registerToBroadcastReceiver(TextUtils.join(",", channels), receiver);
    }

    /**
     * Remove listeneting for the events specified by channels
     * @param channels
     * @return
     */
    public boolean removeFromBroadcastReceiver(List<String> channels) {
        if (channels == null || channels.size() < 1) {
            return false;
        }
        // Removes only the key built from the same list in the same order that was used to
        // register.
        return removeFromBroadcastReceiver(TextUtils.join(",", channels));
    }



    /**
     * The split tolerates spaces around commas, so "a , b" matches "a" and "b". A listener is
     * added once per matching channel, so key "a,b" queried with ["a","b"] returns that listener
     * twice.
     */
    public  List<NotificationBroadcastReceiverInterface> getRegisteredListeners(List<String> channels) {
        List<NotificationBroadcastReceiverInterface> listeners = new ArrayList<NotificationBroadcastReceiverInterface>();
        for (Map.Entry<String, NotificationBroadcastReceiverInterface> entry : listenersMap.entrySet()) {
            List<String> keys = Arrays.asList(entry.getKey().split("\\s*,\\s*"));
            for(String str: channels) {
                if (keys.indexOf(str) != -1) {
                    listeners.add(entry.getValue());
                }
            }
        }

        return listeners;
    }
    /**
     * Only broadcast events to listeners, does not parse data
     *
     * @param channels
     * @param data
     */
    public boolean broadcastEventNotifications(List<String> channels, final JSONObject data) {
        // Duplicates from getRegisteredListeners are kept, so a listener can be called more than
        // once for one broadcast; call order follows HashMap iteration and is not fixed.
        List<NotificationBroadcastReceiverInterface> listeners = getRegisteredListeners(channels);
        for (NotificationBroadcastReceiverInterface l : listeners) {
            l.onNotificationReceived(data);
        }

        // Returns false whether or not any listener was called.
        return false;
    }


    public  boolean registerGlobalHandlers() {
        String communityId = Utils.getUserChannel();
        String myId = Utils.getPhoneChannel();

        List<String> channels = new ArrayList<String>();
        // Null channels are skipped; when both are null, nothing is registered and false is
        // returned.
        if (communityId != null) {
            channels.add(communityId);
        }
        if (myId != null) {
            channels.add(myId);
        }
        if (channels.size() < 1) {
            return false;
        }
        // The result is ignored, so true is returned even if this key was already registered.
        registerToBroadcastReceiver(channels, new NotificationBroadcastReceiverInterface() {
            @Override
            public void onNotificationReceived(org.json.JSONObject data) {
                // The payload is not read; any notification on these channels triggers a manual
                // sync.
                SyncUtils.requestManualSync();
            }
        });

        return true;
    }

}
