/*
 * Produces the factory for inbox fetches by reusing the in-app event factory with the inbox path,
 * so only the URL differs from an event request.
 */
package com.melrerel.internal.inapp.api;

import com.melrerel.internal.inapp.api.command.InApp;
import com.melrerel.internal.network.Networkable;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

/**
 * Builds the inbox request: POST {cepUrl}/api/inapp/inbox, the same body as an in-app event.
 */
public class InAppInboxRequestFactoryProducer implements NetworkRequestFactoryProducer {
    private static final String URI_SUFFIX = "/api/inapp/inbox";
    private final DMCDeviceRequestFactoryProducer.InAppRequestFactory inboxRequestFactory;

    public InAppInboxRequestFactoryProducer(String cepUrl, String sdkKey, String deviceId) {
        this.inboxRequestFactory = new DMCDeviceRequestFactoryProducer.InAppRequestFactory(cepUrl, URI_SUFFIX, sdkKey, deviceId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Networkable> NetworkRequestFactory<T> getNetworkRequestFactory(T networkableCommand) {
        // One factory is built in the constructor and returned for every InApp; any other command,
        // or null, gets null.
        return networkableCommand instanceof InApp ? (NetworkRequestFactory<T>) inboxRequestFactory : null;
    }
}
