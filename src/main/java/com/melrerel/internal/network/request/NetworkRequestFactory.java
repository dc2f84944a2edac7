package com.melrerel.internal.network.request;

import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;

public interface NetworkRequestFactory<T extends Networkable> {
    /**
     * The request for a whole command; create takes the action name and the payload separately.
     */
    NetworkRequest createNetworkRequest(T command);

    /**
     * Builds the request that carries commandData under the action commandName.
     */
    NetworkRequest create(String commandName, Object commandData, T commandObject);
}
