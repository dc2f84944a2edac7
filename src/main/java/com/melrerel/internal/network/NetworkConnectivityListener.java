/*
 * Publishes network availability as a boolean on the event bus under
 * NETWORK_CONNECTIVITY_EVENT_KEY. The constructor registers a callback for networks that have
 * internet capability. That callback and the nested broadcast receiver both feed
 * sendNetworkStatus, which logs the flag and posts it.
 */
package com.melrerel.internal.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;

import java.util.HashSet;
import java.util.Set;

public class NetworkConnectivityListener {
    public static final String NETWORK_CONNECTIVITY_EVENT_KEY = "NetworkConnectivityListener.event.key";
    private final Logger log = LoggerFactory.getLogger();
    private final Logger devLog = LoggerFactory.getDevLogger();
    private EventBus eventBus;

    public NetworkConnectivityListener(Context context, EventBus eventBus) {
        // Assigned before the callback is registered, because a callback may fire and post through
        // eventBus right after registration.
        this.eventBus = eventBus;

        devLog.d("Starting NetworkConnectivityListener");
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        android.net.NetworkRequest.Builder builder = new android.net.NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Monitoring starts inside the constructor, so building the listener is enough to begin
        // posting events.
        connectivityManager.registerNetworkCallback(builder.build(), new NetworkCallback());
    }

    /**
     * Callbacks fire once per matching network, so the networks available are kept, and a lost
     * one posts 'not connected' only when no other is left.
     */
    public class NetworkCallback extends ConnectivityManager.NetworkCallback {
        private final Set<Network> networks = new HashSet<>();

        @Override
        public void onAvailable(Network network) {
            networks.add(network);
            // Posts true on every availability callback; a network already in the set leaves it
            // unchanged but still posts.
            sendNetworkStatus(true);
        }

        @Override
        public void onLost(Network network) {
            networks.remove(network);
            // For example, with two networks held, losing one leaves a size of one and posts true;
            // losing the second posts false.
            sendNetworkStatus(!networks.isEmpty());
        }
    }

    public class NetworkStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the noConnectivity extra reads as false, so it is reported as
            // available.
            boolean lostConnectivity = intent.getExtras().getBoolean("noConnectivity", false);
            boolean isNetworkAvailable = !lostConnectivity;
            sendNetworkStatus(isNetworkAvailable);
        }
    }

    private void sendNetworkStatus(boolean isNetworkAvailable) {
        log.d("Network connected:", isNetworkAvailable);
        eventBus.postEvent(NETWORK_CONNECTIVITY_EVENT_KEY, isNetworkAvailable);
    }
}
