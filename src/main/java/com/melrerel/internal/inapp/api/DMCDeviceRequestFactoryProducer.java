/*
 * Produces the request factory for in-app event commands. The producer is asked with a command and
 * returns its single shared factory only for an InApp. That factory turns the command into a JSON
 * POST that carries the SDK key header. The nested factory takes its path as an argument, so the
 * inbox producer reuses it with a different suffix.
 */
package com.melrerel.internal.inapp.api;

import android.content.Context;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.inapp.api.command.InApp;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;
import com.melrerel.internal.network.RequestMethod;
import com.melrerel.internal.network.impl.NetworkRequestImpl;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the in-app event request: POST {cepUrl}/api/inapp/event. Any other command gets no
 * factory.
 */
public class DMCDeviceRequestFactoryProducer implements NetworkRequestFactoryProducer {
    /**
     * Appended straight to baseUrl with no separator, so a base URL that ends in a slash gives a
     * doubled slash.
     */
    private static final String URI_SUFFIX = "/api/inapp/event";
    private final InAppRequestFactory inAppRequestFactory;

    public DMCDeviceRequestFactoryProducer(Context context, String cepUrl, String sdkKey, String deviceId) {
        this.inAppRequestFactory = new InAppRequestFactory(cepUrl, URI_SUFFIX, sdkKey, deviceId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Networkable> NetworkRequestFactory<T> getNetworkRequestFactory(T networkableCommand) {
        // A null command or any non-InApp command fails instanceof and gets null; the cast holds
        // because the shared factory only takes InApp.
        return networkableCommand instanceof InApp ? (NetworkRequestFactory<T>) inAppRequestFactory : null;
    }

    /**
     * Sends the command's DMC attributes with "key" (the device id) and "event_id" as one flat JSON
     * object; null values are left out.
     */
    static class InAppRequestFactory extends MelrerelApiNetworkBaseRequestFactory<InApp> {
        private final String uriSuffix;

        InAppRequestFactory(String cepUrl, String uriSuffix, String sdkKey, String deviceId) {
            super(cepUrl, sdkKey, deviceId);
            this.uriSuffix = uriSuffix;
        }

        @Override
        public NetworkRequest createNetworkRequest(InApp inApp) {
            // Copied into a new map so the puts below leave the command's own map unchanged. key
            // and event_id go in last and replace any attribute of the same name; for example,
            // attributes {key: x, lang: en} with device id d1 send key d1.
            Map<String, String> body = new HashMap<>(inApp.getDmcMapAttributes());
            body.put("key", deviceId);
            body.put("event_id", inApp.getEventId());
            return new NetworkRequestImpl.Builder(baseUrl + uriSuffix)
                    .setMethod(RequestMethod.POST)
                    .addHeader(SDK_KEY_HEADER, sdkKey)
                    .addHeader("Content-Type", "application/json")
                    .setBody(new Gson().toJson(body))
                    .build();
        }
    }
}
