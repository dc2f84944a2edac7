/*
 * Produces the request factory for in-app statistics. Only a Stats command gets the single factory
 * built in the constructor. That factory serialises the command's statistic with Gson, merges in
 * the DMC attributes and the device id, and sends the result as a JSON POST with the SDK key
 * header.
 */
package com.melrerel.internal.inapp.api;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.inapp.api.command.Stats;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;
import com.melrerel.internal.network.RequestMethod;
import com.melrerel.internal.network.impl.NetworkRequestImpl;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Builds the in-app statistics request: POST {cepUrl}/api/inapp/statistics.
 */
public class StatisticsRequestFactoryProducer implements NetworkRequestFactoryProducer {
    private final StatisticsRequestFactory statisticsRequestFactory;

    public StatisticsRequestFactoryProducer(String cepUrl, String sdkKey, String deviceId) {
        this.statisticsRequestFactory = new StatisticsRequestFactory(cepUrl, sdkKey, deviceId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Networkable> NetworkRequestFactory<T> getNetworkRequestFactory(T networkableCommand) {
        // A null command or any non-Stats command gets null.
        return networkableCommand instanceof Stats ? (NetworkRequestFactory<T>) statisticsRequestFactory : null;
    }

    /**
     * The statistic as JSON ("messageContext", "tracking"), with "key" (the device id) and the
     * command's DMC attributes beside it.
     */
    static class StatisticsRequestFactory extends MelrerelApiNetworkBaseRequestFactory<Stats> {
        protected static final String URI_SUFFIX = "/api/inapp/statistics";

        StatisticsRequestFactory(String cepUrl, String sdkKey, String deviceId) {
            super(cepUrl, sdkKey, deviceId);
        }

        @Override
        public NetworkRequest createNetworkRequest(Stats stats) {
            Gson gson = new Gson();
            // A null statistic serialises to JSON null, and getAsJsonObject then throws
            // IllegalStateException, so every Stats must carry a statistic.
            JsonObject body = gson.toJsonTree(stats.getStatistics()).getAsJsonObject();
            // addProperty replaces a member of the same name, so an attribute called
            // messageContext or tracking overwrites that part of the statistic.
            for (Map.Entry<String, String> attribute : stats.getDmcMapAttributes().entrySet()) {
                body.addProperty(attribute.getKey(), attribute.getValue());
            }
            // Added last so the device id wins over any attribute named key. For example, template
            // 5 from event e1 with attribute lang en gives messageContext, tracking, lang and key
            // d1 in one object.
            body.addProperty("key", deviceId);
            return new NetworkRequestImpl.Builder(baseUrl + URI_SUFFIX)
                    .setMethod(RequestMethod.POST)
                    .addHeader(SDK_KEY_HEADER, sdkKey)
                    .addHeader("Content-Type", "application/json")
                    .setBody(gson.toJson(body))
                    .build();
        }
    }
}
