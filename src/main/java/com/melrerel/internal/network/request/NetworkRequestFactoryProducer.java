/*
 * Picks the request factory for a networkable, typed to that networkable's class.
 */
package com.melrerel.internal.network.request;

import com.melrerel.internal.network.Networkable;

public interface NetworkRequestFactoryProducer {
    <T extends Networkable> NetworkRequestFactory<T> getNetworkRequestFactory(T networkable);
}
