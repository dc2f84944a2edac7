/*
 * Carries one connectivity flag, fixed at construction; true means a network is available.
 */
package com.melrerel.internal.network;

public class NetworkStatusEvent {
    public final boolean isNetworkAvailable;

    public NetworkStatusEvent(boolean isNetworkAvailable) {
        this.isNetworkAvailable = isNetworkAvailable;
    }
}
